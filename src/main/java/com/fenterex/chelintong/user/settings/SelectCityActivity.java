/*
 * Shows a list of cities in a ListView, taken from the local city cache when an entry exists and
 * otherwise fetched from the server. onCreate binds SelectCityAdapter to an empty list, then
 * either hands it the cached list or shows a loading panel and calls httpGetCity. The request
 * callbacks parse the reply, store it in the cache, pass it to the adapter and hide the panel, or
 * turn the panel into an error message. The field hashMaps and the cache are shared between
 * onCreate and those callbacks.
 */
package com.fenterex.chelintong.user.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.SelectCityAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class SelectCityActivity extends Activity {
    private Toast toast;
    private ListView lv_select_car_list;
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    private ACache cityCache;
    private Context context;
    /**
     * Current city list, one key/value map per city; it is replaced rather than filled in place,
     * so every new list must reach the adapter through setData.
     */
    private ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
    private SelectCityAdapter scAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        // Placeholder so the first toast.cancel() has an object; each later message cancels the
        // one before it.
        toast=new Toast(this);
        context=this;

        TitleView tv_title=(TitleView)findViewById(R.id.tv_title);
        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("选择城市", 0);

        lv_select_car_list=(ListView)findViewById(R.id.lv_select_car_list);
        ll_unusual=(LinearLayout)findViewById(R.id.ll_unusual);
        pb_unusual_bar=(ProgressBar)findViewById(R.id.pb_unusual_bar);
        iv_unusual_image=(ImageView)findViewById(R.id.iv_unusual_image);
        tv_unusual_text=(TextView)findViewById(R.id.tv_unusual_text);

        //为ListView设置要绑定到的自定义适配器SelectCityAdapter
        scAdapter=new SelectCityAdapter(context,hashMaps);
        // The adapter is bound before any data exists, so the list starts empty and is refreshed
        // later by setData plus notifyDataSetChanged.
        lv_select_car_list.setAdapter(scAdapter);
        /*******************************从缓存中获取城市列表*********************************************/
        cityCache=ACache.get(this, GlobalVariable.CityList);
        // A null result is taken to mean nothing is cached yet; once a list has been stored, this
        // screen shows it and never contacts the server.
        hashMaps=(ArrayList<HashMap<String, Object>>)cityCache.getAsObject("cityHashMaps");
        //判断缓存中是否有数据，没有则从网络获取
        if(hashMaps==null){
            hashMaps=new ArrayList<HashMap<String,Object>>();
            ll_unusual.setVisibility(View.VISIBLE);     //提示信息视图
            pb_unusual_bar.setVisibility(View.VISIBLE); //等待加载图标
            iv_unusual_image.setVisibility(View.GONE);  //错误提示图标
            tv_unusual_text.setText("正在加载数据……");   //提示文本
            //判断网络是否可用
            if (!new ToolClass().isNetworkConnected(this)){
                toast.cancel();     //取消现在正在显示的信息
                toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                tv_unusual_text.setText(GlobalVariable.NotNetwork);   //提示文本
                pb_unusual_bar.setVisibility(View.GONE); //等待加载图标
                iv_unusual_image.setVisibility(View.VISIBLE);  //错误提示图标
            }
            else{
                // The loading view stays visible until onSuccess hides it, or onFailure or an
                // unreadable reply turns it into an error.
                httpGetCity();
            }
        }
        else{
            scAdapter.setData(hashMaps);
            scAdapter.notifyDataSetChanged();
        }
    }

    /********************通过网络获取获取城市列表***************************/
    private void httpGetCity(){
        RequestParams params=new RequestParams();
        params.setContentEncoding("UTF-8");

        new AsyncHttpClient().post(GlobalVariable.HttpUrlMember + "getaddresslist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String JSONString = new String(bytes);
                    // The reply must be a JSON array of objects, e.g. [{"name":"A"},{"name":"B"}]
                    // becomes a list of two maps; malformed text throws, and a null result fails
                    // on the toString call below, so both end in the catch.
                    hashMaps = JSON.parseObject(JSONString, new TypeReference<ArrayList<HashMap<String, Object>>>() {});
                    Log.i("JSON", hashMaps.toString());
                    //将城市数据存入缓存
                    cityCache.put("cityHashMaps", hashMaps);
                    scAdapter.setData(hashMaps);
                    scAdapter.notifyDataSetChanged();
                    ll_unusual.setVisibility(View.GONE);     //提示信息视图隐藏
                } catch (Exception e) {
                    // A parse or display error leaves the list as it was and turns the loading
                    // panel into the network-error message.
                    e.printStackTrace();
                    tv_unusual_text.setText(GlobalVariable.NetworkError);   //提示文本
                    pb_unusual_bar.setVisibility(View.GONE); //等待加载图标
                    iv_unusual_image.setVisibility(View.VISIBLE);  //错误提示图标
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // HTTP errors and failed connections end like having no network: a toast plus the
                // error panel, with nothing cached.
                Log.e("http", "post-请求失败！");
                toast.cancel();     //取消现在正在显示的信息
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                tv_unusual_text.setText(GlobalVariable.NotNetwork);   //提示文本
                pb_unusual_bar.setVisibility(View.GONE); //等待加载图标
                iv_unusual_image.setVisibility(View.VISIBLE);  //错误提示图标
            }
        });
    }
}
