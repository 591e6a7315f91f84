/*
 * Lets the user change the account's mobile number in two steps. First, a validated number is
 * posted to the "captcha" endpoint to have a code sent. Then the number and code are posted to
 * "changemobile2" with the token and mid from the launching Intent. Each button is disabled while
 * its request runs; the code button comes back on failure, the submit button after every reply. On
 * success the activity finishes with result code 0 and the new number under "content", and the
 * phone and captcha fields carry the input from the click handlers to the request methods.
 */
package com.fenterex.chelintong.user.account;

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
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 修改手机号界面
 */
public class UpdatePhoneActivity extends Activity {

    /**
     * phone is set from the number field when a code is requested and again on submit, and
     * httpUpdatePhone sends this field.
     */
    private String phone, captcha; //新手机号、验证码
    /**
     * Extras of the launching Intent; httpUpdatePhone reads "token" and "mid" from it.
     */
    private Bundle bundle;
    private Toast toast; //弹出框对象
    private TitleView tv_title; //自定义头部
    private EditText et_user_register_phone, et_user_register_code, et_user_register_pwd; //手机号、验证码、密码输入框
    private Button btn_user_register_code, btn_user_register_submit; //获取验证码、提交按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration screen's layout, which is why the view ids carry register names.
        setContentView(R.layout.activity_user_register);

        // Created so the toast.cancel() calls in the callbacks have an object to act on before any
        // message has been made.
        toast = new Toast(this);
        bundle = getIntent().getExtras();
        tv_title = (TitleView)findViewById(R.id.tv_title);
        et_user_register_phone = (EditText)findViewById(R.id.et_user_register_phone);
        btn_user_register_code = (Button)findViewById(R.id.btn_user_register_code);
        et_user_register_code = (EditText)findViewById(R.id.et_user_register_code);
        et_user_register_pwd = (EditText)findViewById(R.id.et_user_register_pwd);
        btn_user_register_submit = (Button)findViewById(R.id.btn_user_register_submit);

        tv_title.showBack(this);
        //设置标题及字体大小
        tv_title.setTitleTextOrSize("修改手机号", 0f);

        //手机号输入框获取焦点
        et_user_register_phone.setFocusable(true);
        et_user_register_phone.setFocusableInTouchMode(true);
        // Focus goes to the number field first so the delayed keyboard request below opens for it.
        et_user_register_phone.requestFocus();

