/*
 * Drives the dealer tab of the home screen: it fills a pull-down list of dealers from a paged HTTP
 * POST and keeps the first page of the default order in an ACache, so the list shows at once on
 * the next start. The constructor binds the views, shows cached rows or a loading overlay, and
 * sends the first request. Pull-to-refresh, a tab tap, an overlay tap and scrolling to the list's
 * end all lead back into httpGetDealer. The fields page, order, dealers, isData, isLoading and
 * requestId are shared by every path, and each reply checks requestId so only the latest request
 * changes the list.
 */
package com.fenterex.chelintong.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.DealerListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.LoadView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.DealerDetailActivity;
import com.fenterex.chelintong.pulldown.PullDownListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 首页经销商的界面
 */
public class HomeDealerActivity implements AbsListView.OnScrollListener, PullDownListView.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private View view;
    private Activity activity;
    /**
     * One toast is kept and cancelled before each new one, so repeated network messages replace
     * each other instead of queuing.
     */
    private Toast toast;
    /**经销商列表下方的加载视图*/
    private LoadView loadViews;
    /**
     * The footer row built by loadViews; it is added when a first page arrives and removed before
     * any reload from page 1, so the list never holds it twice.
     */
    private View loadView;
    private RelativeLayout rl_view_cursor;
    // 文字
    private TextView tv_dealer_rank_default;
    private TextView tv_dealer_rank_recommend;
    private TextView tv_dealer_rank_popularity;
    /**
     * Indexed by order - 1, so index 0 is the default tab, 1 recommend and 2 popularity; views
     * below uses the same indexing for the static underlines.
     */
    private TextView[] textViews;
    // 分隔线
    private View v_dealer_rank_default;
    private View v_dealer_rank_recommend;
    private View v_dealer_rank_popularity;
    // 加载界面
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    /**
     * The static underline under each tab, shown only for the chosen tab once the cursor animation
     * ends.
     */
    private View[] views;
    // 经销商列表
    private PullDownListView pdlv_dealer_list;
    // 经销商列表适配器
    private DealerListAdapter dlAdapter;

    /** 当前页面是否有数据*/
    private boolean isData = false;
    /** 列表数据*/
    private ArrayList<HashMap<String, Object>> dealers = new ArrayList<HashMap<String, Object>>();
    /** 偏移量*/
    private int offset = 0;
    /** 游标的宽*/
    private int bmpW;
    /** 当前索引*/
    private int currIndex = 0;
    /** 要请求的页*/
    private int page = 1;
    /** 经销商排序*/
    private int order = 1;
    private boolean isLoading = false;// 正在加载下一页，防止重复请求
    private int requestId = 0;// 最后一次请求的序号，更早请求的回复不再处理
    /** 缓存名称*/
    private String dealerCacheName = "dealerHashMaps";
    /**
     * Holds the first page of the default order between launches; it is written in onSuccess and
     * read once in the constructor.
     */
    private ACache dealerCache;

    /**
     * Needs the inflated tab layout and its host activity; it wires every listener before any
     * request, and the first load starts here.
     */
    public HomeDealerActivity(View vi, Activity act) {
        view = vi;
        activity = act;
        toast = new Toast(activity);
        loadViews = new LoadView();
        loadView = loadViews.InitView(activity);
        rl_view_cursor = (RelativeLayout) view.findViewById(R.id.rl_view_cursor);
        tv_dealer_rank_default = (TextView) view.findViewById(R.id.tv_dealer_rank_default);
        tv_dealer_rank_recommend = (TextView) view.findViewById(R.id.tv_dealer_rank_recommend);
        tv_dealer_rank_popularity = (TextView) view.findViewById(R.id.tv_dealer_rank_popularity);
        textViews = new TextView[]{tv_dealer_rank_default, tv_dealer_rank_recommend, tv_dealer_rank_popularity};
        v_dealer_rank_default = view.findViewById(R.id.v_dealer_rank_default);
        v_dealer_rank_recommend = view.findViewById(R.id.v_dealer_rank_recommend);
        v_dealer_rank_popularity = view.findViewById(R.id.v_dealer_rank_popularity);
        ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) view.findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);
        views = new View[]{v_dealer_rank_default, v_dealer_rank_recommend, v_dealer_rank_popularity};
        tv_dealer_rank_default.setOnClickListener(this);
        tv_dealer_rank_recommend.setOnClickListener(this);
        tv_dealer_rank_popularity.setOnClickListener(this);
        ll_unusual.setOnClickListener(this);
        // Sizes the cursor before the first tab switch needs bmpW and offset.
        InitImageView();
        pdlv_dealer_list = (PullDownListView) view.findViewById(R.id.pdlv_dealer_list);
        // The adapter starts with the empty list; later data reaches it only through setData.
        dlAdapter = new DealerListAdapter(act, dealers);
        pdlv_dealer_list.setAdapter(dlAdapter);
        pdlv_dealer_list.setOnScrollListener(this);
        pdlv_dealer_list.setonRefreshListener(this);
        pdlv_dealer_list.setOnItemClickListener(this);

        // 从缓存中在取出数据
        dealerCache = ACache.get(activity, GlobalVariable.DealerList);
        // Replaces the field with whatever list was cached, which is only the first page of the
        // default order from an earlier success.
        dealers = (ArrayList<HashMap<String, Object>>) dealerCache.getAsObject(dealerCacheName);

        if (dealers != null && dealers.size() > 0) {
            dlAdapter.setData(dealers);
            dlAdapter.notifyDataSetChanged();
            // Cached rows are shown while the list also shows its refresh state, which the page-1
            // reply ends.
            pdlv_dealer_list.onRefreshIng();
            // 防止意外处理
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pdlv_dealer_list.isRefreshOver()) {
                        pdlv_dealer_list.onRefreshComplete();
                    }
                }
            }, 1000 * 10);
        } else {
            // 显示加载界面
            ll_unusual.setVisibility(View.VISIBLE);
            // The overlay is disabled while a request runs so a tap cannot start a second one. The
            // failure and no-network paths enable it again so a tap retries.
            ll_unusual.setEnabled(false);
            pb_unusual_bar.setVisibility(View.VISIBLE);
            iv_unusual_image.setVisibility(View.GONE);
            tv_unusual_text.setText("正在加载数据……");
        }

        // 检查网络连接
        ToolClass tool = new ToolClass();
        if (!tool.isNetworkConnected(act)) {
            toast.cancel();
            toast = Toast.makeText(act, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            // Re-enabled so a tap on the overlay can retry through onClick.
            ll_unusual.setEnabled(true);
            // 停止刷新
            if (pdlv_dealer_list.isRefreshOver()) {
                pdlv_dealer_list.onRefreshComplete();
            }

        } else {
            // The request is only sent when a connection exists; otherwise the overlay stays as a
            // retry button.
            httpGetDealer();
        }

    }

    /**
     * HTTP请求经销商内容
     */
    private void httpGetDealer() {

        // Every caller sets page and order before calling, so one request body serves a first
        // load, a refresh, a tab switch and paging.
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("order", order);
        params.setContentEncoding("UTF-8");
        // A reply to a request that a newer one (another tab, a refresh or a retry) replaced is
        // dropped, so it neither mixes its rows into the new list nor adds the footer again.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        // Replies arrive through the handler below; onFinish runs after either onSuccess or
        // onFailure.
        client.post(GlobalVariable.HttpUrlDealer + "caid", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                // Cleared even for a dropped reply, so paging is never locked by a request that a
                // newer one replaced.
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (id != requestId) {
                    return;
                }
                try {
                    // A page-1 reply starts a fresh list so the rows of an earlier order or an
                    // earlier refresh are not kept.
                    if (page == 1) {
                        dealers = new ArrayList<HashMap<String, Object>>();
                    }
                    // A body that is not a JSON array of objects throws here and lands in the
                    // catch below, which shows the network error.
                    ArrayList<HashMap<String, Object>> temp = JSON.parseObject(new String(bytes), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                    });
                    dealers.addAll(temp);
                    Log.i("JSON", temp.toString());
                    // An empty first page leaves the overlay up with the no-data text and stops
                    // paging.
                    if (temp.size() <= 0 && page == 1) {
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        tv_unusual_text.setText("没有数据");
                        isData = false;
                    } else if (temp.size() >= 0) {
                        // Reached for any non-empty reply and for an empty reply to a later page.
                        isData = true;
                        // 缓存到本地
                        if (page  == 1 && order == 1) {
                            dealerCache.put(dealerCacheName, temp);
                        }
                        if (page == 1) {
                            // The adapter is set again right after the footer is added, so the
                            // list is rebuilt with the footer below the rows.
                            pdlv_dealer_list.addFooterView(loadView);
                            pdlv_dealer_list.setAdapter(dlAdapter);
                            ll_unusual.setVisibility(View.GONE);
                            // 停止刷新
                            if (pdlv_dealer_list.isRefreshOver()) {
                                pdlv_dealer_list.onRefreshComplete();
                            }
                        }
                        // Fewer than 10 rows marks the last page; for example 10 rows on page 1
                        // raise page to 2, and a reply of 4 rows on page 2 takes this branch,
                        // shows the footer's loaded state and clears isData. An empty reply on a
                        // later page ends paging the same way.
                        if ((temp.size() < 10 && temp.size() > 0) || (temp.size() == 0 && page != 1)) {
                            loadViews.Loaded();
                            isData = false;
                            dlAdapter.setData(dealers);
                            dlAdapter.notifyDataSetChanged();
                        } else {
                            loadViews.PullUp();
                            dlAdapter.setData(dealers);
                            dlAdapter.notifyDataSetChanged();
                            // Only a full page moves on, so the next bottom scroll asks for the
                            // following page.
                            page++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shows the same error view as a failed request and enables the overlay so a
                    // tap retries.
                    tv_unusual_text.setText(GlobalVariable.NetworkError);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                    toast.show();
                    // 停止刷新
                    if (pdlv_dealer_list.isRefreshOver()) {
                        pdlv_dealer_list.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure of a replaced request is ignored, so it cannot cover rows from the
                // newer one with an error.
                if (id != requestId) {
                    return;
                }
                Log.e("http", "post-请求失败！");
                tv_unusual_text.setText(GlobalVariable.NetworkError);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
                toast.cancel();
                toast = Toast.makeText(activity, GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                toast.show();
                // 停止刷新
                if (pdlv_dealer_list.isRefreshOver()) {
                    pdlv_dealer_list.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onRefresh() {

        // 检查网络连接
        ToolClass tool = new ToolClass();
        // Offline, the refresh is ended at once and the current rows stay as they are.
        if (!tool.isNetworkConnected(activity)) {
            toast.cancel();
            toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            // 停止刷新
            if (pdlv_dealer_list.isRefreshOver()) {
                pdlv_dealer_list.onRefreshComplete();
            }
        } else {
            // Starts again from page 1; the footer is removed because the page-1 reply adds it
            // again.
            isData = true;
            page = 1;
            dealers = new ArrayList<HashMap<String, Object>>();
            pdlv_dealer_list.removeFooterView(loadView);
            httpGetDealer();
        }
        // 防止意外处理
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000 * 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (pdlv_dealer_list.isRefreshOver()) {
                    pdlv_dealer_list.onRefreshComplete();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * 设置文字按钮的点击状态
     */
    private void setTextStyle() {

        // 先把view全部隐藏
        for (View v : views) {
            v.setVisibility(View.INVISIBLE);
        }
        // 显示游标
        rl_view_cursor.setVisibility(View.VISIBLE);
        // Distance between two tab positions; with a 1080-pixel screen, bmpW is 360 and offset 0,
        // so one is 360.
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        // From the default tab (currIndex 0) to popularity (order 3) the cursor moves from 0 to
        // 720 pixels.
        Animation animation = new TranslateAnimation(currIndex * one, (order - 1) * one, 0, 0);
        currIndex = order - 1;
        // The cursor stays at its end position until the delayed task below hides it.
        animation.setFillAfter(true);
        animation.setDuration(300);
        rl_view_cursor.startAnimation(animation);
        for (TextView tv : textViews) {
            tv.setTextColor(activity.getResources().getColor(R.color.dealer_rank_text_normal));
        }
        textViews[order - 1].setTextColor(activity.getResources().getColor(R.color.dealer_rank_text_focused));

        // 防止动画未完成就改回去了
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                views[order - 1].setVisibility(View.VISIBLE);
                rl_view_cursor.setVisibility(View.INVISIBLE);
            }
        }, 300);

    }

    /**
     * 初始化游标
     */
    private void InitImageView() {

        rl_view_cursor = (RelativeLayout) view.findViewById(R.id.rl_view_cursor);
        ViewGroup.LayoutParams lp = rl_view_cursor.getLayoutParams();
        // 获取屏幕的宽度
        int screenW = (int) new ToolClass().getWindowWidthOrHeigh(activity, true);
        bmpW = screenW / 3;
        lp.width = screenW / 3;
        rl_view_cursor.setLayoutParams(lp);
        offset = (screenW / 3 - bmpW) / 2;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The list's positions run one ahead of dealers, so position 1 opens dealers.get(0).
        int index = position - 1;
        // An index equal to the size is the footer row after the last dealer, and it opens
        // nothing.
        if (dealers.size() != index) {
            if (dealers.size() > 0) {
                Intent intent = new Intent(activity, DealerDetailActivity.class);
                // The whole row map is passed to the detail screen.
                intent.putExtra("hashMap", dealers.get(index));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Only the three tab cases set it, so an overlay tap never runs the tab-switch code below.
        boolean isRank = false;
        switch (v.getId()) {
            case R.id.tv_dealer_rank_default:
                order = 1;
                isRank = true;
                break;
            case R.id.tv_dealer_rank_recommend:
                order = 2;
                isRank = true;
                break;
            case R.id.tv_dealer_rank_popularity:
                order = 3;
                isRank = true;
                break;
            case R.id.ll_unusual:
                // 检查网络连接
                ToolClass tool = new ToolClass();
                if (!tool.isNetworkConnected(activity)) {
                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    // 停止刷新
                    if (pdlv_dealer_list.isRefreshOver()) {
                        pdlv_dealer_list.onRefreshComplete();
                    }
                } else {
                    // A retry always restarts from page 1 and disables the overlay until this
                    // request ends.
                    page = 1;
                    dealers = new ArrayList<HashMap<String, Object>>();
                    pdlv_dealer_list.removeFooterView(loadView);
                    ll_unusual.setEnabled(false);
                    pb_unusual_bar.setVisibility(View.VISIBLE);
                    iv_unusual_image.setVisibility(View.GONE);
                    tv_unusual_text.setText("正在加载数据……");
                    httpGetDealer();
                }
                break;
            default:
                break;
        }
        if (isRank) {
            // The cursor and labels change even when offline, so the tab shows the new order at
            // once.
            setTextStyle();
            // 检查网络连接
            ToolClass tool = new ToolClass();
            if (!tool.isNetworkConnected(activity)) {
                toast.cancel();
                toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                // 停止刷新
                if (pdlv_dealer_list.isRefreshOver()) {
                    pdlv_dealer_list.onRefreshComplete();
                }
                // The next load starts the new order from page 1, and a reply still on its way
                // for the old order is dropped.
                page = 1;
                requestId++;
                pdlv_dealer_list.removeFooterView(loadView);
            } else {
                page = 1;
                dealers = new ArrayList<HashMap<String, Object>>();
                pdlv_dealer_list.removeFooterView(loadView);
                // Online, the overlay covers the old rows until the new order's first page
                // replaces them.
                ll_unusual.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(false);
                pb_unusual_bar.setVisibility(View.VISIBLE);
                iv_unusual_image.setVisibility(View.GONE);
                tv_unusual_text.setText("正在加载数据……");
                httpGetDealer();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        // Checked only when scrolling stops, so one fling asks for at most one page.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // 判断是否滚动到底部
            if(isData && !isLoading && absListView.getLastVisiblePosition() == absListView.getCount() - 1){
                // 检查网络连接
                ToolClass tool = new ToolClass();
                if (!tool.isNetworkConnected(activity)) {
                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Set before the request is sent, so another idle event during the request
                    // cannot start a duplicate.
                    isLoading = true;
                    loadViews.Loading();
                    httpGetDealer();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Pull-to-refresh is allowed only while the first row is at the top, so a pull further
        // down the list scrolls it instead.
        if (firstVisibleItem == 0) {
            pdlv_dealer_list.setIsRefreshable(true);
        } else {
            pdlv_dealer_list.setIsRefreshable(false);
        }
    }
}
