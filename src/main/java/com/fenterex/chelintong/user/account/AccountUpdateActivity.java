/*
 * Edits one account field, chosen by the int extra "type": 0 takes a new nickname, 2 takes a
 * birthday from a date picker, and 3 sends an SMS code to the "phone" extra and takes that code.
 * The submit button's onClick checks the input, disables the button and calls the matching http
 * method. That method posts token, mid and the value to GlobalVariable.HttpUrlMember plus an
 * endpoint name. Nickname and birthday results go straight back to the caller under the "content"
 * extra; an accepted phone code opens UpdatePhoneActivity, whose result is forwarded back the same
 * way.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garrario.pickerview.TimePickerView;

import java.util.Date;

import org.apache.http.Header;

public class AccountUpdateActivity extends Activity implements View.OnClickListener {
    private TextView tv_account_update_text, tv_account_update_birthday;  //标题内容
    private EditText et_account_update_edit, et_account_update_code;  //编辑框
    private Button btn_account_update_submit;  //提交按钮

    /**
     * Picks the mode in both onCreate and onClick; only 0, 2 and 3 have cases, so any other value
     * gets no input set up here and a submit tap does nothing.
     */
    private int type;
    private Bundle bundle;
    /**
     * Read once from the extras and sent with every update request; httpGetCode sends only the
     * phone number, not these.
     */
    private String mid, token;
    /**
     * Birthday in whole seconds since the epoch, as a decimal string; written only by the picker's
     * select listener and read by httpUpdateBirthday and its result intent.
     */
    private String timestamp;
    /**
     * Holds the last shown message so the next one can cancel it first; every handler replaces it
     * with a fresh Toast.makeText, so only one message shows at a time.
     */
    private Toast toast;

    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_update);

        // getExtras() is used without a null check, so the starting Intent must carry extras;
        // getInt gives 0 when "type" is absent, which selects the nickname mode.
        bundle = this.getIntent().getExtras();   //获取意图数据包
        toast = new Toast(this);  //初始化Toast
        type = bundle.getInt("type");
        token = bundle.getString("token");
        mid = bundle.getString("mid");

        //设置标题
        TitleView tv_title = (TitleView) findViewById(R.id.tv_title);
        tv_title.showBack(this);   //显示返回键
        tv_title.setTitleTextOrSize(bundle.getString("title"), 0);  //设置标题

        //获取控件
        tv_account_update_text = (TextView) findViewById(R.id.tv_account_update_text);
        et_account_update_edit = (EditText) findViewById(R.id.et_account_update_edit);
        et_account_update_code = (EditText) findViewById(R.id.et_account_update_code);
        tv_account_update_birthday = (TextView) findViewById(R.id.tv_account_update_birthday);
        btn_account_update_submit = (Button) findViewById(R.id.btn_account_update_submit);

        //设置提示标题
        tv_account_update_text.setText(bundle.getString("title"));

        //根据类型进行对应页面的显示设置
        switch (type) {
            case 0:  //修改昵称
                et_account_update_edit.setVisibility(View.VISIBLE);  //显示编辑框
                et_account_update_edit.setHint(bundle.getString("content"));
                break;
            case 2:  //修改生日
                tv_account_update_birthday.setVisibility(View.VISIBLE);
                // For this mode the caller must pass a non-null "content" string; an empty one
                // falls back to today's date as the hint. A hint is not text, so submit still
                // needs a real pick.
                if (bundle.getString("content").isEmpty()) {
                    tv_account_update_birthday.setHint(new ToolClass().getNowTime("yyyy-MM-dd"));  //获取当前系统日期
                } else {
                    tv_account_update_birthday.setHint(bundle.getString("content"));  //设置取出之前内容
                }
                //初始化日期控件
                pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);  //设置日期不循环滚动
                pvTime.setCancelable(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // Date.getTime() is in milliseconds and integer division drops the
                        // remainder, e.g. 946684800123 ms becomes "946684800"; the label then
                        // shows that same value formatted back as yyyy-MM-dd.
                        timestamp = String.valueOf(date.getTime() / 1000);  //获取date的时间戳，单位秒
                        tv_account_update_birthday.setText(new ToolClass().timeStampTurnDate(timestamp, "yyyy-MM-dd"));  //设置日期控件的文字内容
                    }
                });
                pvTime.show();  //显示时间控件
                tv_account_update_birthday.setOnClickListener(new View.OnClickListener() {   //日期点击事件
                    @Override
                    public void onClick(View v) {
                        // Reopens the picker, which can be dismissed without a selection because
                        // setCancelable(true) was set.
                        pvTime.show();
                    }
                });
                break;
            case 3:  //修改手机号码
                // The code request is sent once per onCreate, so each opening of this screen asks
                // the server for a new code before the user has typed anything.
                httpGetCode();
                et_account_update_code.setVisibility(View.VISIBLE);  //显示编辑框
                et_account_update_code.setHint(bundle.getString("content"));
                break;
        }

        //设置监听事件
        btn_account_update_submit.setOnClickListener(this);

        //软键盘自动弹出（修改手机号时弹给验证码框）
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_account_update_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(type == 3 ? et_account_update_code : et_account_update_edit, 0);
            }
        }, GlobalVariable.TIME_KEYBOARD);
    }

    //获取验证码Http请求
    private void httpGetCode() {
        //实例化对象
        RequestParams params = new RequestParams();
        // The target number comes from the "phone" extra, not from user input, and no token or mid
        // is sent with this request.
        params.put("mobile", bundle.getString("phone"));     //手机号码

        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();  //实例化异步请求对象
        client.post(GlobalVariable.HttpUrlMember + "captcha", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));  //将string类型数据转换成json格式
                    Log.i("JSON", json.toString());

                    // Success here needs state to equal the string "1"; if state or msg is
                    // missing, the resulting exception is only printed by the catch and no toast
                    // appears.
                    if (json.get("state").equals("1")) {
                        //成功
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), "请查收验证码", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), json.get("msg").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                // onFailure covers both network errors and non-2xx responses, and shows the same
                // GlobalVariable.NotNetwork text for each.
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    //修改昵称Http提交请求
    private void httpUpdateName(final String str) {
        //实例化对象
        RequestParams params = new RequestParams();
        params.put("token", token);   //验证密钥
        params.put("mid", mid);       //用户账号表Id
        params.put("mname", str);     //用户名

        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();  //实例化异步请求对象
        client.post(GlobalVariable.HttpUrlMember + "setnickname", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));  //将string类型数据转换成json格式
                    Log.i("JSON", json.toString());

                    // getInteger converts state to an Integer; a missing state gives null, the
                    // unboxing throws, and the catch prints it with no message to the user.
                    if (json.getInteger("state") == 1) {
                        //成功
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
                        toast.show();

                        //返回上一级
                        Intent intent = new Intent();
                        intent.putExtra("content", str);
                        setResult(0, intent);
                        finish();
                        // Called right after finish() so the slide animation applies to this
                        // screen's exit.
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), json.get("msg").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //设置按钮可点击
                btn_account_update_submit.setEnabled(true);
                btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_focused);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();

                //设置按钮可点击
                btn_account_update_submit.setEnabled(true);
                btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_focused);
            }
        });
    }

    //修改生日Http提交请求
    private void httpUpdateBirthday() {
        //实例化对象
        RequestParams params = new RequestParams();
        params.put("token", token);           //验证密钥
        params.put("mid", mid);               //用户账号表Id
        // timestamp is set here because onClick calls this only when the birthday label has text,
        // and only the picker listener sets that text, together with timestamp.
        params.put("birthday", timestamp);    //生日（时间戳）

        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();  //实例化异步请求对象
        client.post(GlobalVariable.HttpUrlMember + "setbirthday", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));  //将string类型数据转换成json格式
                    Log.i("JSON", json.toString());

                    if (json.getInteger("state") == 1) {
                        //成功
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
                        toast.show();

                        //返回上一级
                        Intent intent = new Intent();
                        // The caller receives seconds since the epoch, not the yyyy-MM-dd text
                        // shown on the label.
                        intent.putExtra("content", timestamp);
                        setResult(0, intent);
                        finish();
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), json.get("msg").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //设置按钮可点击
                btn_account_update_submit.setEnabled(true);
                btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_focused);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();

                //设置按钮可点击
                btn_account_update_submit.setEnabled(true);
                btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_focused);
            }
        });
    }

    //修改手机号码Http提交请求
    private void httpUpdatePhone(final String code) {
        //实例化对象
        RequestParams params = new RequestParams();
        params.put("token", token);          //验证密钥
        params.put("mid", mid);              //用户账号表Id
        params.put("captcha", code);         //手机验证码

        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();  //实例化异步请求对象
        // This request only checks the SMS code; changing the number is left to
        // UpdatePhoneActivity, which is started with the same token and mid.
        client.post(GlobalVariable.HttpUrlMember + "changemobile1", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));  //将string类型数据转换成json格式
                    Log.i("JSON", json.toString());

                    if (json.getInteger("state") == 1) {
                        //成功
                        Intent intent = new Intent(getApplicationContext(), UpdatePhoneActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("mid", mid);
                        // Request code 3 routes that screen's result to onActivityResult; this
                        // screen stays open beneath it.
                        startActivityForResult(intent, 3);
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), json.get("msg").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //设置按钮可点击
                btn_account_update_submit.setEnabled(true);
                // Also runs after an accepted code, so if the user comes back from
                // UpdatePhoneActivity without a result, the button works again.
                btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_focused);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();

                //设置按钮可点击
                btn_account_update_submit.setEnabled(true);
                btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_focused);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the child returns no data intent, nothing happens and this screen stays open for
        // another try.
        if (data != null) {
            // This local bundle shadows the field of the same name; its "content" is passed upward
            // unchanged.
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 3: //修改手机号码
                    //返回上一级
                    Intent intent = new Intent();
                    intent.putExtra("content", bundle.getString("content"));
                    setResult(0, intent);
                    finish();
                    // 0, 0 turns off the exit animation for this close.
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide used after a successful update; returning false
        // reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //判定点中物理按钮
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each mode trims its input and sends a request only when something is left, so an entry
        // of only spaces counts as empty and gets a prompt instead.
        String str;
        if (v.getId() == R.id.btn_account_update_submit) {  //提交按钮
            switch (type) {
                case 0:  //修改昵称
                    str = et_account_update_edit.getText().toString().trim();
                    if (str.length() > 0) {
                        //设置按钮不可点击
                        btn_account_update_submit.setEnabled(false);
                        btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_normal);

                        httpUpdateName(str);
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), "请填写新的用户名", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case 2:  //修改生日
                    // Reads the label's text, not its hint, so this stays empty until a date has
                    // been picked.
                    str = tv_account_update_birthday.getText().toString().trim();
                    if (str.length() > 0) {
                        //设置按钮不可点击
                        btn_account_update_submit.setEnabled(false);
                        btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_normal);

                        httpUpdateBirthday();
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), "请选择您的生日", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case 3:    //修改手机号码
                    str = et_account_update_code.getText().toString().trim();
                    if (str.length() > 0) {
                        //设置按钮不可点击
                        btn_account_update_submit.setEnabled(false);
                        // The normal background marks the request as pending; each http callback
                        // restores the focused background when it re-enables the button.
                        btn_account_update_submit.setBackgroundResource(R.drawable.button_back_main_normal);

                        httpUpdatePhone(str);
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        }
    }
}
