/*
 * Shows a paged list of new-car articles inside a view owned by a host Activity. The constructor
 * binds the list, its listeners and a status panel, fills the list from ACache if a cached first
 * page exists, and then requests page 1 over HTTP if the network is up. httpGetNewCar posts caid
 * and page, parses the JSON array into maps, appends them to articles, updates the adapter and
 * footer, and advances page. page, isData, isLoading and articles are shared: pull-down refresh
 * and a tap on the status panel reset them to page 1, and scrolling to the bottom requests the
 * next page.
 */
package com.fenterex.chelintong.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.NewsListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.LoadView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.NewsDetailActivity;
import com.fenterex.chelintong.pulldown.PullDownListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 首页：新车资讯
 */
public class HomeNewCarActivity implements
        PullDownListView.OnRefreshListener,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,
        View.OnClickListener {

    // 数据相关
    private boolean isData = false;
    /**
     * Rows shown in the list, one map per parsed JSON object; a new list is assigned whenever page
     * 1 is requested.
     */
    private ArrayList<HashMap<String, Object>> articles = new ArrayList<>();
    /**
     * Next page number to request; it starts at 1 and increases only after a full page arrives.
     */
    private int page = 1;
    private boolean isLoading = false;// 正在加载下一页，防止重复请求

    // 缓存相关
    private String newCarCacheName = "newCarHashMaps";

    // 初始化 相关
    private Activity activity;
    /**
     * The last toast shown; each message cancels it before making a new one, so messages don't
     * pile up.
     */
    private Toast toast;
    /**
     * Owns the footer view loadView. Loading is called when a next-page request starts, PullUp
     * after a full page, and Loaded after the last page.
     */
    private LoadView loadViews;
    private View view, loadView;

    // 布局 相关
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    /**
     * Status panel shown when the list has nothing to show; it is only tappable once enabled after
     * a failure or missing network, and a tap retries from page 1.
     */
    private LinearLayout ll_unusual;
    private PullDownListView pdlv_new_car_list;
    private NewsListAdapter nlAdapter; // 适配器
    /**
     * Cache opened under GlobalVariable.NewCarList; it holds only the first page, under the key
     * newCarCacheName.
     */
    private ACache newCarCache;

    /**
     * The given view must contain every id looked up below.
     */
    public HomeNewCarActivity(View view, Activity activity) {
        this.view = view;
        this.activity = activity;

        // A placeholder toast so the first toast.cancel() call has an object to act on.
        toast = new Toast(activity);
        loadViews = new LoadView();
        loadView = loadViews.InitView(activity);

         /* 控件 */
        ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) view.findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);
        pdlv_new_car_list = (PullDownListView) view.findViewById(R.id.pdlv_new_car_list);

        nlAdapter = new NewsListAdapter(activity, articles);
        //绑定适配器
        pdlv_new_car_list.setAdapter(nlAdapter);
        pdlv_new_car_list.setOnScrollListener(this);// 滑动监听
        pdlv_new_car_list.setonRefreshListener(this);// 下拉、上拉刷新监听
        pdlv_new_car_list.setOnItemClickListener(this);

        //获取缓存
        newCarCache = ACache.get(activity, GlobalVariable.NewCarList);
        // The cached value replaces articles and is null when nothing was cached; the null case
        // falls into the else branch, which shows the loading panel.
        articles = (ArrayList<HashMap<String, Object>>) newCarCache.getAsObject(newCarCacheName);

        if (articles != null && articles.size() > 0) {
            nlAdapter.setData(articles);
            nlAdapter.notifyDataSetChanged();

            // 开启下拉刷新
            pdlv_new_car_list.onRefreshIng();
            // With cached rows, the refresh header is shown while the network request runs, and
            // this timer ends it after 10 000 ms if isRefreshOver() still reports true.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (pdlv_new_car_list.isRefreshOver()) {
                                pdlv_new_car_list.onRefreshComplete();
                            }
                        }
                    }, 1000 * 10);

        } else {
            ll_unusual.setVisibility(View.VISIBLE);
            ll_unusual.setOnClickListener(this);
            // The panel is shown but disabled, so taps do nothing until a failure or no-network
            // state enables it.
            ll_unusual.setEnabled(false);

            pb_unusual_bar.setVisibility(View.VISIBLE);
            iv_unusual_image.setVisibility(View.GONE);
            tv_unusual_text.setText("正在加载数据……");
        }

        // 判断网络连接是否有效
        if (!(new ToolClass().isNetworkConnected(activity))) {
            // Without a network, a toast appears and the panel switches from spinner to image and
            // message and becomes tappable for a retry.
            toast.cancel();
            toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();

            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            ll_unusual.setEnabled(true);

            // 下拉刷新数据
            if (pdlv_new_car_list.isRefreshOver()) {
                pdlv_new_car_list.onRefreshComplete();
            }
        } else {
            // 从网络获取数据
            httpGetNewCar();
        }
    }

    // 获取新车  的网络数据
    private void httpGetNewCar() {
        // 设置提交的数据
        RequestParams params = new RequestParams();
        // The category id is element 5 of HomeListId, and "caid" is appended to the base URL.
        params.put("caid", GlobalVariable.HomeListId[5]);
        params.put("page", page); // 页数
        params.setContentEncoding("UTF-8");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlInfo + "caid", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // Page 1 starts a new list, so a refresh replaces the old rows instead of
                    // appending to them.
                    if (page == 1) {
                        articles = new ArrayList<>();
                    }

                    // 解析 JSON
                    ArrayList<HashMap<String, Object>> hashMaps = JSON.parseObject(
                            new String(bytes),
                            new TypeReference<ArrayList<HashMap<String, Object>>>() {
                            });
                    articles.addAll(hashMaps);
                    Log.i("JSON", hashMaps.toString());

                    // 判断是否有数据
                    if (hashMaps.size() <= 0 && page == 1) {
                        // 无数据
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        // An empty first page shows "没有数据" and leaves isData false, so scrolling
                        // never asks for page 2.
                        tv_unusual_text.setText("没有数据");
                        isData = false;
                    } else {

                        isData = true;
                        // 有数据
                        if (page == 1) {
                            // 添加 FooterView
                            pdlv_new_car_list.addFooterView(loadView);

                            ll_unusual.setVisibility(View.GONE);
                            // 下拉刷新数据
                            if (pdlv_new_car_list.isRefreshOver()) {
                                pdlv_new_car_list.onRefreshComplete();
                            }

                            // 保存到缓存
                            newCarCache.put(newCarCacheName, hashMaps);
                        }

                        // A page with fewer than 10 items, or an empty later page, counts as the
                        // last page. The footer switches to its loaded state, and clearing isData
                        // stops scroll loading. For example, 10 items moves on to the next page,
                        // while 7 or 0 items stops paging.
                        if ((hashMaps.size() < 10 && hashMaps.size() > 0) ||
                                (hashMaps.size() == 0 && page != 1)) {
                            loadViews.Loaded();
                            isData = false;

                            nlAdapter.setData(articles);
                            nlAdapter.notifyDataSetChanged();
                        } else {
                            loadViews.PullUp();
                            nlAdapter.setData(articles);
                            nlAdapter.notifyDataSetChanged();
                            // For example, after page 1 returns 10 rows, page becomes 2 and the
                            // next scroll to the bottom requests page 2.
                            page++; // 页数+1
                        }
                    }
                } catch (Exception e) {
                    // Parse or UI errors in the response get the same panel, toast and header
                    // handling as an HTTP failure.
                    e.printStackTrace();

                    tv_unusual_text.setText(GlobalVariable.NetworkError);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);

                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                    toast.show();

                    // 下拉刷新数据
                    if (pdlv_new_car_list.isRefreshOver()) {
                        pdlv_new_car_list.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The failure panel is enabled so a tap on it retries from page 1.
                Log.e("http", "post-请求失败！");

                tv_unusual_text.setText(GlobalVariable.NetworkError);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);

                toast.cancel();
                toast = Toast.makeText(activity, GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                toast.show();

                // 下拉刷新数据
                if (pdlv_new_car_list.isRefreshOver()) {
                    pdlv_new_car_list.onRefreshComplete();
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, clearing isLoading so the next scroll to
                // the bottom may request again.
                isLoading = false;
            }
        });
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // 判断网络连接是否有效
        if (!(new ToolClass().isNetworkConnected(activity))) {
            toast.cancel();
            toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();

            // 下拉刷新数据
            if (pdlv_new_car_list.isRefreshOver()) {
                pdlv_new_car_list.onRefreshComplete();
            }
        } else {
            // Reset paging so onSuccess starts a new list from page 1; isData is set true so
            // scroll loading works again after a last page.
            isData = true;
            page = 1;
            articles = new ArrayList<>();

            // 移除 FooterView
            pdlv_new_car_list.removeFooterView(loadView);

            // 从网络获取数据
            httpGetNewCar();
        }

        // 一秒后结束下拉刷新
        new AsyncTask<Void, Void, Void>() {
            // Whether or not a request was made, the refresh header is ended about one second
            // later: the sleep runs off the UI thread and onPostExecute runs on it.
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (pdlv_new_car_list.isRefreshOver()) {
                    pdlv_new_car_list.onRefreshComplete();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * 点击的位置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted by one, so position 1 maps to articles[0]. The size check skips
        // the footer: with 10 articles the footer sits at position 11, index 10 equals the size,
        // and no detail screen opens.
        int index = position - 1;
        if (articles.size() != index && articles.size() > 0) {
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("isVideo", false);
            // The detail screen receives aid as a string and the whole row map as an extra.
            intent.putExtra("aid", articles.get(index).get("aid").toString());
            intent.putExtra("hashMap", articles.get(index));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
    }

    /**
     * PullDownListView的滚动状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底部时自动加载
        if (scrollState == SCROLL_STATE_IDLE && isData && !isLoading) {

            // Loading starts only when the last row, the footer, is visible and scrolling has
            // stopped. isData must also be true, so no requests are made once the last page has
            // arrived, and no page request may still be pending.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                // 判断网络连接是否有效
                if (!(new ToolClass().isNetworkConnected(activity))) {
                    // Without a network only a toast appears; isLoading stays false, so the next
                    // idle scroll at the bottom tries again.
                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    loadViews.Loading();
                    // isLoading is set before the request and cleared in onFinish, so only one
                    // next-page request is pending at a time.
                    isLoading = true;
                    // 从网络获取数据
                    httpGetNewCar();
                }
            }
        }
    }

    /**
     * PullDownListView的滚动
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 下拉刷新
        if (firstVisibleItem == 0) {
            // Pull-down refresh is allowed only while the first row is visible, so a downward drag
            // in the middle of the list scrolls instead.
            pdlv_new_car_list.setIsRefreshable(true);
        } else {
            pdlv_new_car_list.setIsRefreshable(false);
        }
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        // Only the status panel is handled. A tap resets paging as onRefresh does and disables the
        // panel while the request runs.
        switch (v.getId()) {
            case R.id.ll_unusual:
                // 判断网络连接是否有效
                if (!(new ToolClass().isNetworkConnected(activity))) {
                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();

                    // 下拉刷新数据
                    if (pdlv_new_car_list.isRefreshOver()) {
                        pdlv_new_car_list.onRefreshComplete();
                    }
                } else {
                    isData = true;
                    page = 1;
                    articles = new ArrayList<>();

                    // 移除 FooterView
                    pdlv_new_car_list.removeFooterView(loadView);

                    // The panel goes back to its loading look and stays disabled until onSuccess
                    // hides it or a failure enables it again.
                    ll_unusual.setEnabled(false);
                    pb_unusual_bar.setVisibility(View.VISIBLE);
                    iv_unusual_image.setVisibility(View.GONE);
                    tv_unusual_text.setText("正在加载数据……");

                    // 从网络获取数据
                    httpGetNewCar();
                    break;
                }
        }
    }
}
