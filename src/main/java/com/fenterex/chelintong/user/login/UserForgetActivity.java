/*
 * Shows the forgotten-password screen. onCreate binds the phone, code and new-password fields and
 * the two buttons from activity_user_forget, and sets the title bar text and back action. It then
 * focuses the phone field and opens the soft keyboard on it after GlobalVariable.TIME_KEYBOARD
 * milliseconds. The back key closes the screen with a slide animation.
 */
package com.fenterex.chelintong.user.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;

/**
 * app描述：忘记密码的实现（暂时未实现）
 */

public class UserForgetActivity extends Activity{

    private TitleView tv_title;//头
    private EditText et_user_forget_phone;
    private Button btn_user_forget_code;
    private EditText et_user_forget_code;
    private EditText et_user_forget_pwd;
    private Button btn_user_forget_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forget);
        tv_title = (TitleView) findViewById(R.id.tv_title);
        et_user_forget_phone = (EditText) findViewById(R.id.et_user_forget_phone);
        btn_user_forget_code = (Button) findViewById(R.id.btn_user_forget_code);
        et_user_forget_code = (EditText) findViewById(R.id.et_user_forget_code);
        et_user_forget_pwd = (EditText) findViewById(R.id.et_user_forget_pwd);
        btn_user_forget_submit = (Button) findViewById(R.id.btn_user_forget_submit);

        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("忘记密码",0);

        //将光标设置到et_user_forget_phone上面
        et_user_forget_phone.setFocusable(true);
        // Both focus flags are set so that requestFocus also succeeds while the device is in touch
        // mode.
        et_user_forget_phone.setFocusableInTouchMode(true);
        et_user_forget_phone.requestFocus();
        // The keyboard request is posted to a main-thread Handler and delayed because
        // showSoftInput has no effect on a view whose window is not yet shown during onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_user_forget_phone.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_user_forget_phone, 0);
            }
        },GlobalVariable.TIME_KEYBOARD);

    }

    //点击返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // overridePendingTransition is called right after finish so that the slide animation
        // applies to this closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        // False is returned for every key, so no key is reported as consumed here.
        return false;
    }

}
