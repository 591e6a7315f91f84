/*
 * Shows one dealer's details. onCreate reads the dealer map from the intent extras and shows a
 * loading overlay; if the device is online, it POSTs the dealer's "mid" to fetch its full record
 * and related car series. The response fills the texts, image and related-series list, then hides
 * the overlay. It also puts the dealer at the front of the "dealer" history cache unless it is
 * already there or the user has left. The title star swaps between two listeners and writes the
 * "dealer" favorites cache, whose in-memory list is prepared in onCreate. Failures turn the
 * overlay into a tap-to-retry button.
 */
package com.fenterex.chelintong.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.fenterex.chelintong.adapter.DealerDetailListAdapter;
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

public class DealerDetailActivity extends Activity implements TitleView.CollectNormalListener,View.OnClickListener,AdapterView.OnItemClickListener,TitleView.CollectFocusedListener,TitleView.BackListener{
    //基础UI类
    private TitleView tv_title;
    private ImageView iv_dealer_detail_image;
    private TextView tv_dealer_detail_name;
    private TextView tv_dealer_detail_type;
    private TextView tv_dealer_detail_scope;
    private TextView tv_dealer_detail_brand;
    private TextView tv_dealer_detail_address;
    private TextView tv_dealer_detail_abstract;
    private ImageView iv_dealer_detail_arrows;
    private ListView lv_dealer_detail_list;
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    private TextView tv_not_detail_abstract;
    private LinearLayout ll_not_detail_car_series;
    //Cache类
    private ACache historyCache;
    private ArrayList<HashMap<String,Object>> historyHashMaps;
    private ACache collectCache;
    private ArrayList<HashMap<String,Object>> collectHashMaps;
    //基础变量类
    private Toast toast;
    private Bundle bundle;
    private DealerDetailListAdapter ddlAdapter;
    /**
     * Related car series from the last successful response. The adapter starts with this empty
     * list and onItemClick indexes into it, so it must stay the list the adapter shows.
     */
    private ArrayList<HashMap<String,Object>> relatedHashMaps = new ArrayList<>();
    /**
     * The dealer map from the extras. Its "mid" keys the request and the cache matching, and this
     * whole map is what gets stored in history and favorites.
     */
    private HashMap<String,Object> hashMap = new HashMap<>();
    /**
     * Cleared when the user leaves via back, so a response arriving afterwards does not add the
     * dealer to history.
     */
    private boolean isClose = true;
    /**
     * Cleared once the history already holds this dealer's "mid", which prevents a duplicate
     * entry.
     */
    private boolean isCache = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_detail);
        //基础变量类
        toast = new Toast(DealerDetailActivity.this);
        bundle = getIntent().getExtras();
        // Unchecked cast of the "hashMap" extra. It needs at least "company" and "mid", since the
        // title and the request read them directly.
        hashMap = (HashMap<String,Object>)bundle.get("hashMap");
        //基础UI类
        tv_title = (TitleView) findViewById(R.id.tv_title);
        iv_dealer_detail_image = (ImageView) findViewById(R.id.iv_dealer_detail_image);
        tv_dealer_detail_name = (TextView) findViewById(R.id.tv_dealer_detail_name);
        tv_dealer_detail_type = (TextView) findViewById(R.id.tv_dealer_detail_type);
        tv_dealer_detail_scope = (TextView) findViewById(R.id.tv_dealer_detail_scope);
        tv_dealer_detail_brand = (TextView) findViewById(R.id.tv_dealer_detail_brand);
        tv_dealer_detail_address = (TextView) findViewById(R.id.tv_dealer_detail_address);
        tv_dealer_detail_abstract = (TextView) findViewById(R.id.tv_dealer_detail_abstract);
        iv_dealer_detail_arrows = (ImageView) findViewById(R.id.iv_dealer_detail_arrows);
        lv_dealer_detail_list = (ListView) findViewById(R.id.lv_dealer_detail_list);
        ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView)findViewById(R.id.tv_unusual_text);
        tv_not_detail_abstract = (TextView) findViewById(R.id.tv_not_detail_abstract);
        ll_not_detail_car_series = (LinearLayout) findViewById(R.id.ll_not_detail_car_series);
        //////////////////////////////////////////////
        tv_title.setBackListener(this);
        tv_title.setTitleTextOrSize(hashMap.get("company").toString(),0f);
        iv_dealer_detail_arrows.setOnClickListener(this);
        // The overlay starts loading and disabled, so taps cannot start a second request until one
        // has failed.
        ll_unusual.setVisibility(View.VISIBLE);
        ll_unusual.setOnClickListener(this);
        ll_unusual.setEnabled(false);
        pb_unusual_bar.setVisibility(View.VISIBLE);
        iv_unusual_image.setVisibility(View.GONE);
        tv_unusual_text.setText("正在加载数据……");
        ddlAdapter = new DealerDetailListAdapter(DealerDetailActivity.this,relatedHashMaps);
        lv_dealer_detail_list.setAdapter(ddlAdapter);
        lv_dealer_detail_list.setOnItemClickListener(this);
        ToolClass toolClass = new ToolClass();
        // Called on the still-empty list here and again after the response fills it.
        toolClass.setListViewHeightBasedOnChildren(lv_dealer_detail_list);
        // Offline: the overlay switches to its error state and becomes clickable, so a tap reaches
        // the retry branch in onClick. The previous toast is cancelled first so messages do not
        // pile up.
        if (!toolClass.isNetworkConnected(DealerDetailActivity.this)){
            toast.cancel();
            toast = Toast.makeText(DealerDetailActivity.this, GlobalVariable.NotNetwork,Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            ll_unusual.setEnabled(true);
        }else {
            httpGetDealerDetail();
        }
        //历史与收藏Cache
        historyCache = ACache.get(getApplicationContext(), GlobalVariable.HistoryCache);
        collectCache = ACache.get(getApplicationContext(),GlobalVariable.CollectCache);
        // Both lists are read under the "dealer" key and are null when nothing has been stored
        // yet.
        historyHashMaps = (ArrayList<HashMap<String,Object>>) historyCache.getAsObject("dealer");
        collectHashMaps = (ArrayList<HashMap<String,Object>>) collectCache.getAsObject("dealer");
        boolean notCollected = true;
        // The star state is decided by "mid" alone: any cached favorite with the same "mid" sets
        // the focused listener.
        if (collectHashMaps != null && collectHashMaps.size() > 0){
            for (HashMap<String,Object> collectMap: collectHashMaps){
                if (collectMap.get("mid").equals(hashMap.get("mid"))) {
                    tv_title.setCollectFocusedListener(this);
                    notCollected = false;
                }
            }
        }else {
            collectHashMaps = new ArrayList<>();
        }
        // When the dealer is not yet a favorite, it is placed in front of the in-memory list
        // without saving. Tapping the star then only has to write the list. For example, favorites
        // [A, B] become [D, A, B] in memory, while the cache keeps [A, B] until the star is
        // tapped.
        if (notCollected) {
            tv_title.setCollectNormalListener(this);
            ArrayList<HashMap<String, Object>> collects = collectHashMaps;
            collectHashMaps = new ArrayList<>();
            collectHashMaps.add(hashMap);
            collectHashMaps.addAll(collects);
        }
    }

    /**
     * HTTP请求经销商详情
     */
    private void httpGetDealerDetail(){
        RequestParams paramsDeal = new RequestParams();
        paramsDeal.put("mid", hashMap.get("mid"));
        paramsDeal.setContentEncoding("UTF-8");
        AsyncHttpClient clientDeal = new AsyncHttpClient();
        // POSTs the dealer's "mid" to the "aid" endpoint under the dealer URL; the response is
        // read as JSON with a "main" object and a "relatedCars" array.
        clientDeal.post(GlobalVariable.HttpUrlDealer + "aid", paramsDeal, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String jsonString = new String(bytes);
                    JSONObject jsonObject = JSON.parseObject(jsonString);//解析jsonString为JSONObject
                    Log.i("JSON",jsonObject.toString());
                    // This local hashMap holds the server record and shadows the field. That is
                    // why the history code below names DealerDetailActivity.this.hashMap.
                    HashMap<String,Object> hashMap = JSON.parseObject(jsonObject.getString("main"),new TypeReference<HashMap<String,Object>>(){});
                    relatedHashMaps = JSON.parseObject(jsonObject.getString("relatedCars"),new TypeReference<ArrayList<HashMap<String,Object>>>(){});
                    // A key missing from "main" makes get return null and toString throw; the
                    // catch below then shows the error overlay instead of partial data.
                    String shopImgUrl = hashMap.get("photo").toString();
                    String dealerName = hashMap.get("company").toString();
                    String brand = hashMap.get("mainbrand").toString();
                    String address = hashMap.get("address").toString();
                    String abstractText = hashMap.get("cominfo").toString();
                    String typeText = hashMap.get("jiebei").toString();
                    String scopeText = hashMap.get("shouzt").toString();
                    tv_dealer_detail_name.setText(dealerName);
                    Glide.with(getApplicationContext())
                            .load(shopImgUrl)
                            .placeholder(R.mipmap.placeholder_dealer_detail)
                            .into(iv_dealer_detail_image);
                    // Empty brand and address get placeholder texts. An empty abstract shows the
                    // separate "no abstract" view instead, and an empty type or scope leaves that
                    // view as the layout set it.
                    if (brand.length() <= 0){
                        tv_dealer_detail_brand.setText("未知");
                    }else {
                        tv_dealer_detail_brand.setText(brand);
                    }
                    if (address.length() <= 0){
                        tv_dealer_detail_address.setText("暂无公司详细地址");
                    }else {
                        tv_dealer_detail_address.setText(address);
                    }
                    if (abstractText.length() <= 0){
                        tv_not_detail_abstract.setVisibility(View.VISIBLE);
                    }else {
                        tv_dealer_detail_abstract.setVisibility(View.VISIBLE);
                        tv_dealer_detail_abstract.setText(abstractText);
                    }
                    if (typeText.length() > 0) {
                        tv_dealer_detail_type.setText(typeText);
                        tv_dealer_detail_type.setVisibility(View.VISIBLE);
                    }
                    if (scopeText.length() > 0){
                        tv_dealer_detail_scope.setText(scopeText);
                        tv_dealer_detail_scope.setVisibility(View.VISIBLE);
                    }
                    // The adapter gets the same list the field now holds, keeping onItemClick's
                    // positions in step with the rows. A null or empty list shows the "no car
                    // series" view instead.
                    if (relatedHashMaps != null && relatedHashMaps.size() > 0) {
                        lv_dealer_detail_list.setVisibility(View.VISIBLE);
                        ddlAdapter.setData(relatedHashMaps);
                        ddlAdapter.notifyDataSetChanged();
                        ToolClass toolClass = new ToolClass();
                        toolClass.setListViewHeightBasedOnChildren(lv_dealer_detail_list);
                    }else {
                        ll_not_detail_car_series.setVisibility(View.VISIBLE);
                    }
                    // The overlay is hidden only after every field is bound, so a failure above
                    // leaves it visible for the catch to turn into an error.
                    ll_unusual.setVisibility(View.GONE);
                    // History is matched by "mid". Once an entry matches, isCache is never set
                    // back to true, so nothing is written for this screen.
                    if (historyHashMaps != null && historyHashMaps.size() > 0){
                        for (HashMap<String,Object>hashMap2 : historyHashMaps){
                            if (hashMap2.get("mid").equals(DealerDetailActivity.this.hashMap.get("mid"))){
                                isCache = false;
                            }
                        }
                    }else {
                        historyHashMaps = new ArrayList<>();
                    }
                    // A new dealer goes to the front and the list is saved, e.g. history [A, B]
                    // becomes [D, A, B]. The stored map is the one from the extras, not the server
                    // record.
                    if (isCache && isClose){
                        ArrayList<HashMap<String,Object>>hashMapArrayList = historyHashMaps;
                        historyHashMaps = new ArrayList<>();
                        historyHashMaps.add(DealerDetailActivity.this.hashMap);
                        historyHashMaps.addAll(hashMapArrayList);
                        historyCache.put("dealer",historyHashMaps);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or binding ends here and puts the overlay into
                    // its clickable error state, as a failed request does.
                    e.printStackTrace();
                    tv_unusual_text.setText(GlobalVariable.NetworkError);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                tv_unusual_text.setText(GlobalVariable.NetworkError);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Reached when the title's back icon click is routed here; clearing isClose stops a
            // late response from writing history.
            case R.id.iv_title_back:
                isClose = false;
                finish();
                overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
                break;
            case R.id.iv_dealer_detail_arrows:
                // Tag "0" means collapsed: expanding drops the ellipsis and single-line mode. Tag
                // "1" collapses back to seven lines with an end ellipsis. The tag must already
                // hold "0" or "1", as getTag() is dereferenced.
                if (iv_dealer_detail_arrows.getTag().equals("0")){
                    iv_dealer_detail_arrows.setTag("1");
                    tv_dealer_detail_abstract.setEllipsize(null);
                    tv_dealer_detail_abstract.setSingleLine(false);
                    iv_dealer_detail_arrows.setImageResource(R.mipmap.ic_arrows_up);
                }else if (iv_dealer_detail_arrows.getTag().equals("1")){
                    iv_dealer_detail_arrows.setTag("0");
                    tv_dealer_detail_abstract.setEllipsize(TextUtils.TruncateAt.END);
                    tv_dealer_detail_abstract.setLines(7);
                    iv_dealer_detail_arrows.setImageResource(R.mipmap.ic_arrows_down);
                }
                break;
            case R.id.ll_unusual:
                ToolClass toolClass = new ToolClass();
                // Retry repeats onCreate's network check. While offline the overlay stays enabled,
                // so it can be tapped again.
                if (!toolClass.isNetworkConnected(DealerDetailActivity.this)){
                    toast.cancel();
                    toast = Toast.makeText(DealerDetailActivity.this,GlobalVariable.NotNetwork,Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                }else {
                    ll_unusual.setEnabled(false);
                    pb_unusual_bar.setVisibility(View.VISIBLE);
                    iv_unusual_image.setVisibility(View.GONE);
                    tv_unusual_text.setText("正在加载数据……");
                    httpGetDealerDetail();
                }
                break;
            case R.id.iv_title_collect_normal:
                // Turns the star to focused. If the dealer was not a favorite on entry, the list
                // already starts with it, so only the write happens.
                tv_title.setCollectFocusedListener(this);
                // 取消收藏后再次收藏时重新加入
                if (!collectHashMaps.contains(hashMap)) {
                    collectHashMaps.add(0, hashMap);
                }
                collectCache.put("dealer",collectHashMaps);
                break;
            case R.id.iv_title_collect_focused:
                tv_title.setCollectNormalListener(this);
                // Every entry with this dealer's "mid" is removed, as the star state is decided by
                // "mid" alone and a cached entry may differ from the extras in its other fields.
                for (int i = collectHashMaps.size() - 1; i >= 0; i--) {
                    if (collectHashMaps.get(i).get("mid").equals(hashMap.get("mid"))) {
                        collectHashMaps.remove(i);
                    }
                }
                // The list is saved even when no entry matched, so after this tap the cache holds
                // the in-memory list.
                collectCache.put("dealer",collectHashMaps);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit as the title's back icon: isClose is cleared before finishing, and every key
        // returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            isClose = false;
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
        }
        return false;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the series detail with the tapped related-series map as its "hashMap" extra;
        // position indexes relatedHashMaps, which onSuccess keeps equal to the adapter data.
        Intent intent = new Intent(getApplicationContext(),CarSeriesDetailActivity.class);
        intent.putExtra("hashMap",relatedHashMaps.get(position));
        startActivity(intent);
        overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
    }
}
