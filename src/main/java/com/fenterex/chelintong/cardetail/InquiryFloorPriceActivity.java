/*
 * Collects a name, city and phone number for a floor-price inquiry about one car model and posts
 * them to the reserve-price endpoint. onCreate reads the model title, aid and ccid from the
 * launching Intent's extras and puts the keyboard on the name field. Tapping the model row or the
 * city label opens a picker through startActivityForResult, and onActivityResult writes the picked
 * model id or city id back into the fields. Submit validates the inputs in order and only then
 * calls httpGetReservePrice, whose success with state 1 closes the screen. One Toast field is
 * shared, so each new message cancels the one before it.
 */
package com.fenterex.chelintong.cardetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.contrast.SelectCarActivity;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.user.settings.SelectCityActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class InquiryFloorPriceActivity extends Activity implements View.OnClickListener {
    private Toast toast;
    private LinearLayout ll_inquiry_floor_type;
    private TextView tv_inquiry_floor_type, tv_inquiry_floor_city;
    private EditText et_inquiry_floor_name, et_inquiry_floor_phone;
    private Button btn_inquiry_floor_submit;
    /**
     * city holds the id returned by the city picker rather than the shown name; aid starts from
     * the extras and is replaced when a model is picked; ccid is only forwarded to the model
     * picker.
     */
    private String city = "", aid = "", ccid = "";
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_floor_price);
        // The screen expects extras "subject", "aid" and "ccid", which are read a few lines below.
        bundle = this.getIntent().getExtras();//得到Bundle对象
        // An empty Toast so the first toast.cancel() call has an object to act on before any real
        // message exists.
        toast = new Toast(this);

        //返回的标题设置
        TitleView tv_title = (TitleView) this.findViewById(R.id.tv_title);
        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("询底价", 0);

        ll_inquiry_floor_type = (LinearLayout) this.findViewById(R.id.ll_inquiry_floor_type);
        tv_inquiry_floor_type = (TextView) this.findViewById(R.id.tv_inquiry_floor_type);
        et_inquiry_floor_name = (EditText) this.findViewById(R.id.et_inquiry_floor_name);
        tv_inquiry_floor_city = (TextView) this.findViewById(R.id.tv_inquiry_floor_city);
        et_inquiry_floor_phone = (EditText) this.findViewById(R.id.et_inquiry_floor_phone);
        btn_inquiry_floor_submit = (Button) this.findViewById(R.id.btn_inquiry_floor_submit);

        tv_inquiry_floor_type.setText(bundle.getString("subject"));
        aid = bundle.getString("aid");
        ccid = bundle.getString("ccid");
        btn_inquiry_floor_submit.setOnClickListener(this);
        ll_inquiry_floor_type.setOnClickListener(this);
        tv_inquiry_floor_city.setOnClickListener(this);

        // Showing the keyboard is deferred by GlobalVariable.TIME_KEYBOARD milliseconds so the
        // request runs after the layout has been attached, not during onCreate.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_inquiry_floor_name.getContext().getSystemService(INPUT_METHOD_SERVICE);
		        inputManager.showSoftInput(et_inquiry_floor_name, 0);
			}
		}, GlobalVariable.TIME_KEYBOARD);

    }

    // 询底价时
    private void httpGetReservePrice(String name, String tel) {
        RequestParams params = new RequestParams();
        // The server's ccid field receives aid, which is the model id that onActivityResult
        // overwrites after a model pick.
        params.put("ccid", aid);
        params.put("name", name);
        // Empty until the city picker returns, then the picked city's ccid.
        params.put("city", city);
        params.put("tel", tel);
        params.setContentEncoding("UTF-8");//防止中文乱码
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlReservePrice, params, new AsyncHttpResponseHandler() {
            // 当服务器返回正确信息，调用这个函数
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The response bytes are decoded with the platform default charset before
                    // parsing.
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    Log.i("JSON", jsonObject.toString());
                    // A missing or non-integer state throws here and lands in the catch below, so
                    // the screen stays open and no message is shown.
                    if (( (Integer)jsonObject.get("state") )== 1) {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), "询价成功", Toast.LENGTH_SHORT);
                        toast.show();
                        // On success the toast still shows after the screen closes because it was
                        // built on the application context.
                        InquiryFloorPriceActivity.this.finish();
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                    } else {
                        toast.cancel();
                        // Any other state shows the server's own msg text and keeps the form open
                        // for another try.
                        toast = Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 请求失败
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same slide animation used for every other
        // transition here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按了返回键
            this.finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_inquiry_floor_type:
                // Request code 0 routes the picker's result to the model branch of
                // onActivityResult.
                Intent intent = new Intent(getApplicationContext(), SelectCarActivity.class);
                intent.putExtra("ccid", ccid);
                intent.putExtra("type", 2);
                intent.putExtra("title", "车型");
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            case R.id.tv_inquiry_floor_city:
                // Request code 1 routes the result to the city branch of onActivityResult.
                Intent intent1 = new Intent(getApplicationContext(), SelectCityActivity.class);
                startActivityForResult(intent1, 1);
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            case R.id.btn_inquiry_floor_submit:
                // Fields are checked in order name, city, phone, and only the first empty one is
                // reported.
                String name = et_inquiry_floor_name.getText().toString().trim();
                // This local shadows the field: the check uses the shown label, while the request
                // sends the city id field.
                String city = tv_inquiry_floor_city.getText().toString().trim();
                String phone = et_inquiry_floor_phone.getText().toString().trim();
                if (name.isEmpty()) {
                    toast.cancel();
                    toast = Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (city.isEmpty()) {
                    toast.cancel();
                    toast = Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (phone.isEmpty()) {
                    toast.cancel();
                    toast = Toast.makeText(this, "请填写您的手机号码", Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                	// 验证手机号码正确性
					Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
					Matcher m = p.matcher(phone);
					if (!m.matches()) {
						toast = Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG);
						toast.show();
					} else {
						httpGetReservePrice(name, phone);
					}
                }
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode,// startActivityForResult方法的第2个参数
                                    int resultCode, // setResult(RESULT_OK,intent)中的resultCode
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without returned data nothing changes, and only requestCode chooses the branch.
        if(data!=null){
            Bundle bundle=data.getExtras();
            switch(requestCode){
                case 0:
                    // The model picker returns a map under "contrastHM" whose subject becomes the
                    // label and whose aid becomes the id sent on submit.
                    HashMap<String,Object> hashMap= (HashMap<String, Object>) bundle.get("contrastHM");
                    tv_inquiry_floor_type.setText(hashMap.get("subject").toString());
                    aid=hashMap.get("aid").toString();
                    break;
                case 1:
                    HashMap<String,Object> cityHashMap= (HashMap<String, Object>) bundle.get("hashMaps");
                    // The shown name joins the bundle's title with the map's title, while the
                    // request later uses the map's ccid.
                    String cityName = bundle.getString("title")+cityHashMap.get("title");
                    tv_inquiry_floor_city.setText(cityName);
                    city=cityHashMap.get("ccid").toString();
                    break;
                default:
                    break;
            }
        }
    }
}
