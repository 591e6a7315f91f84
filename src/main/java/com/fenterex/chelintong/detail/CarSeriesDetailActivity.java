/*
 * Shows one car series: it reads the series passed in the launching intent, posts its ccid to the
 * car endpoint, and fills a zooming header, a name and price line, a four-item menu grid and a
 * model list from the JSON reply. A loading/retry overlay covers the screen until the request
 * succeeds; on a failure, or with no network, it becomes clickable and a tap repeats the request.
 * The parsed counts in number and the model rows in lHashMaps are shared state that the grid taps
 * and the enquiry button read later, so those handlers assume a successful load has happened. The
 * title bar's contrast badge is taken from an ACache list, once at start and again when the
 * contrast screen returns with data.
 */
package com.fenterex.chelintong.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.CarSeriesDetailGridAdapter;
import com.fenterex.chelintong.adapter.CarSeriesListAdapter;
import com.fenterex.chelintong.cardetail.CarDetailArticleActivity;
import com.fenterex.chelintong.cardetail.CarDetailDealerActivity;
import com.fenterex.chelintong.cardetail.CarDetailVideoActivity;
import com.fenterex.chelintong.cardetail.CarSeriesImageActivity;
import com.fenterex.chelintong.cardetail.InquiryFloorPriceActivity;
import com.fenterex.chelintong.contrast.CarDetailConfigActivity;
import com.fenterex.chelintong.contrast.CarDetailContrastActivity;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.DrawableCenterTextView;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garrario.pulltozoom.PullToZoomScrollViewEx;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 车系详情
 */
public class CarSeriesDetailActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        TitleView.LocationCityListener, TitleView.ContrastListener {

    /**
     * Extras of the launching intent; only the "hashMap" entry is read from it.
     */
    private Bundle bundle;
    /**
     * The series handed in by the caller; its "title" fills the title bar and its "ccid" keys the
     * request and every screen launched from here, so both keys must be present or toString()
     * throws.
     */
    private HashMap<String, Object> hashMap;
    /**
     * Counts taken from the last successful reply; gridData and onItemClick both read it, so it is
     * null until the first success.
     */
    private HashMap<String, Object> number;
    /**
     * One toast reused everywhere; each message cancels the previous one first so quick repeats
     * replace rather than queue. It starts as a bare Toast so the first cancel() has an object to
     * act on.
     */
    private Toast toast;
    private TitleView tv_title;
    private PullToZoomScrollViewEx pzsv_car_series_detail_scroll;
    private TextView tv_car_series_detail_image_all;
    private ImageView iv_car_series_detail_image;
    private TextView tv_car_series_detail_name;
    private TextView tv_car_series_detail_price;
    private DrawableCenterTextView dctv_car_series_detail_enquiry;
    private GridView mgv_car_series_detail_grid;
    private CarSeriesDetailGridAdapter csdgAdapter;
    private TextView tv_car_series_detail_being, tv_car_series_detail_stop;
    private View v_car_series_detail_being, v_car_series_detail_stop;
    private ListView lv_car_series_detail_list;
    private CarSeriesListAdapter cslAdapter;
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    // 对比
    private ACache contrastCache;
    /**
     * Series chosen for comparison, loaded from the contrast cache; its size is the number shown
     * on the title badge.
     */
    private ArrayList<HashMap<String, Object>> cHashMaps = new ArrayList<>();

