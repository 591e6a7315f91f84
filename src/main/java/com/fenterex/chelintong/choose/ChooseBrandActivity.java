/*
 * Drives a brand list with a letter side index inside a view supplied by a host Activity, while
 * not being an Activity itself. The constructor first tries the brand lists held in ACache; if
 * both cached lists are non-empty it builds the list at once, otherwise it shows a loading panel
 * and fetches hot and all brands from the server. httpGetBrand puts the fetched brands after a
 * hot-brands header entry, sorts them, caches both lists and calls loadBrandList. loadBrandList
 * records where each index key first appears so touching a letter can jump the ListView there. On
 * failure the loading panel becomes a tap-to-retry control that repeats the fetch.
 */
package com.fenterex.chelintong.choose;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.ChooseBrandAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.Brand;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.MyLetterListView;
import com.fenterex.chelintong.custom.PingYinUtil;
import com.fenterex.chelintong.custom.ToolClass;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.Header;

public class ChooseBrandActivity implements View.OnClickListener {
    // 字母
    public static String[] alphaLetters = {
            "热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"
    };
    /**
     * Sized to allBrands; only positions where a new index key starts get a value, the rest stay
     * null.
     */
    private String[] sections;
    private MyLetterListView mllv_brand_letter_list;
    private ListView lv_brand_all_list;
    private ArrayList<Brand> allBrands = new ArrayList<>(), brandBrands=new ArrayList<>(), hotBrands=new ArrayList<>();
    /**
     * Maps each index key to the first position in allBrands that carries it; letters with no
     * brands get no entry.
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<>();
    private PingYinUtil pyu = new PingYinUtil();
    /**
     * Static, so each construction overwrites it with the host Activity's window density from
     * ToolClass.
     */
    public static float dip;
    private View view;
    private Activity activity;
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    private ACache brandCache;
    /**
     * Cache keys for the hot list and the full sorted list.
     */
    private String hotCacheName="hotHashMaps",brandCacheName="brandHashMaps";
    private Toast toast;

