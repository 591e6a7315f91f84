/*
 * Shows the dealers for one car, identified by the ccid extra, as a paged list loaded by POST
 * requests to the distributor endpoint. onCreate wires the views and starts the first load.
 * httpGetDealer fetches one page, and its callbacks append rows to dealers, refresh the adapter,
 * and then either advance page or mark paging finished. Pull-to-refresh, taps on the status panel
 * and scrolling to the bottom all lead into httpGetDealer, and they share page, isData, isLoading
 * and requestNo to decide whether and what to fetch. The three sort tabs only move a highlight
 * cursor and recolor their labels; they start no request.
 */
package com.fenterex.chelintong.cardetail;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.fenterex.chelintong.adapter.CarDetailDealerAdapter;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.LoadView;
import com.fenterex.chelintong.custom.TitleView;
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
 * Acts as its own listener for refresh, clicks, scrolling and row taps, so all of these callbacks
 * read and write the same paging fields declared below.
 */
public class CarDetailDealerActivity extends Activity implements PullDownListView.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private PullDownListView pdlv_dealer_car_detail_list;//列表
    private TextView[] textViews;//排序文字
    private RelativeLayout rl_view_cursor;//光标高亮
    private CarDetailDealerAdapter cddAdapter; //适配器
    private TitleView tv_title;//标题
    /**
     * Controls the list footer; loadView is the footer view it returns, and it is switched between
     * the Loading, PullUp and Loaded states as pages arrive.
     */
    private LoadView loadViews;
    private View loadView;
    /**
     * Status panel that shows progress, an error text or "no data"; it is hidden once a first page
     * with rows arrives.
     */
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private Toast toast;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    /**
     * Width of the tab cursor, one third of the window width, set in InitImageView.
     */
    private int bmpW;
    private int offset = 0;// 动画图片偏移量
    /**
     * Index of the highlighted sort tab, 0 to 2; setTextStyle animates the cursor starting from
     * this position.
     */
    private int currIndex = 0;
    /**
     * Rows from all pages loaded since the last reset. Refresh and retry replace it with a new
     * list, and the success callback hands the current list to the adapter through setData.
     */
    private ArrayList<HashMap<String, Object>> dealers = new ArrayList<HashMap<String, Object>>();
    /**
     * Becomes false after the last page, or after a later page fails to parse; while false,
     * scroll-triggered loads stop until a refresh or retry.
     */
    private boolean isData = true;
    /**
     * Next page number to request; it starts at 1 and only grows after a page of 10 or more rows.
     */
    private int page = 1;
    private boolean isLoading = false;// 正在加载下一页，防止重复请求
    private int requestNo = 0;// 最近一次请求的序号，更早请求的回复不再处理
    private int order = 1;
    /**
     * Intent extras; aid, subject and ccid are read from it, and ccid is also sent with every
     * request.
     */
    private Bundle bundle;//参数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail_dealer);
        // An empty Toast so that the first toast.cancel() call has an object to act on; every
        // later message replaces it.
        toast = new Toast(this);
        bundle = getIntent().getExtras();
        loadViews=new LoadView();
        loadView=loadViews.InitView(this);
        tv_title = (TitleView) findViewById(R.id.tv_title);
        textViews = new TextView[]{(TextView) findViewById(R.id.tv_dealer_car_detail_default),
                (TextView) findViewById(R.id.tv_dealer_car_detail_recommend),
                (TextView) findViewById(R.id.tv_dealer_car_detail_popularity)};
        rl_view_cursor = (RelativeLayout) findViewById(R.id.rl_view_cursor);
        pdlv_dealer_car_detail_list = (PullDownListView) findViewById(R.id.pdlv_dealer_car_detail_list);
        ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);
        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("经销商", 0);
        for (TextView textView : textViews) {
            textView.setOnClickListener(this);
        }
        // The adapter starts with the same dealers list object and the three extras.
        cddAdapter=new CarDetailDealerAdapter(this,dealers,bundle.getString("aid"),bundle.getString("subject"),bundle.getString("ccid"));
        pdlv_dealer_car_detail_list.setAdapter(cddAdapter);
        pdlv_dealer_car_detail_list.setOnScrollListener(this);
        pdlv_dealer_car_detail_list.setonRefreshListener(this);
        pdlv_dealer_car_detail_list.setOnItemClickListener(this);
        // Sizes the cursor to one tab width before any tab can be tapped.
        InitImageView();
        ll_unusual.setVisibility(View.VISIBLE);
        ll_unusual.setOnClickListener(this);
        // Kept disabled while a load is running. The error and no-network paths enable it so that
        // a tap retries from page 1.
        ll_unusual.setEnabled(false);
        pb_unusual_bar.setVisibility(View.VISIBLE);
        iv_unusual_image.setVisibility(View.GONE);
        tv_unusual_text.setText("正在加载数据……");
        // Without a network, the panel switches straight to its error state with retry enabled,
        // and no request is made.
        if (!new ToolClass().isNetworkConnected(this)) {
            toast.cancel();
            toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            ll_unusual.setEnabled(true);
            // onRefreshComplete is called only when isRefreshOver() reports true; the same guard
            // is used wherever the refresh state is ended.
            if (pdlv_dealer_car_detail_list.isRefreshOver()) {
                pdlv_dealer_car_detail_list.onRefreshComplete();
            }
        }else {
            httpGetDealer();
        }
    }
    /**
     * Posts ccid and the current page. The callback appends results to dealers and only advances
     * page after a full page. Replies to requests older than the latest one are ignored.
     */
    private void httpGetDealer(){
        RequestParams params = new RequestParams();
        params.put("ccid", bundle.getString("ccid"));
        // Page numbers are 1-based; page 1 drives the first-load and empty-state handling in the
        // callback.
        params.put("page", page);
        params.setContentEncoding("UTF-8");
        final int thisRequest = ++requestNo;// 刷新或重试后，之前请求的回复作废
        AsyncHttpClient client=new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlCar+"distributor", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (thisRequest != requestNo) {
                    return;// 旧请求的回复
                }
                isLoading = false;
                try {
                    // Any parse failure, including a body that is not a JSON array of objects,
                    // goes to the catch block below.
                    ArrayList<HashMap<String, Object>> pageDealers = JSON.parseObject(new String(bytes),
                            new TypeReference<ArrayList<HashMap<String, Object>>>() {
                            });
                    // Rows are appended before the checks, and the decisions below rely only on
                    // the size of this page.
                    dealers.addAll(pageDealers);

                    Log.i("JSON", pageDealers.toString());
                    // An empty first page empties the list, shows "no data" and stops paging for
                    // good, until a refresh or retry sets isData back.
                    if(pageDealers.size()<=0&&page==1){
                        cddAdapter.setData(dealers);
                        cddAdapter.notifyDataSetChanged();
                        ll_unusual.setVisibility(View.VISIBLE);
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        tv_unusual_text.setText("没有数据");
                        isData=false;
                    }else if(pageDealers.size()>=0){
                        // On the first page, the footer is added and the adapter is set again, the
                        // panel is hidden, and any pull-to-refresh state is ended.
                        if(page==1) {
                            pdlv_dealer_car_detail_list.addFooterView(loadView);
                            pdlv_dealer_car_detail_list.setAdapter(cddAdapter);
                            ll_unusual.setVisibility(View.GONE);
                            if (pdlv_dealer_car_detail_list.isRefreshOver()) {
                                pdlv_dealer_car_detail_list.onRefreshComplete();
                            }
                        }
                        // Paging stops on a short page, or on an empty page after the first. For
                        // example, a 10-row page 1 moves page to 2, and a 4-row page 2 then shows
                        // the Loaded footer and sets isData to false, leaving page at 2.
                        if((pageDealers.size()<10&&pageDealers.size()>0)||(pageDealers.size()==0&&page!=1)){
                            loadViews.Loaded();
                            isData=false;
                            cddAdapter.setData(dealers);
                            cddAdapter.notifyDataSetChanged();
                        }else{
                            // A page of 10 or more rows means more may follow, so the footer
                            // offers pull-up loading and the next request uses page+1.
                            loadViews.PullUp();
                            cddAdapter.setData(dealers);
                            cddAdapter.notifyDataSetChanged();
                            page++;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (page == 1) {
                        tv_unusual_text.setText(GlobalVariable.NetworkError);
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        ll_unusual.setEnabled(true);
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                        toast.show();
                        if (pdlv_dealer_car_detail_list.isRefreshOver()) {
                            pdlv_dealer_car_detail_list.onRefreshComplete();
                        }
                    } else {
                        loadViews.Loaded();
                        isData=false;
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (thisRequest != requestNo) {
                    return;// 旧请求的回复
                }
                isLoading = false;
                Log.e("http", "post-请求失败！");
                tv_unusual_text.setText(GlobalVariable.NetworkError);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                toast.show();
                if (pdlv_dealer_car_detail_list.isRefreshOver()) {
                    pdlv_dealer_car_detail_list.onRefreshComplete();
                }

            }
        });
    }
    @Override
    public void onRefresh() {
        if (!new ToolClass().isNetworkConnected(this)) {
            toast.cancel();
            toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            if (pdlv_dealer_car_detail_list.isRefreshOver()) {
                pdlv_dealer_car_detail_list.onRefreshComplete();
            }
        } else {
            isData = true;
            isLoading = false;
            page = 1;
            dealers = new ArrayList<HashMap<String, Object>>();
            pdlv_dealer_car_detail_list.removeFooterView(loadView);
            httpGetDealer();
        }
        // 10秒后确保刷新状态结束
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // 通知listview加载完毕
                if (pdlv_dealer_car_detail_list.isRefreshOver()) {
                    pdlv_dealer_car_detail_list.onRefreshComplete();
                }
            }
        }.execute(null, null, null);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }
    private void setTextStyle(int index) {
        // Moves the cursor from the old tab to the new one in steps of one tab width. For example,
        // with a window 1080 wide, bmpW is 360 and offset is 0, so going from tab 0 to tab 2
        // translates from 0 to 720.
        Animation animation = new TranslateAnimation((currIndex * ((bmpW + offset * 2))), ((bmpW + offset * 2) * index), 0, 0);
        // Updated only after the animation is built, because the start position uses the previous
        // index.
        currIndex = index;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        rl_view_cursor.startAnimation(animation);
        for (TextView textView : textViews) {
            textView.setTextColor(getResources().getColor(R.color.dealer_rank_text_normal));
        }
        textViews[index].setTextColor(getResources().getColor(R.color.dealer_rank_text_focused));
    }

    private void InitImageView() {
        rl_view_cursor = (RelativeLayout) findViewById(R.id.rl_view_cursor);
        ViewGroup.LayoutParams lp = rl_view_cursor.getLayoutParams();
        ToolClass toolClass = new ToolClass();
        // Passing true asks ToolClass for the window width, which is then split into three equal
        // tab slots.
        int w = (int) toolClass.getWindowWidthOrHeigh(this, true);
        bmpW = w / 3;
        lp.width = w / 3;
        rl_view_cursor.setLayoutParams(lp);
        // Because bmpW is set to w/3 just above, this works out to 0.
        offset = ((w / 3) - bmpW) / 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dealer_car_detail_default:
                setTextStyle(0);
                break;
            case R.id.tv_dealer_car_detail_recommend:
                setTextStyle(1);
                break;
            case R.id.tv_dealer_car_detail_popularity:
                setTextStyle(2);
                break;
            case R.id.ll_unusual:
                // Retry from the status panel: it resets to page 1 like a refresh, but also shows
                // the loading state and disables the panel until a callback enables it again.
                if (!new ToolClass().isNetworkConnected(this)) {
                    toast.cancel();
                    toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    if (pdlv_dealer_car_detail_list.isRefreshOver()) {
                        pdlv_dealer_car_detail_list.onRefreshComplete();
                    }
                } else {
                    isData = true;
                    isLoading = false;
                    page = 1;
                    dealers = new ArrayList<HashMap<String, Object>>();
                    pdlv_dealer_car_detail_list.removeFooterView(loadView);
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
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // The next page is fetched only when scrolling stops with the last row in view,
                // which counts the footer. isData stops the fetches after the last page, isLoading
                // while a page request is pending.
                if (isData && !isLoading && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!new ToolClass().isNetworkConnected(this)) {
                        toast.cancel();
                        toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // isLoading is set before the request, so another idle event at the bottom
                        // cannot start a second one. With no network, isLoading stays false and
                        // the next idle at the bottom tries again.
                        loadViews.Loading();
                        isLoading = true;
                        httpGetDealer();
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is allowed only while the first row is the first visible item, that is,
        // when the list is scrolled to the top.
        if (firstVisibleItem == 0) {
            pdlv_dealer_car_detail_list.setIsRefreshable(true);
        } else {
            pdlv_dealer_car_detail_list.setIsRefreshable(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows are offset by one from dealers, so position 1 opens dealers.get(0). With 3 dealers,
        // position 4 gives 4-1 == 3, which is skipped as the footer row after the last dealer.
        if (dealers.size() != (position - 1) && dealers.size() > 0) {
            Intent intent = new Intent(getApplicationContext(), DealerDetailActivity.class);
            // Passes the whole row map as a serializable extra named "hashMap".
            intent.putExtra("hashMap", dealers.get(position - 1));
            startActivity(intent);
            this.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
    }
}