        //延时弹出键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after GlobalVariable.TIME_KEYBOARD milliseconds rather than directly in
                // onCreate, when the window may not yet be ready to take input.
                InputMethodManager inputManager = (InputMethodManager)et_user_register_phone.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_user_register_phone,0);
            }
        }, GlobalVariable.TIME_KEYBOARD);

        btn_user_register_code.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Stored in the field because httpGetCode reads the number from there, not from an
                // argument.
                phone = et_user_register_phone.getText().toString().trim();//获取手机号码
                if (phone.isEmpty()){
                    toast = Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    //正则验证
                    Pattern pattern = Pattern.compile("^1[3-9]\\d{9}$");// 验证手机号
                    // The pattern needs exactly 11 digits, a leading 1 and a second digit from 3
                    // to 9: "13900001111" passes, while "12900001111" and "1390000111" fail.
                    Matcher matcher = pattern.matcher(phone);
                    if (!matcher.matches()) {
                        toast = Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        //请求验证码并禁用按钮
                        httpGetCode();
                        // Disabled right after the request is queued; only the failure paths of
                        // httpGetCode turn it back on, so after a code is sent it stays disabled
                        // for the rest of this screen.
                        btn_user_register_code.setBackgroundResource(R.drawable.button_back_gray);
                        btn_user_register_code.setEnabled(false);
                    }
                }
            }
        });

        //提交按钮的点击事件
        btn_user_register_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number checked here is the one sent, even if it was edited after the code
                // request.
                phone  = et_user_register_phone.getText().toString().trim();//获取手机号码
                captcha  = et_user_register_code.getText().toString().trim();//获取验证码

                if (phone.isEmpty()){ //空
                    toast = Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    //正则验证
                    Pattern pattern = Pattern.compile("^1[3-9]\\d{9}$");// 验证手机号
                    Matcher matcher = pattern.matcher(phone);
                    if (!matcher.matches()) {
                        toast = Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG);
                        toast.show();
                    } else if (captcha.isEmpty()){
                        toast = Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        //禁用提交按钮
                        btn_user_register_submit.setEnabled(false);
                        btn_user_register_submit.setBackgroundResource(R.drawable.button_back_main_normal);
                        httpUpdatePhone();//提交修改请求
                    }
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void httpGetCode(){
        RequestParams params = new RequestParams();// 使用RequestParams对象来创建POST请求中要携带的数据。
        // Only the number is sent; requesting a code needs no token.
        params.put("mobile",phone);
        params.setContentEncoding("UTF-8");// 防止发送给服务器的中文参数被乱码

        //2. 创建AsyncHttpClient对象
        AsyncHttpClient httpClient = new AsyncHttpClient();

        //3. 调用AsyncHttpClient对象的post()设置访问地址、请求参数、匿名内部类（其中有请求成功和失败的回调方法）
        httpClient.post(GlobalVariable.HttpUrlMember + "captcha", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));//返回字符串的信息转化成Json帮助处理

                    //json中state属性如果是"1"，代表结果正确；否则错误！
                    if (json.get("state").equals("1")) {//验证码获取成功
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), json.get("msg").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), json.get("msg").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                        //恢复获取验证码按钮以便重试
                        btn_user_register_code.setBackgroundResource(R.drawable.button_back_blue);
                        btn_user_register_code.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();//输出错误信息
                    btn_user_register_code.setBackgroundResource(R.drawable.button_back_blue);
                    btn_user_register_code.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                btn_user_register_code.setBackgroundResource(R.drawable.button_back_blue);
                btn_user_register_code.setEnabled(true);
            }
        });
    }

    /**
     * 提交修改
     */
    private void httpUpdatePhone(){
        RequestParams params = new RequestParams();// 使用RequestParams对象来创建POST请求中要携带的数据。
        // Both values come from the launching Intent's extras, so the caller must supply "token"
        // and "mid".
        params.put("token",bundle.getString("token"));
        params.put("mid",bundle.getString("mid"));
        params.put("mobile",phone);
        params.put("captcha",captcha);
        params.setContentEncoding("UTF-8");// 防止发送给服务器的中文参数被乱码

        //2. 创建AsyncHttpClient对象
        AsyncHttpClient httpClient = new AsyncHttpClient();

        //3. 调用AsyncHttpClient对象的post()设置访问地址、请求参数、匿名内部类（其中有请求成功和失败的回调方法）
        httpClient.post(GlobalVariable.HttpUrlMember+"changemobile2", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));//返回字符串的信息转化成Json帮助处理

                    //json中state属性如果是1代表结果正确；否则错误！
                    if ((int)json.get("state") == 1) {
                        Intent intent = new Intent(); //新建Intent对象
                        // Returns the number read at submit time, which the caller reads back
                        // under "content".
                        intent.putExtra("content", phone);//内容
                        setResult(0, intent);//返回数据
                        finish();//关闭当前Activity，返回上个界面
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                    }else{
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), json.get("msg").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Reached after every success reply, including the one that has just finished the
                // activity.
                btn_user_register_submit.setEnabled(true);
                btn_user_register_submit.setBackgroundResource(R.drawable.button_back_main_focused);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                //恢复提交按钮以便重试
                btn_user_register_submit.setEnabled(true);
                btn_user_register_submit.setBackgroundResource(R.drawable.button_back_main_focused);
            }
        });
    }

    /**
     * 返回键关闭界面并使用自定义动画
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing without setResult gives the caller a cancelled result with no Intent, so no
        // number is returned; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();//关闭当前Activity，返回上个界面
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
        }
        return false;
    }
}
