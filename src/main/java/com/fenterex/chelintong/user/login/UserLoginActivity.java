/*
 * Runs the login screen. onCreate binds the phone and password fields, the submit button and the
 * forgotten-password link. It sets the title bar, registers this activity as both click and
 * register listener, then focuses the phone field and opens the keyboard after a delay. onClick is
 * the single dispatcher. Submit validates the input locally and, for a well-formed number, returns
 * the phone and a fixed name to the caller and closes. The other two ids open the
 * forgotten-password and registration screens. The shared toast field is cancelled on each click
 * so that messages do not stack.
 */
package com.fenterex.chelintong.user.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * app描述：用户登录的实现
 */

public class UserLoginActivity extends Activity implements View.OnClickListener,TitleView.RegisterListener{

    private TitleView tv_title;//头
    private EditText et_user_login_phone;
    private EditText et_user_login_pwd;
    private Button btn_user_login_submit;
    private TextView tv_user_login_forget;
    /**
     * Created empty in onCreate so that the first toast.cancel() in onClick has an object to act
     * on; each message shown later replaces it.
     */
    private Toast toast;//提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        toast = new Toast(this);
        tv_title = (TitleView) findViewById(R.id.tv_title);
        et_user_login_phone = (EditText) findViewById(R.id.et_user_login_phone);
        et_user_login_pwd = (EditText) findViewById(R.id.et_user_login_pwd);
        btn_user_login_submit = (Button) findViewById(R.id.btn_user_login_submit);
        tv_user_login_forget = (TextView) findViewById(R.id.tv_user_login_forget);

        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("登录",0);
        tv_title.setRegisterListener(this);

        btn_user_login_submit.setOnClickListener(this);
        tv_user_login_forget.setOnClickListener(this);

        //将光标设置到et_user_login_phone上面
        et_user_login_phone.setFocusable(true);
        et_user_login_phone.setFocusableInTouchMode(true);
        et_user_login_phone.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_user_login_phone.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_user_login_phone, 0);
            }
        },GlobalVariable.TIME_KEYBOARD);

    }

    //点击返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Cancels the previous message before any branch replaces it, so rapid taps show only the
        // latest one.
        toast.cancel();
        switch (v.getId()){
            case R.id.btn_user_login_submit:
                String phoneText = et_user_login_phone.getText().toString().trim();
                String pwdText = et_user_login_pwd.getText().toString().trim();
                // The checks run in order: empty phone, empty password, then phone format. Only
                // the first failure is reported.
                if(phoneText.isEmpty()){
                    toast = Toast.makeText(this,"请输入账号",Toast.LENGTH_SHORT);
                    toast.show();
                }else if(pwdText.isEmpty()){
                    toast = Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT);
                    toast.show();
                }else {
                    //正则表达式，用于手机号的判断
                    Pattern pattern = Pattern.compile("^1[3-9]\\d{9}$");
                    Matcher matcher = pattern.matcher(phoneText);
                    if(!matcher.matches()){
                        toast = Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_LONG);
                        toast.show();
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("phone",phoneText);
                        intent.putExtra("name","取的名字七个字");
                        // Result code 0 equals Activity.RESULT_CANCELED, so the caller has to
                        // recognise a login by this code and the phone and name extras, not by
                        // RESULT_OK.
                        setResult(0, intent);//返回的结果码
                        finish();
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                    }
                }
                break;
            case R.id.tv_user_login_forget:
                // Started with startActivity rather than for a result, so this screen stays below
                // the new one and receives nothing back from it.
                Intent intent3 = new Intent(getApplicationContext(),UserForgetActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
                break;
            case R.id.tv_title_register:
                Intent intent4 = new Intent(getApplicationContext(),UserRegisterActivity.class);
                startActivity(intent4);
                overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
                break;
        }
    }
}
