/*
 * Shows a car series' photos in a grid under five category tabs, with a sliding cursor beneath the
 * selected tab. onCreate wires the views and sizes the cursor. If the device is online it posts
 * one request, whose response fills four per-category lists and a combined list. showImageList
 * flattens the chosen list's "img" URL collections into the grid's data. A status panel covers the
 * loading, offline and error states, and tapping it once it is enabled retries the request;
 * tapping a grid cell caches the URLs currently shown and opens the full-size viewer at that
 * position.
 */
package com.fenterex.chelintong.cardetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.CarSeriesImageAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 车系图片页面
 */
public class CarSeriesImageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The array order matches the tab indices passed to setTextStyle in onClick, and its length of
     * 5 divides the screen width in InitImageView.
     */
    private TextView[] tv_car_series_image = new TextView[5];//5个标签
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    private RelativeLayout rl_view_cursor;//游标图片
    /**
     * bmpW and offset are set in InitImageView, and setTextStyle combines them into the width of
     * one tab step.
     */
    private int bmpW;//游标图片的宽度
    private int offset = 0;//游标图片的偏移量
    /**
     * currIndex is the tab the cursor rests on, and the next slide animation starts from it.
     */
    private int currIndex = 0;//页面编号

    private GridView gv_car_series_image_grid;
    /**
     * This is the URL list the grid shows right now. Grid positions index into it, and onItemClick
     * caches this same list for the viewer.
     */
    private ArrayList<String> lists = new ArrayList<>();//图片集
    private CarSeriesImageAdapter csiAdapter;

    /**
     * After a successful load each category list holds that category's parsed map. The combined
     * list is the four category lists concatenated in tab order.
     */
    private ArrayList<HashMap<String, Object>> imageAllHashMaps = new ArrayList<>();//全部图片
    private ArrayList<HashMap<String, Object>> imageControlHashMaps = new ArrayList<>();//中控类
    private ArrayList<HashMap<String, Object>> imageCarriageHashMaps = new ArrayList<>();//车厢座椅
    private ArrayList<HashMap<String, Object>> imageExteriorHashMaps = new ArrayList<>();//车身外观
    private ArrayList<HashMap<String, Object>> imageRestsHashMaps = new ArrayList<>();//其它细节

    private Bundle bundle;
    /**
     * ccid15 is sent unchanged as a request parameter.
     */
    private String ccid15 = "0";

    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_series_image);

        bundle = getIntent().getExtras();

        // This initial toast gives the first toast.cancel() in any path an object to act on.
        toast = new Toast(this);

        TitleView tv_title = (TitleView) findViewById(R.id.tv_title);
        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("图片", 0);

        tv_car_series_image[0] = (TextView) findViewById(R.id.tv_car_series_image_all);
        tv_car_series_image[1] = (TextView) findViewById(R.id.tv_car_series_image_control);
        tv_car_series_image[2] = (TextView) findViewById(R.id.tv_car_series_image_carriage);
        tv_car_series_image[3] = (TextView) findViewById(R.id.tv_car_series_image_exterior);
        tv_car_series_image[4] = (TextView) findViewById(R.id.tv_car_series_image_rests);
        ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);
        rl_view_cursor = (RelativeLayout) findViewById(R.id.rl_view_cursor);
        gv_car_series_image_grid = (GridView) findViewById(R.id.gv_car_series_image_grid);

        for (TextView tv : tv_car_series_image) {
            tv.setOnClickListener(this);
        }

        // InitImageView must run before any tab click, because setTextStyle uses the bmpW and
        // offset it computes.
        InitImageView();

        // The adapter starts with the empty list, and later data reaches it through setData.
        csiAdapter = new CarSeriesImageAdapter(this, lists);
        gv_car_series_image_grid.setAdapter(csiAdapter);
        gv_car_series_image_grid.setOnItemClickListener(this);

        ll_unusual.setVisibility(View.VISIBLE);
        ll_unusual.setOnClickListener(this);
        // Disabled while loading so tapping the status panel cannot start a second request; only
        // the error and no-network paths enable it again.
        ll_unusual.setEnabled(false);
        pb_unusual_bar.setVisibility(View.VISIBLE);//显示进度框
        iv_unusual_image.setVisibility(View.GONE);//隐藏提示图标
        tv_unusual_text.setText("正在加载数据……");//显示文本

        // When offline at start, no request is made and the re-enabled panel becomes the only way
        // to try again.
        if (new ToolClass().isNetworkConnected(this)) {

            httpGetImage();

        } else {
            // The previous toast is cancelled first, so repeated messages replace each other
            // instead of queueing.
            toast.cancel();
            toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            ll_unusual.setEnabled(true);
        }
    }

    private void httpGetImage() {

        RequestParams params = new RequestParams();
        params.put("ccid", bundle.get("ccid"));
        params.put("ccid15", ccid15);
        // Only page 1 is requested, so the grid shows whatever that page holds.
        params.put("page", 1);//第1页
        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlCar + "pic", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The response is decoded with the platform default charset, and each category
                    // value is re-parsed from its string form into a map. If any step here throws,
                    // including the flattening inside showImageList, the catch below discards
                    // everything this response added.
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    imageControlHashMaps.add(JSON.parseObject(jsonObject.getString("中控类"), new TypeReference<HashMap<String, Object>>() {
                    }));
                    imageCarriageHashMaps.add(JSON.parseObject(jsonObject.getString("车厢座椅"), new TypeReference<HashMap<String, Object>>() {
                    }));
                    imageExteriorHashMaps.add(JSON.parseObject(jsonObject.getString("车身外观"), new TypeReference<HashMap<String, Object>>() {
                    }));
                    imageRestsHashMaps.add(JSON.parseObject(jsonObject.getString("其它细节"), new TypeReference<HashMap<String, Object>>() {
                    }));

                    // The combined list is built after all four categories are in, so "all" shows
                    // the control, cabin, exterior and other groups in that order. The retry path
                    // empties it before the request, so entries are not appended twice.
                    imageAllHashMaps.addAll(imageControlHashMaps);
                    imageAllHashMaps.addAll(imageCarriageHashMaps);
                    imageAllHashMaps.addAll(imageExteriorHashMaps);
                    imageAllHashMaps.addAll(imageRestsHashMaps);

                    Log.i("JSON", jsonObject.toString());

                    showImageList(imageAllHashMaps);//显示全部图片

                    // The panel is hidden only after the grid is filled, so a failure in
                    // showImageList leaves it visible for the catch to switch to the error state.
                    ll_unusual.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                    // 清掉这次已收到的分类（可能含空项），重试时不重复追加，点标签也不会读到空项
                    imageControlHashMaps = new ArrayList<>();
                    imageCarriageHashMaps = new ArrayList<>();
                    imageExteriorHashMaps = new ArrayList<>();
                    imageRestsHashMaps = new ArrayList<>();
                    imageAllHashMaps = new ArrayList<>();
                    // This is the same error state as onFailure: message shown, spinner swapped
                    // for the icon, and the panel re-enabled so a tap retries.
                    tv_unusual_text.setText(GlobalVariable.NetworkError);
                    pb_unusual_bar.setVisibility(View.GONE);//隐藏进度框
                    iv_unusual_image.setVisibility(View.VISIBLE);//显示提示图片
                    ll_unusual.setEnabled(true);
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On this path nothing was added to the lists, so they need no reset before a
                // retry.
                Log.e("http", "post-请求失败！");
                tv_unusual_text.setText(GlobalVariable.NetworkError);
                pb_unusual_bar.setVisibility(View.GONE);//隐藏进度框
                iv_unusual_image.setVisibility(View.VISIBLE);//显示提示图片
                ll_unusual.setEnabled(true);
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Builds a new URL list from each map's "img" collection in list order; for example, maps with
     * 3 and 2 URLs give a 5-entry list. An empty input clears the grid. The cast works only when
     * "img" holds a collection, so a different value, or a missing one, throws here.
     */
    private void showImageList(ArrayList<HashMap<String, Object>> imageHashMaps) {
        lists = new ArrayList<>();
        for (HashMap<String, Object> itemHashMap : imageHashMaps) {
            Collection<String> urlArrayList = (Collection<String>) itemHashMap.get("img");
            lists.addAll(urlArrayList);
        }
        // The adapter is pointed at the new list instance, because lists was replaced rather than
        // cleared.
        csiAdapter.setData(lists);
        csiAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page with the same slide transition used when opening and closing the
        // viewer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }

    /**
     * Slides the cursor from the current tab to index, then recolours the labels. One tab step is
     * offset*2 + bmpW; on a 1080 px screen that is 0*2 + 216 = 216, so moving from tab 1 to tab 3
     * animates x from 216 to 648. setFillAfter keeps the cursor drawn at 648. Because currIndex is
     * updated here, the next slide starts from that same spot.
     */
    private void setTextStyle(int index) {
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        TranslateAnimation animation = new TranslateAnimation(one * currIndex, one * index, 0, 0);
        currIndex = index;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        rl_view_cursor.startAnimation(animation);

        //设置字体颜色
        for (TextView tv : tv_car_series_image) {
            // All five labels are reset first, so only the selected one keeps the focused colour.
            tv.setTextColor(getResources().getColor(R.color.dealer_rank_text_normal));
        }
        tv_car_series_image[index].setTextColor(getResources().getColor(R.color.dealer_rank_text_focused));
    }

    /**
     * Gives the cursor one fifth of the width returned by getWindowWidthOrHeigh(this, true).
     * Integer division drops the remainder, so 1082 gives 216. Since bmpW equals the slot width,
     * offset works out to 0.
     */
    private void InitImageView() {
        rl_view_cursor = (RelativeLayout) findViewById(R.id.rl_view_cursor);
        ViewGroup.LayoutParams linearParams = rl_view_cursor.getLayoutParams();
        int screenW = (int) new ToolClass().getWindowWidthOrHeigh(this, true);
        bmpW = screenW / tv_car_series_image.length;
        linearParams.width = screenW / tv_car_series_image.length;
        rl_view_cursor.setLayoutParams(linearParams);
        //设置游标图片的初始位置，即动画起始位置
        offset = (screenW / tv_car_series_image.length - bmpW) / 2;
    }

    /**
     * Each tab moves the cursor and shows that tab's list. Before data loads, every list is empty,
     * so the grid is simply cleared.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_car_series_image_all:
                setTextStyle(0);
                showImageList(imageAllHashMaps);
                break;
            case R.id.tv_car_series_image_control:
                setTextStyle(1);
                showImageList(imageControlHashMaps);
                break;
            case R.id.tv_car_series_image_carriage:
                setTextStyle(2);
                showImageList(imageCarriageHashMaps);
                break;
            case R.id.tv_car_series_image_exterior:
                setTextStyle(3);
                showImageList(imageExteriorHashMaps);
                break;
            case R.id.tv_car_series_image_rests:
                setTextStyle(4);
                showImageList(imageRestsHashMaps);
                break;

            case R.id.ll_unusual://异常状态点击
                if (new ToolClass().isNetworkConnected(this)) {

                    // The category lists were emptied when the load failed; the combined list is
                    // reset here too, and the success handler rebuilds it from the category lists.
                    imageAllHashMaps = new ArrayList<>();
                    // The panel is disabled again until this request ends, so repeated taps cannot
                    // stack requests.
                    ll_unusual.setEnabled(false);
                    pb_unusual_bar.setVisibility(View.VISIBLE);//显示进度框
                    iv_unusual_image.setVisibility(View.GONE);//隐藏提示图片
                    tv_unusual_text.setText("正在加载数据……");//显示文本

                    httpGetImage();

                } else {
                    toast.cancel();
                    toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Caches the list shown right now under "lists" in the "ImgList" cache; this is the current
     * tab's URLs, not necessarily all of them. It then opens the viewer with the tapped position,
     * which indexes into that same list. Any exception is only logged, so the tap then does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ACache imgCache = ACache.get(getApplicationContext(), "ImgList");
            imgCache.put("lists", lists);
            Intent intent = new Intent(getApplicationContext(), CarSeriesImageBigActivity.class);
            intent.putExtra("index", position);
            startActivity(intent);
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("错误", e.toString());
        }
    }
}