    public ChooseBrandActivity(View v, Activity activity) {
        this.view = v;
        this.activity = activity;
        dip = new ToolClass().getWindowDensityOrDpi(activity, true);
        // An empty Toast so the first toast.cancel() call has an object to act on.
        toast = new Toast(activity);

        //加载中的数据
        ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) view.findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);

        //设置字母导航
        mllv_brand_letter_list = (MyLetterListView) view.findViewById(R.id.mllv_brand_letter_list);
        mllv_brand_letter_list.setOnTouchingLetterChangedListener(
                new LetterListViewListener());

        brandCache=ACache.get(activity, GlobalVariable.ChooseBrand);
        // getAsObject gives null when nothing is cached under the key, which the check below
        // treats like an empty list.
        hotBrands=(ArrayList<Brand>) brandCache.getAsObject(hotCacheName);
        allBrands=(ArrayList<Brand>) brandCache.getAsObject(brandCacheName);
        // Both cached lists must be non-empty to skip the network; if either is missing both are
        // fetched again.
        if(hotBrands!=null&&hotBrands.size()>0&&allBrands!=null&&allBrands.size()>0){
            loadBrandList();
        }else{
            ll_unusual.setVisibility(View.VISIBLE);
            ll_unusual.setOnClickListener(this);
            //设置未加载时不能点击
            ll_unusual.setEnabled(false);
            pb_unusual_bar.setVisibility(View.VISIBLE);
            iv_unusual_image.setVisibility(View.GONE);
            tv_unusual_text.setText("正在加载数据……");

            // When offline no request is made and the panel switches straight to its retry state.
            if (!(new ToolClass().isNetworkConnected(activity))) {
                toast.cancel();
                toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                tv_unusual_text.setText(GlobalVariable.NotNetwork);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
            }else{
                // Fresh lists begin with a header entry whose letter "0" is meant to sort it ahead
                // of the lettered brands.
                hotBrands = new ArrayList<>();
                allBrands = new ArrayList<>();
                Brand hots = new Brand();
                hots.setTitle("热门品牌");
                //热门标签字母值为0，排在前面
                hots.setLetter(String.valueOf(0));
                allBrands.add(hots);
                httpGetBrand();
            }
        }
    }

    private void httpGetBrand() {
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");//防止中文乱码
        AsyncHttpClient client = new AsyncHttpClient();
        // Posts to HttpUrlFind plus "getppallaz" with no parameters.
        client.post(GlobalVariable.HttpUrlFind + "getppallaz", params, new AsyncHttpResponseHandler() {
            // 当服务器返回正确信息，调用这个函数
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    //获取品牌集合
                    brandBrands = JSON.parseObject(jsonObject.getString("all"), new TypeReference<ArrayList<Brand>>() {
                    });
                    hotBrands = JSON.parseObject(jsonObject.getString("hot"), new TypeReference<ArrayList<Brand>>() {
                    });
                    // allBrands already holds the header, so the fetched brands are appended after
                    // it and Collections.sort then orders everything by Brand's own compareTo.
                    allBrands.addAll(brandBrands);
                    Collections.sort(allBrands);
                    Log.i("JSON", allBrands.toString());
                    //将数据缓存起来
                    brandCache.put(hotCacheName, hotBrands);
                    brandCache.put(brandCacheName,allBrands);

                    loadBrandList();
                } catch (Exception e) {
                    // A parse or cache error is shown the same way as a network failure, so the
                    // user can tap to retry.
                    e.printStackTrace();
                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 请求失败
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                tv_unusual_text.setText(GlobalVariable.NotNetwork);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
            }
        });
    }

    private void loadBrandList() {
        // Example: if getAlpha gives keys X, A, A, B for four entries, alphaIndexer gets X→0, A→1,
        // B→3 and sections[2] stays null.
        sections = new String[allBrands.size()];
        for (int j = 0; j < allBrands.size(); j++) {
            String currentStr = pyu.getAlpha(allBrands.get(j).getLetter());
            // The first entry is compared against a single space, so position 0 starts a group
            // unless its key is a space.
            String previewStr = (j - 1) >= 0 ? pyu.getAlpha(allBrands.get(j - 1).getLetter()) : " ";
            if (!previewStr.equals(currentStr)) {
                String name = pyu.getAlpha(allBrands.get(j).getLetter());
                alphaIndexer.put(name, j);
                sections[j] = name;
            }
        }
        lv_brand_all_list = (ListView) view.findViewById(R.id.lv_brand_all_list);
        // The adapter gets both lists, the sorted full list for the rows and the hot list beside
        // it.
        ChooseBrandAdapter csAdapter = new ChooseBrandAdapter(activity, allBrands,hotBrands);
        lv_brand_all_list.setAdapter(csAdapter);

        // The letter bar appears only once data is loaded, and the loading panel is hidden.
        mllv_brand_letter_list.setVisibility(View.VISIBLE);
        ll_unusual.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry resets the panel to its loading state and repeats the constructor's fetch
            // path.
            case R.id.ll_unusual:
                ll_unusual.setEnabled(false);
                pb_unusual_bar.setVisibility(View.VISIBLE);
                iv_unusual_image.setVisibility(View.GONE);
                tv_unusual_text.setText("正在加载数据……");
                if (!(new ToolClass().isNetworkConnected(activity))) {
                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                }else{
                    hotBrands = new ArrayList<>();
                    allBrands = new ArrayList<>();
                    Brand hots = new Brand();
                    hots.setTitle("热门品牌");
                    //热门标签字母值为0，排在前面
                    hots.setLetter(String.valueOf(0));
                    allBrands.add(hots);
                    httpGetBrand();
                }
                break;
        }
    }

    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no brands have no entry, so touching them does nothing.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                lv_brand_all_list.setSelection(position);
                toast.cancel();
                toast = Toast.makeText(activity, s, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The toast is cancelled after 500 ms; the Runnable reads the toast field when it
                // runs, so it cancels whichever toast is current by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 500L);
            }
        }
    }
}
