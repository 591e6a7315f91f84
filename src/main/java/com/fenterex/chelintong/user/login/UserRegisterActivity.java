/*
 * Runs the phone-and-captcha login or registration screen. onCreate binds the views, opens the
 * ACache store named by GlobalVariable.UserMessage and wires two buttons. The code button
 * validates the number and posts it to the member captcha endpoint. The submit button validates
 * the number and captcha and posts both to the login endpoint. The phone and captcha fields carry
 * the validated input from the click handlers to the two request methods. A successful login
 * stores the returned user map in the cache and hands mobile and name back to the caller before
 * closing.
 */
package com.fenterex.chelintong.user.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * app描述：用户注册的实现
 */

public class UserRegisterActivity extends Activity{

    private TitleView tv_title;//头
    private EditText et_user_register_phone;
    private Button btn_user_register_code;
    private EditText et_user_register_code;
    private EditText et_user_register_pwd;
    private Button btn_user_register_submit;
    /**
     * Opened in onCreate; httpGetLoginOrRegister writes the parsed user map into it under the key
     * "UserMessage".
     */
    private ACache UserCache;
    private Toast toast;//提示

    /**
     * Written by both click handlers just before their request method runs; the request methods
     * read this field, not the text field.
     */
    private String phone;//手机号
    private String captcha;//验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        toast = new Toast(this);
        tv_title = (TitleView) findViewById(R.id.tv_title);
        et_user_register_phone = (EditText) findViewById(R.id.et_user_register_phone);
        btn_user_register_code = (Button) findViewById(R.id.btn_user_register_code);
        et_user_register_code = (EditText) findViewById(R.id.et_user_register_code);
        et_user_register_pwd = (EditText) findViewById(R.id.et_user_register_pwd);
        btn_user_register_submit = (Button) findViewById(R.id.btn_user_register_submit);

        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("登录/注册",0);

        UserCache = ACache.get(this, GlobalVariable.UserMessage);

        //将光标设置到et_user_register_phone上面
        et_user_register_phone.setFocusable(true);
        et_user_register_phone.setFocusableInTouchMode(true);
        et_user_register_phone.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_user_register_phone.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_user_register_phone, 0);
            }
        },GlobalVariable.TIME_KEYBOARD);

        //获取验证码btn_user_register_code
        btn_user_register_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //第一步判断电话号码是不是符合标准
                phone = et_user_register_phone.getText().toString().trim();
                if(phone.isEmpty()){
                    toast = Toast.makeText(getApplicationContext(),"请输入手机号",Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    // Same 11-digit rule as the submit handler: a 1, then a digit from 3 to 9,
                    // then nine more digits.
                    Pattern pattern = Pattern.compile("^1[3-9]\\d{9}$");
                    Matcher matcher = pattern.matcher(phone);
                    if(!matcher.matches()){
                        toast = Toast.makeText(getApplicationContext(),"请输入正确的手机号码",Toast.LENGTH_LONG);
                        toast.show();
                    }else{
                        // The request is asynchronous, so the button is disabled before any
                        // response callback can run; the callbacks re-enable it on failure.
                        httpGetCode();
                        btn_user_register_code.setBackgroundResource(R.drawable.button_back_gray);
                        btn_user_register_code.setEnabled(false);
                    }
                }
            }
        });

        //登录或注册
        btn_user_register_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //第一步判断电话号码是不是符合标准，验证码是否为空等等
                phone = et_user_register_phone.getText().toString().trim();
                captcha = et_user_register_code.getText().toString().trim();
                if(phone.isEmpty()){
                    toast = Toast.makeText(getApplicationContext(),"请输入手机号",Toast.LENGTH_SHORT);
                    toast.show();
                }else {
                    Pattern pattern = Pattern.compile("^1[3-9]\\d{9}$");
                    Matcher matcher = pattern.matcher(phone);
                    if(!matcher.matches()){
                        toast = Toast.makeText(getApplicationContext(),"请输入正确的手机号码",Toast.LENGTH_LONG);
                        toast.show();
                    }else if(captcha.isEmpty()){
                        toast = Toast.makeText(getApplicationContext(),"请输入验证码",Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        httpGetLoginOrRegister();//访问网络注册或是登录
                    }
                }
            }
        });

    }

    //请求网络获取验证码
    private void httpGetCode(){
        //创建一个RequestParams，请求网络需要
        RequestParams params = new RequestParams();
        // Sends only the mobile parameter, as UTF-8 form data, to HttpUrlMember plus "captcha".
        params.put("mobile",phone);
        params.setContentEncoding("UTF-8");
        //请求网络操作
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlMember+"captcha", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    //获取得到的信息
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    // state is compared as the string "1". A JSON number 1 parses to an Integer,
                    // which does not equal it, so it takes the else branch. On a match, the button
                    // stays disabled for the rest of this screen's life.
                    if(jsonObject.get("state").equals("1")){
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(),jsonObject.get("msg").toString(),Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(),jsonObject.get("msg").toString(),Toast.LENGTH_SHORT);
                        toast.show();
                        //发送失败时恢复按钮以便重新获取
                        btn_user_register_code.setBackgroundResource(R.drawable.button_back_blue);
                        btn_user_register_code.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    btn_user_register_code.setBackgroundResource(R.drawable.button_back_blue);
                    btn_user_register_code.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                // Shown for any HTTP failure, including a non-2xx status or no connection; the
                // button is then unlocked for another try.
                toast = Toast.makeText(getApplicationContext(),GlobalVariable.NotNetwork,Toast.LENGTH_SHORT);
                toast.show();
                btn_user_register_code.setBackgroundResource(R.drawable.button_back_blue);
                btn_user_register_code.setEnabled(true);
            }
        });
    }

    //请求网络登录或是注册
    private void httpGetLoginOrRegister(){
        //创建一个RequestParams，请求网络需要
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("captcha", captcha);
        params.setContentEncoding("UTF-8");
        //请求网络操作
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlMember+"login", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    //获取得到的信息
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    // Here state must be a JSON integer. The cast throws on a string, and unboxing
                    // throws when state is absent; both land in the catch without a message.
                    if((Integer)jsonObject.get("state") == 1){//state为1时保存用户信息并返回，否则提示返回的信息
                        //第一步：存储用户信息；第二步：返回上一页面；
                        HashMap<String,Object> userMessage = JSON.parseObject(jsonObject.get("msg").toString(), new TypeReference<HashMap<String, Object>>() {});
                        //第一步
                        UserCache.put("UserMessage",userMessage);
                        //第二步
                        Intent intent = new Intent();
                        // msg is turned back into text and reparsed, so it may arrive as a nested
                        // object or as a JSON string. The map is cached before these reads, so a
                        // missing mobile or mname key leaves it stored but throws into the catch,
                        // and the screen stays open.
                        intent.putExtra("phone",userMessage.get("mobile").toString());
                        intent.putExtra("name",userMessage.get("mname").toString());
                        // Result code 0 equals Activity.RESULT_CANCELED; the caller reads the
                        // phone and name extras.
                        setResult(0, intent);//返回的结果码
                        finish();
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                    }else{
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(),jsonObject.get("msg").toString(),Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    // Parse and key errors are only printed; the user sees no message and can
                    // submit again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                // A failure only shows the network message; the submit button is never disabled,
                // so a new attempt needs no reset.
                toast = Toast.makeText(getApplicationContext(),GlobalVariable.NotNetwork,Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    //点击返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key closes this screen directly with the slide-out animation; false is returned
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }

}
