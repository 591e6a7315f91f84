/*
 * Shows the member's account details in two lists. The upper list (nickname, location, birthday,
 * mobile) is filled from the map cached under "UserMessage". The lower list (phone, e-mail,
 * password) starts blank. Tapping a row opens an editor or the city picker with a request code,
 * and onActivityResult uses that code to refresh the matching row. For codes 0, 2 and 3 it also
 * writes the value back into the cached map, while code 1 first posts the city in
 * httpUpdateAddress and changes row and cache only if the server accepts it. The upper row order
 * (0 nickname, 1 location, 2 birthday, 3 mobile) is shared by onCreate, onItemClick,
 * onActivityResult and httpUpdateAddress.
 */
package com.fenterex.chelintong.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.AccountListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.user.login.UserRegisterActivity;
import com.fenterex.chelintong.user.settings.SelectCityActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 我的账户界面
 */
public class MyAccountActivity extends Activity implements AdapterView.OnItemClickListener {

    //一个存有hashMap的集合
    private ArrayList<HashMap<String,Object>> aboveHashMaps = new ArrayList<HashMap<String,Object>>();
    /**
     * Rows of the lower list, in order phone, e-mail, password; onActivityResult writes request
     * codes 4 and 5 into indices 1 and 2, and no result code writes index 0.
     */
    private ArrayList<HashMap<String,Object>> belowHashMaps = new ArrayList<HashMap<String,Object>>();
    /**
     * Null when nothing is cached, in which case every upper row opens UserRegisterActivity
     * instead of an editor. Each change made to it here is followed by UserCache.put so the cache
     * holds the same values.
     */
    private HashMap<String,Object> hashMap;//会员信息             注：此为全局变量
    private ACache UserCache;//会员信息缓存
    private Toast toast; //弹出框对象
    private TitleView tv_title;//自定义头部
    private ListView lv_my_account_list_above, lv_my_account_list_below; //要填充的列表界面
    private AccountListAdapter aboveAdapter, belowAdapter;//自定义列表适配器
    /**
     * Set once in onCreate from the cached timestamp; later birthday edits update the row and the
     * cache but not this field.
     */
    private String birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        // Created up front so the toast.cancel() calls in the request callbacks have an object to
        // act on before any message has been made.
        toast = new Toast(this);
        UserCache = ACache.get(this, GlobalVariable.UserMessage);//会员信息缓存
        // When a map is cached it must hold "address", "birthday", "mobile" and "mname", since
        // each value is read and then called on without a null check.
        hashMap = (HashMap<String,Object>)UserCache.getAsObject("UserMessage");
        // Four blanks, one per upper row, so with no cached member the rows still show their
        // titles with empty content.
        String[] content = {"","","",""};
        if (hashMap != null){
            // The second row shows the cached "address" value; "0" is shown as empty.
            String address = hashMap.get("address").equals("0") ? "":hashMap.get("address").toString();
            // The cached "birthday" timestamp; "0" becomes empty before conversion.
            String birthdayStamp = hashMap.get("birthday").equals("0") ? "":hashMap.get("birthday").toString();
            birthday = new ToolClass().timeStampTurnDate(birthdayStamp,"yyyy-MM-dd");
            // A "0" mobile becomes empty, which then skips the masking below.
            String mobile = hashMap.get("mobile").equals("0") ? "":hashMap.get("mobile").toString();
            // For example "13900001111" keeps characters 0–2 and 7–10 and shows as "139****1111";
            // a number of any other length is shown whole.
            if (mobile.length() == 11)//手机号长度为11时隐藏中间四位
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
            // The nickname is shown as stored, with no "0" check, unlike the other three values.
            content = new String[]{hashMap.get("mname").toString(),address,birthday,mobile};
        }

        tv_title = (TitleView)findViewById(R.id.tv_title);
        lv_my_account_list_above = (ListView)findViewById(R.id.lv_my_account_list_above);
        lv_my_account_list_below = (ListView)findViewById(R.id.lv_my_account_list_below);