    /**
     * Rows of the menu grid built by gridData; a retry replaces the list so a second success does
     * not append four more rows to the old ones.
     */
    private ArrayList<HashMap<String, Object>> gHashMaps = new ArrayList<>();
    /**
     * Model rows from the reply's "chexinglist"; the enquiry button and the dealer item read the
     * first row's "carlist", so they need at least one row with one car.
     */
    private ArrayList<HashMap<String, Object>> lHashMaps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_series_detail);

        // 获取传值
        bundle = getIntent().getExtras();
        toast = new Toast(this);
        // Cast from the extras without a check; a missing or differently typed extra fails here or
        // at the first get() below.
        hashMap = (HashMap<String, Object>) bundle.get("hashMap");

        // 把一个xml文件渲染成一个View对象
        View headView = LayoutInflater.from(this).inflate(R.layout.car_series_detail_head, null);
        // The three pieces are inflated without a parent because they are handed to the
        // pull-to-zoom scroll view below, which places them as zoom, header and content views.
        View imageView = LayoutInflater.from(this).inflate(R.layout.car_series_detail_image, null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.car_series_detail_content, null);

        // 初始化控件
        tv_title = (TitleView) findViewById(R.id.tv_title);
        pzsv_car_series_detail_scroll = (PullToZoomScrollViewEx) findViewById(R.id.pzsv_car_series_detail_scroll);
        // Image-count text lives in the header piece while the picture itself lives in the zoom
        // piece, so each view is looked up in the piece that owns it, not in the activity layout.
        tv_car_series_detail_image_all = (TextView) imageView.findViewById(R.id.tv_car_series_detail_image_all);
        iv_car_series_detail_image = (ImageView) headView.findViewById(R.id.iv_car_series_detail_image);
        tv_car_series_detail_name = (TextView) contentView.findViewById(R.id.tv_car_series_detail_name);
        tv_car_series_detail_price = (TextView) contentView.findViewById(R.id.tv_car_series_detail_price);
        dctv_car_series_detail_enquiry = (DrawableCenterTextView) contentView.findViewById(R.id.dctv_car_series_detail_enquiry);
        mgv_car_series_detail_grid = (GridView) contentView.findViewById(R.id.mgv_car_series_detail_grid);
        tv_car_series_detail_being = (TextView) contentView.findViewById(R.id.tv_car_series_detail_being);
        v_car_series_detail_being = contentView.findViewById(R.id.v_car_series_detail_being);
        tv_car_series_detail_stop = (TextView) contentView.findViewById(R.id.tv_car_series_detail_stop);
        v_car_series_detail_stop = contentView.findViewById(R.id.v_car_series_detail_stop);
        lv_car_series_detail_list = (ListView) contentView.findViewById(R.id.lv_car_series_detail_list);
        // 重试
        ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);

        tv_title.showBack(this);
        tv_title.setTitleTextOrSize(hashMap.get("title").toString(), 0);
        tv_title.setContrastListener(this);

        pzsv_car_series_detail_scroll.setZoomView(headView);
        pzsv_car_series_detail_scroll.setHeaderView(imageView);
        pzsv_car_series_detail_scroll.setScrollContentView(contentView);

        // 重试
        ll_unusual.setVisibility(View.VISIBLE);
        ll_unusual.setOnClickListener(this);
        // 设置是否可点击
        ll_unusual.setEnabled(false);
        //是否可见
        pb_unusual_bar.setVisibility(View.VISIBLE);
        iv_unusual_image.setVisibility(View.GONE);
        tv_unusual_text.setText("正在加载数据……");

        // 判断用户手机是否有网络连接
        if (!new ToolClass().isNetworkConnected(this)) {
            // Same no-network display as retry: the icon replaces the spinner and the view becomes
            // clickable so a tap retries.
            toast.cancel();
            toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            // 设置是否可点击
            ll_unusual.setEnabled(true);
        } else {
            // http请求【车系详情】列表数据
            httpGetCarSeriesDetail();
        }

        // 控制控件大小
        double screenWidth = new ToolClass().getWindowWidthOrHeigh(this, true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) screenWidth, (int) (screenWidth / 1000 * 600));
        pzsv_car_series_detail_scroll.setHeaderLayoutParams(layoutParams);
        pzsv_car_series_detail_scroll.setZoomEnabled(true);

        // 对比
        contrastCache = ACache.get(this, GlobalVariable.CarSeriesContrast);
        // getAsObject returns null when nothing was cached, so the badge is only set for a
        // non-empty list and otherwise keeps its default.
        cHashMaps = (ArrayList<HashMap<String, Object>>) contrastCache.getAsObject("cHashMaps");
        if (cHashMaps != null && cHashMaps.size() > 0) {
            tv_title.setContrastNumber(String.valueOf(cHashMaps.size()));
        }

        // 车系详情
        tv_car_series_detail_being.setOnClickListener(this);
        tv_car_series_detail_stop.setOnClickListener(this);
        dctv_car_series_detail_enquiry.setOnClickListener(this);
        tv_car_series_detail_image_all.setOnClickListener(this);
        // 关联适配器
        cslAdapter = new CarSeriesListAdapter(this, lHashMaps,tv_title);
        lv_car_series_detail_list.setAdapter(cslAdapter);
    }

    /**
     * Posts the series ccid and handles the reply on the callbacks; success fills the screen and
     * hides the overlay, while a parse error or a failed request turns the overlay into a
     * clickable retry with an error message.
     */
    private void httpGetCarSeriesDetail() {
        // 参数
        RequestParams params = new RequestParams();
        params.put("ccid", hashMap.get("ccid"));
        params.setContentEncoding("UTF-8");
        // 请求
        AsyncHttpClient client = new AsyncHttpClient();
        // The literal "ccid" is appended to the base car URL; the id itself goes in the form
        // parameters.
        client.post(GlobalVariable.HttpUrlCar + "ccid", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // 返回result对象
                    JSONObject jsonObject = JSON.parseObject(new String(bytes));
                    Log.i("JSON", jsonObject.toString());

                    // 数量信息
                    number = new HashMap<>();
                    // JSONObject is a Map, so put() returns the previous value: number receives
                    // the count the server sent (null if the key was absent) while the JSON object
                    // itself is left holding "0".
                    number.put("configuredcount", jsonObject.put("configuredcount", "0"));
                    number.put("distributorcount", jsonObject.put("distributorcount", "0"));
                    number.put("articlecount", jsonObject.put("articlecount", "0"));
                    number.put("videocount", jsonObject.put("videocount", "0"));
                    // Runs before setParam because the grid items are built from the counts just
                    // stored in number.
                    gridData();
                    // 车系信息
                    HashMap<String, Object> param = new HashMap<>();
                    // Same put() pattern: param gets the server values for logo, title, price
                    // range and image count, and the JSON object is overwritten with empty
                    // strings.
                    param.put("logo", jsonObject.put("logo", ""));
                    param.put("title", jsonObject.put("title", ""));
                    param.put("minguide", jsonObject.put("minguide", ""));
                    param.put("maxguide", jsonObject.put("maxguide", ""));
                    param.put("imgcount", jsonObject.put("imgcount", ""));

                    setParam(param);
                    // 热门/停售车型
                    lHashMaps = JSON.parseObject(jsonObject.getString("chexinglist"),
                            new TypeReference<ArrayList<HashMap<String, Object>>>() {
                            });
                    cslAdapter.setData(lHashMaps, hashMap.get("ccid").toString());
                    cslAdapter.notifyDataSetChanged();

                    // Called only after the adapter has its new rows and has been notified.
                    new ToolClass().setListViewHeightBasedOnChildren(lv_car_series_detail_list);

                    // 隐藏提示页面
                    ll_unusual.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Parse failures show the same error state as a failed request: icon instead
                    // of spinner, error text, and the overlay becomes clickable.
                    e.printStackTrace();
                    tv_unusual_text.setText(GlobalVariable.NetworkError);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    // 设置是否可点击
                    ll_unusual.setEnabled(true);
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport or HTTP failure; the overlay stays visible and is enabled so a tap in
                // onClick sends the request again.
                Log.e("http", "post-请求失败！");
                tv_unusual_text.setText(GlobalVariable.NetworkError);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                // 设置是否可点击
                ll_unusual.setEnabled(true);
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    // 设置参数
    private void setParam(HashMap<String, Object> param) {
        // When the logo is the site's fixed no-picture image it is replaced by an empty string
        // before loading; the placeholder resource is what Glide shows in place of the image until
        // a load completes.
        if (param.get("logo").equals("http://www.carsite.example/images/common/nopic.gif")) {
            param.put("logo", "");
        }
        // 加载图片
        Glide.with(this).load(param.get("logo")).placeholder(R.mipmap.placeholder_car_series_detail).into(iv_car_series_detail_image);
        // 标题
        tv_car_series_detail_name.setText(param.get("title").toString());
        // 图片数
        tv_car_series_detail_image_all.setText(param.get("imgcount").toString());
        // The raw count is also stored as the tag; the image-count click compares this tag with
        // "0" to decide whether to open the gallery.
        tv_car_series_detail_image_all.setTag(param.get("imgcount").toString());

        // 价格
        String minPrice = param.get("minguide").toString();
        String maxPrice = param.get("maxguide").toString();
        // 价格范围 如 20 万 ~ 30 万
        String price = minPrice + " 万 ~ " + maxPrice + " 万";
        // 控制字符大小及颜色
        int minStart = 0;
        int minEnd = minPrice.length();
        // Span ranges cover only the two numbers. Example: min "12.5" and max "20.8" give "12.5 万
        // ~ 20.8 万" of length 15, so the min span is 0..4, '~' is at 7, the max span starts at 9
        // and ends at 15 - 2 = 13, which is exactly "20.8".
        int maxStart = price.indexOf('~') + 2;
        int maxEnd = price.length() - 2;
        SpannableString spanPrice;
        spanPrice = new SpannableString(price);
        // 设置颜色
        spanPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_car_price_focused)), minStart, minEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_car_price_focused)), maxStart, maxEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置字号，第二个参数true表示单位为dip
        spanPrice.setSpan(new AbsoluteSizeSpan(13, true), minStart, minEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanPrice.setSpan(new AbsoluteSizeSpan(13, true), maxStart, maxEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 显示
        tv_car_series_detail_price.setText(spanPrice);
    }

    // 配置，经销商，文章，视频
    private void gridData() {
        // 配置，款
        HashMap<String, Object> menuType = new HashMap<>();
        menuType.put("image", R.mipmap.ic_car_series_menu_type_item_config);
        menuType.put("title", "配置");
        menuType.put("number", number.get("configuredcount"));
        menuType.put("text", "款车型配置");
        gHashMaps.add(menuType);
        // 经销商，家
        HashMap<String, Object> menuType1 = new HashMap<>();
        menuType1.put("image", R.mipmap.ic_car_series_menu_type_item_dealer);
        menuType1.put("title", "经销商");
        menuType1.put("number", number.get("distributorcount"));
        menuType1.put("text", "家经销商");
        gHashMaps.add(menuType1);
        // 相关文章
        HashMap<String, Object> menuType2 = new HashMap<>();
        menuType2.put("image", R.mipmap.ic_car_series_menu_type_item_article);
        menuType2.put("title", "文章");
        menuType2.put("number", number.get("articlecount"));
        menuType2.put("text", "条文章");
        gHashMaps.add(menuType2);
        // 相关视频，个
        HashMap<String, Object> menuType3 = new HashMap<>();
        menuType3.put("image", R.mipmap.ic_car_series_menu_type_item_video);
        menuType3.put("title", "视频");
        menuType3.put("number", number.get("videocount"));
        menuType3.put("text", "个视频");
        gHashMaps.add(menuType3);
        // 适配器
        csdgAdapter = new CarSeriesDetailGridAdapter(this, gHashMaps);
        // A new adapter is set on each call, over whatever gHashMaps currently holds.
        mgv_car_series_detail_grid.setAdapter(csdgAdapter);
        // 事件
        mgv_car_series_detail_grid.setOnItemClickListener(this);
    }

    // 按返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (position) {
            case 0:
                // 如果没有车型配置数据
                if (number.get("configuredcount").equals("0")) {
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), "没有配置数据", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // 配置
                intent = new Intent(getApplicationContext(), CarDetailConfigActivity.class);
                // 传值
                intent.putExtra("ccid", hashMap.get("ccid").toString());
                intent.putExtra("type", 0);
                break;
            case 1:
                // 如果没有经销商数据
                if (number.get("distributorcount").equals("0")) {
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), "没有经销商数据", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // 解析
                ArrayList<HashMap<String, Object>> cars = JSON.parseObject(lHashMaps.get(0).get("carlist").toString(),
                        new TypeReference<ArrayList<HashMap<String, Object>>>() {
                        });
                // 经销商
                intent = new Intent(getApplicationContext(), CarDetailDealerActivity.class);
                // 传值
                intent.putExtra("ccid", hashMap.get("ccid").toString());
                intent.putExtra("aid", cars.get(0).get("aid").toString());
                intent.putExtra("subject", cars.get(0).get("subject").toString());
                break;
            case 2:
                // 如果没有文章
                if (number.get("articlecount").equals("0")) {
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), "没有文章数据", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // 相关文章
                intent = new Intent(getApplicationContext(), CarDetailArticleActivity.class);
                // 传值
                intent.putExtra("ccid", hashMap.get("ccid").toString());
                break;
            case 3:
                // 如果没有视频
                if (number.get("videocount").equals("0")) {
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), "没有视频数据", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // 相关视频
                intent = new Intent(getApplicationContext(), CarDetailVideoActivity.class);
                // 传值
                intent.putExtra("ccid", hashMap.get("ccid").toString());
                break;
        }
        // Any other position leaves intent null, so nothing is started.
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_unusual:
                // 判断用户手机是否有网络连接
                if (!new ToolClass().isNetworkConnected(this)) {
                    toast.cancel();
                    toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    return;
                }
                // 初始化
                lHashMaps = new ArrayList<>();
                gHashMaps = new ArrayList<>();
                // 设置是否可点击
                ll_unusual.setEnabled(false);
                //是否可见
                pb_unusual_bar.setVisibility(View.VISIBLE);
                iv_unusual_image.setVisibility(View.GONE);
                tv_unusual_text.setText("正在加载数据……");
                // http请求【车系详情】列表数据
                httpGetCarSeriesDetail();
                break;
            case R.id.dctv_car_series_detail_enquiry:
                // 解析
                ArrayList<HashMap<String, Object>> cars = JSON.parseObject(lHashMaps.get(0).get("carlist").toString(),
                        new TypeReference<ArrayList<HashMap<String, Object>>>() {
                        });
                // 询价
                Intent intent = new Intent(getApplicationContext(), InquiryFloorPriceActivity.class);
                // 传值
                intent.putExtra("ccid", hashMap.get("ccid").toString());
                intent.putExtra("aid", cars.get(0).get("aid").toString());
                intent.putExtra("subject", cars.get(0).get("subject").toString());
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
            // 热门车型
            case R.id.tv_car_series_detail_being:
                // The two tabs swap the highlight colour and the underline visibility between
                // them; the list adapter is not touched here.
                tv_car_series_detail_being.setTextColor(getResources().getColor(R.color.main_title));
                v_car_series_detail_being.setVisibility(View.VISIBLE);
                tv_car_series_detail_stop.setTextColor(getResources().getColor(R.color.assist_title_text));
                v_car_series_detail_stop.setVisibility(View.INVISIBLE);
                break;
            // 停产车型
            case R.id.tv_car_series_detail_stop:
                tv_car_series_detail_stop.setTextColor(getResources().getColor(R.color.main_title));
                v_car_series_detail_stop.setVisibility(View.VISIBLE);
                tv_car_series_detail_being.setTextColor(getResources().getColor(R.color.assist_title_text));
                v_car_series_detail_being.setVisibility(View.INVISIBLE);
                break;
            // 图片
            case R.id.tv_car_series_detail_image_all:
                // The tag was set from the reply's image count in setParam; a count of "0" does
                // nothing.
                if (!tv_car_series_detail_image_all.getTag().equals("0")) {
                    // 相关图片
                    Intent intent1 = new Intent(getApplicationContext(), CarSeriesImageActivity.class);
                    // 传值
                    intent1.putExtra("ccid", hashMap.get("ccid").toString());
                    startActivity(intent1);
                    overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                }
                break;
            // 对比
            case R.id.rl_title_contrast:
                Intent intent2 = new Intent(getApplicationContext(), CarDetailContrastActivity.class);
                // Request code 0 is what onActivityResult checks to reload the contrast count.
                startActivityForResult(intent2, 0);
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;
        }
    }

    // 接收返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bundle;
        if (null != data) {
            bundle = data.getExtras();
            switch (requestCode) {
                case 0:
                    // 对比
                    contrastCache = ACache.get(this, GlobalVariable.CarSeriesContrast);
                    cHashMaps = (ArrayList<HashMap<String, Object>>) contrastCache.getAsObject("cHashMaps");
                    if (cHashMaps != null && cHashMaps.size() > 0) {
                        // An empty string clears the badge when the cached list is gone or empty.
                        tv_title.setContrastNumber(String.valueOf(cHashMaps.size()));
                    } else {
                        tv_title.setContrastNumber("");
                    }

                    // Redraws the model list after the contrast cache has been reread.
                    cslAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