        tv_title.setTitleTextOrSize("个人账户",0f);
        tv_title.setBackListener(new TitleView.BackListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Result code 0 with an Intent that carries no extras, the same reply onKeyDown
                // gives for the back key.
                setResult(0, intent);//返回数据
                finish();//关闭当前Activity，返回上个界面
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
            }
        });

        //图标
        int[] icon = {R.mipmap.ic_account_name,R.mipmap.ic_account_address,R.mipmap.ic_account_birthday,R.mipmap.ic_account_phone};
        //标题
        String[] title = {"昵称","所在地","生日","手机号"};

        //填充hashMap中的内容
        for (int i = 0;i < icon.length;i++){
            // This local shadows the member field of the same name; only the row map is built
            // here.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("icon", icon[i]);
            hashMap.put("title", title[i]);
            hashMap.put("content", content[i]);
            aboveHashMaps.add(hashMap);
        }

        aboveAdapter = new AccountListAdapter(this, aboveHashMaps);//定义适配器
        lv_my_account_list_above.setAdapter(aboveAdapter);//使用适配器
        new ToolClass().setListViewHeightBasedOnChildren(lv_my_account_list_above);//重新设置高度
        // Both lists share this activity as their click listener; onItemClick tells them apart by
        // view id.
        lv_my_account_list_above.setOnItemClickListener(this);



        // Reuses the icon and title variables for the lower list; its three rows start with empty
        // content.
        icon = new int[]{R.mipmap.ic_account_phone, R.mipmap.ic_account_email, R.mipmap.ic_account_password};
        title = new String[]{"手机号", "E-mail", "登录密码"};

        for (int i = 0;i < icon.length;i++){
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("icon", icon[i]);
            hashMap.put("title", title[i]);
            hashMap.put("content", "");
            belowHashMaps.add(hashMap);
        }

        belowAdapter = new AccountListAdapter(this, belowHashMaps);//定义适配器
        lv_my_account_list_below.setAdapter(belowAdapter);//使用适配器
        new ToolClass().setListViewHeightBasedOnChildren(lv_my_account_list_below);//重新设置高度
        lv_my_account_list_below.setOnItemClickListener(this);
    }

    /**
     * 提交修改所在地
     */
    private void httpUpdateAddress(HashMap<String,Object> cityHashMap,String groupTitle){
        // The display text is groupTitle followed by the chosen entry's "title"; the server receives
        // the entry's "ccid" instead.
        final String city = groupTitle+cityHashMap.get("title");
        // token and mid come from the cached member map; this method is only reached through the
        // city row, which onItemClick opens only when that map is non-null.
        RequestParams params = new RequestParams();// 使用RequestParams对象来创建POST请求中要携带的数据。
        params.put("token",hashMap.get("token").toString());
        params.put("mid",hashMap.get("mid").toString());
        params.put("address",cityHashMap.get("ccid"));
        params.setContentEncoding("UTF-8");// 防止发送给服务器的中文参数被乱码

        //2. 创建AsyncHttpClient对象
        AsyncHttpClient httpClient = new AsyncHttpClient();

        //3. 调用AsyncHttpClient对象的post()设置访问地址、请求参数、匿名内部类（其中有请求成功和失败的回调方法）
        httpClient.post(GlobalVariable.HttpUrlMember + "setaddress", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));//返回字符串的信息转化成Json帮助处理
                    Log.i("JSON", json.toString());
                    //json中state属性如果是1，代表结果正确；否则错误！
                    if (json.getInteger("state") == 1) {
                        aboveHashMaps.get(1).put("content",city);//填充所在地
                        aboveAdapter.notifyDataSetChanged();//重新刷新listView
                        // The cache stores the display text, not the ccid, so the next onCreate
                        // shows it directly in row 1; for example groupTitle "广东" and title "深圳"
                        // are stored as "广东深圳".
                        hashMap.put("address", city);
                        UserCache.put("UserMessage",hashMap);
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Row 1 and the cache stay unchanged on a failed request.
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    /**
     * 返回键关闭界面并使用自定义动画
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with result code 0 and an empty Intent; returning false for every
        // key, back included, reports the event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(0, intent);//返回数据
            finish();//关闭当前Activity，返回上个界面
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any reply that carries an Intent is applied, while a child
        // that finishes without setResult delivers null data and changes nothing.
        if (data != null){
            Bundle b = data.getExtras(); //data为返回的Intent
            // Request codes match those onItemClick passes to startActivityForResult: 0 nickname,
            // 1 city, 2 birthday, 3 mobile, 4 e-mail, 5 password.
            switch (requestCode) {
               case 0:
                   aboveHashMaps.get(0).put("content",b.getString("content"));//填充昵称
                   aboveAdapter.notifyDataSetChanged();//重新刷新listView
                   hashMap.put("mname", b.getString("content"));
                   UserCache.put("UserMessage",hashMap);
                   break;
               case 1:
                   // The city is not shown yet; row 1 and the cache change only after the server
                   // accepts it.
                   httpUpdateAddress((HashMap<String,Object>)b.get("hashMaps"),b.getString("title"));
                   break;
               case 2:
                   // The row gets the formatted date while the cache keeps the raw timestamp, the
                   // form onCreate reads back from "birthday".
                   aboveHashMaps.get(2).put("content",new ToolClass().timeStampTurnDate(b.getString("content"),"yyyy-MM-dd"));//填充生日
                   aboveAdapter.notifyDataSetChanged();//重新刷新listView
                   hashMap.put("birthday", b.getString("content"));
                   UserCache.put("UserMessage",hashMap);
                   break;
               case 3:
                   //设置手机号
                   String mobile = b.getString("content");//会员修改后手机号
                   // Same masking as in onCreate; the cache below keeps the unmasked number.
                   if (mobile.length() == 11)
                       mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
                    aboveHashMaps.get(3).put("content",mobile);//填充修改后手机号
                   aboveAdapter.notifyDataSetChanged();//重新刷新listView
                   hashMap.put("mobile", b.getString("content"));
                   UserCache.put("UserMessage",hashMap);
                   break;
               case 4:
                   // E-mail and password results update only the lower list; nothing is cached for
                   // them.
                   belowHashMaps.get(1).put("content",b.getString("content"));//填充修改后邮箱
                   belowAdapter.notifyDataSetChanged();//重新刷新listView
                   break;
               case 5:
                   belowHashMaps.get(2).put("content",b.getString("content"));//填充修改后密码
                   belowAdapter.notifyDataSetChanged();//重新刷新listView
                   break;
           }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent;
        // Rows are dispatched first by list id, then by position.
        switch (adapterView.getId()){
            case R.id.lv_my_account_list_above:
                HashMap<String,Object> hashMap = aboveHashMaps.get(i);
                // With no cached member info there is no token to send, so the row opens login
                // instead, as the My tab does.
                if (this.hashMap == null) {
                    intent = new Intent(getApplicationContext(), UserRegisterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                    break;
                }
                // Position 1 opens SelectCityActivity with no extras; positions 0 and 2 open
                // AccountUpdateActivity with a "type" equal to the request code plus the member's
                // token and mid.
                switch (i){
                    case 0://昵称
                        intent = new Intent(getApplicationContext(),AccountUpdateActivity.class);
                        intent.putExtra("title",hashMap.get("title").toString());
                        intent.putExtra("content",hashMap.get("content").toString());
                        intent.putExtra("type", 0);
                        intent.putExtra("token",this.hashMap.get("token").toString());
                        intent.putExtra("mid",this.hashMap.get("mid").toString());
                        startActivityForResult(intent,0);
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                        break;
                    case 1://所在地
                        intent = new Intent(getApplicationContext(),SelectCityActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                        break;
                    case 2: //生日
                        intent = new Intent(getApplicationContext(),AccountUpdateActivity.class);
                        intent.putExtra("title",hashMap.get("title").toString());
                        intent.putExtra("content", hashMap.get("content").toString());
                        intent.putExtra("type", 2);
                        intent.putExtra("token",this.hashMap.get("token").toString());
                        intent.putExtra("mid",this.hashMap.get("mid").toString());
                        startActivityForResult(intent,2);
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                        break;
                    case 3: //手机号码
                        intent  = new Intent(getApplicationContext(),AccountUpdateActivity.class);
                        // Changing the number starts from a code sent to the old phone, so the old
                        // number goes in "phone" and the title and hint are fixed text rather than
                        // the row's values.
                        intent.putExtra("title", "验证码");
                        intent.putExtra("content", "请输入旧手机号收到的验证码");
                        intent.putExtra("type", 3);
                        intent.putExtra("phone", this.hashMap.get("mobile").toString());
                        intent.putExtra("token",this.hashMap.get("token").toString());
                        intent.putExtra("mid",this.hashMap.get("mid").toString());
                        startActivityForResult(intent,3);
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                        break;
                }
                break;
            case R.id.lv_my_account_list_below:
                // This assigns the local declared in the upper-list case, whose scope runs through
                // the whole switch, not the member field.
                hashMap = belowHashMaps.get(i);
                switch (i){
                    case 0: //手机号
                        intent = new Intent(getApplicationContext(),AccountUpdateActivity.class);
                        intent.putExtra("title",hashMap.get("title").toString());
                        intent.putExtra("content",hashMap.get("content").toString());
                        // Uses request code 3, so its result updates upper row 3 and the cached
                        // mobile, not this row.
                        startActivityForResult(intent,3);
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                        break;
                    case 1: //email
                        intent = new Intent(getApplicationContext(),AccountUpdateActivity.class);
                        intent.putExtra("title",hashMap.get("title").toString());
                        intent.putExtra("content",hashMap.get("content").toString());
                        startActivityForResult(intent,4);
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                        break;
                    case 2: //密码
                        intent = new Intent(getApplicationContext(),AccountUpdateActivity.class);
                        intent.putExtra("title",hashMap.get("title").toString());
                        intent.putExtra("content",hashMap.get("content").toString());
                        startActivityForResult(intent,5);
                        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);//切换动画
                        break;
                }
                break;
        }
    }
}
