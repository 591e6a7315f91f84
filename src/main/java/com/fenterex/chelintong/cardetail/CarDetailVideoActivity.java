/*
 * Shows a paged list of videos for the car whose ccid arrives in the launching intent's extras,
 * fetched by POST and parsed from JSON into maps held in videos, which vlAdapter displays.
 * onCreate, pull-down refresh and a tap on the status panel start from page 1, while scrolling to
 * the bottom fetches the next page; all of them go through httpGetVideo, whose callbacks update
 * page, isData, isLoading, the footer and the ll_unusual panel. requestNo tags each request so
 * only the latest reply changes that state. Tapping a row opens NewsDetailActivity in video mode
 * with that row's map.
 */
package com.fenterex.chelintong.cardetail;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.fenterex.chelintong.adapter.VideoListAdapter;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.LoadView;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.NewsDetailActivity;
import com.fenterex.chelintong.pulldown.PullDownListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class CarDetailVideoActivity extends Activity implements PullDownListView.OnRefreshListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener,View.OnClickListener {
    private PullDownListView pdlv_car_detail_video_list;
    private VideoListAdapter vlAdapter;
    /**
     * Rows behind the list. Refresh and retry replace this with a new list, so the adapter only
     * sees it again once a reply calls setData.
     */
    private ArrayList<HashMap<String, Object>> videos = new ArrayList<>();
    /**
     * loadViews builds loadView, the footer row whose Loading, PullUp and Loaded states show
     * paging progress; the footer is added after the first non-empty page.
     */
    private LoadView loadViews;
    private View loadView;
    /**
     * Status panel for loading, no-network, error and no-data states; it is enabled only after a
     * failure, when a tap reloads from page 1.
     */
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    /**
     * Each new message cancels the previous toast first so messages replace each other instead of
     * queuing.
     */
    private Toast toast;
    private Bundle bundle;
    /**
     * Turns false when the first page is empty or a later page is short, empty or unreadable;
     * scroll loading stays off until a refresh or retry sets it back.
     */
    private boolean isData = true;
    /**
     * Starts at 1 and is also reset to 1 by refresh and retry.
     */
    private int page = 1;
    private boolean isLoading = false;// 正在加载下一页，防止重复请求
    private int requestNo = 0;// 最近一次请求的序号，更早请求的回复不再处理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail_video);
        // A blank toast so the first toast.cancel() has an object to act on.
        toast = new Toast(this);
        // ccid is read from these extras on every request, not just the first.
        bundle = this.getIntent().getExtras();
        loadViews = new LoadView();
        loadView = loadViews.InitView(this);
        ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);
        pdlv_car_detail_video_list = (PullDownListView) findViewById(R.id.pdlv_car_detail_video_list);
        TitleView tv_title = (TitleView) findViewById(R.id.tv_title);
        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("视频", 0);
        vlAdapter = new VideoListAdapter(CarDetailVideoActivity.this, videos);
        pdlv_car_detail_video_list.setAdapter(vlAdapter);
        pdlv_car_detail_video_list.setOnScrollListener(this);
        pdlv_car_detail_video_list.setonRefreshListener(this);
        pdlv_car_detail_video_list.setOnItemClickListener(this);
        // The panel starts in its loading state and disabled, so taps do nothing until a failure
        // enables it.
        ll_unusual.setVisibility(View.VISIBLE);
        ll_unusual.setOnClickListener(this);
        ll_unusual.setEnabled(false);
        pb_unusual_bar.setVisibility(View.VISIBLE);
        iv_unusual_image.setVisibility(View.GONE);
        tv_unusual_text.setText("正在加载数据……");
        if (!new ToolClass().isNetworkConnected(this)) {
            toast.cancel();
            toast = Toast.makeText(this, GlobalVariable.NotNetwork,
                    Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            ll_unusual.setEnabled(true);
            // onRefreshComplete is only called when isRefreshOver reports true; the same guard is
            // used wherever loading ends.
            if (pdlv_car_detail_video_list.isRefreshOver()) {
                pdlv_car_detail_video_list.onRefreshComplete();
            }

        } else {
            httpGetVideo();
        }
    }

    /**
     * Posts ccid and the current page to the video endpoint and expects a JSON array of objects.
     * page advances only after a full page, so it names the next page to fetch. Replies to
     * requests older than the latest one are ignored.
     */
    private void httpGetVideo() {
        RequestParams params = new RequestParams();
        params.put("ccid", bundle.get("ccid"));
        params.put("page", page);
        params.setContentEncoding("UTF-8");
        final int thisRequest = ++requestNo;// 刷新或重试后，之前请求的回复作废
        AsyncHttpClient client = new AsyncHttpClient();
        // The callbacks read page, videos and the views when the reply arrives, not as they were
        // when the request was sent.
        client.post(GlobalVariable.HttpUrlCar + "video", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (thisRequest != requestNo) {
                    return;// 旧请求的回复
                }
                // Clearing isLoading here lets the next scroll to the end start another page.
                isLoading = false;
                try {
                    // Anything thrown while parsing the body or updating the list falls to the
                    // catch below.
                    ArrayList<HashMap<String, Object>> hashMaps = JSON.parseObject(new String(response)
                            , new TypeReference<ArrayList<HashMap<String, Object>>>() {
                    });
                    // Rows are appended before the size checks, so every branch below shows them.
                    videos.addAll(hashMaps);
                    Log.i("JSON", hashMaps.toString());
                    // An empty first page empties the list, shows "no data" and stops paging
                    // without adding the footer.
                    if (hashMaps.size() <= 0 && page == 1) {
                        vlAdapter.setData(videos);
                        vlAdapter.notifyDataSetChanged();
                        ll_unusual.setVisibility(View.VISIBLE);
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        tv_unusual_text.setText("没有数据");
                        isData = false;
                    } else if (hashMaps.size() >= 0) {
                        // First page with rows: add the footer and hide the panel. Refresh and
                        // retry remove the footer before refetching, so it is not added twice.
                        if (page == 1) {
                            pdlv_car_detail_video_list.addFooterView(loadView);
                            ll_unusual.setVisibility(View.GONE);
                            if (pdlv_car_detail_video_list.isRefreshOver()) {
                                pdlv_car_detail_video_list
                                        .onRefreshComplete();
                            }
                        }
                        // Ten rows means more may follow. Example: page 1 returns 10 rows, so the
                        // footer shows PullUp and page becomes 2; page 2 returns 4 rows, so the
                        // footer shows Loaded, isData turns false and page stays 2. An empty later
                        // page ends paging the same way.
                        if ((hashMaps.size() < 10 && hashMaps.size() > 0)
                                || (hashMaps.size() == 0 && page != 1)) {
                            loadViews.Loaded();
                            isData = false;
                            vlAdapter.setData(videos);
                            vlAdapter.notifyDataSetChanged();
                        } else {
                            loadViews.PullUp();
                            vlAdapter.setData(videos);
                            vlAdapter.notifyDataSetChanged();
                            page++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable first page shows the error panel and enables it for retry; an
                    // unreadable later page just ends paging and keeps the rows already shown.
                    if (page == 1) {
                        tv_unusual_text.setText(GlobalVariable.NetworkError);
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        ll_unusual.setEnabled(true);
                        toast.cancel();
                        toast = Toast.makeText(getApplicationContext(),
                                GlobalVariable.NetworkError,
                                Toast.LENGTH_SHORT);
                        toast.show();
                        if (pdlv_car_detail_video_list.isRefreshOver()) {
                            pdlv_car_detail_video_list
                                    .onRefreshComplete();
                        }
                    } else {
                        loadViews.Loaded();
                        isData = false;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                if (thisRequest != requestNo) {
                    return;// 旧请求的回复
                }
                isLoading = false;
                Log.e("http", "post-请求失败！");
                // Failures on any page set the panel's error text and make it tappable; page and
                // isData are left alone so the same page can be requested again.
                tv_unusual_text.setText(GlobalVariable.NetworkError);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(),
                        GlobalVariable.NetworkError,
                        Toast.LENGTH_SHORT);
                toast.show();
                if (pdlv_car_detail_video_list.isRefreshOver()) {
                    pdlv_car_detail_video_list
                            .onRefreshComplete();
                }
            }
        });
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        if (!new ToolClass().isNetworkConnected(this)) {
            toast.cancel();
            toast = Toast.makeText(this, GlobalVariable.NotNetwork,
                    Toast.LENGTH_SHORT);
            toast.show();
            if (pdlv_car_detail_video_list.isRefreshOver()) {
                pdlv_car_detail_video_list.onRefreshComplete();
            }
        } else {
            // Reset paging and swap in a fresh list; the old rows stay on screen until the reply
            // hands the new list to the adapter.
            isData = true;
            isLoading = false;
            page = 1;
            videos = new ArrayList<HashMap<String, Object>>();
            // Removed so the first-page reply can add the footer back in a single copy.
            pdlv_car_detail_video_list.removeFooterView(loadView);
            httpGetVideo();
        }

        // Runs whether or not the network check passed: after about one second it ends the refresh
        // animation, independent of whether the request has answered.
        new AsyncTask<Void, Void, Void>() {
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
                if (pdlv_car_detail_video_list.isRefreshOver()) {
                    pdlv_car_detail_video_list.onRefreshComplete();
                }
            }
        }
                .execute(null, null, null);
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Back closes the screen with the same slide animation pair used when opening a detail.
        if (KeyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left,
                    R.anim.animation_left_arrive_right);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list's pull-down header takes position 0
        position=position-1;
        // Worked example with 3 videos: rows 1 to 3 become indexes 0 to 2, and the footer at list
        // position 4 becomes 3, equal to videos.size(), so it is skipped.
        if (position >= 0 && videos.size()!=position&&videos.size()>0){
            Intent intent=new Intent(getApplicationContext(),NewsDetailActivity.class);
            intent.putExtra("isVideo",true);
            // Each row map must carry an aid value here, or toString throws.
            intent.putExtra("aid",videos.get(position).get("aid").toString());
            // The whole row map goes along as a serializable extra.
            intent.putExtra("hashMap", videos.get(position));
            startActivity(intent);
            overridePendingTransition(R.anim.animation_right_arrive_left,
                    R.anim.animation_left_arrive_right);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only when scrolling stops on the
        // last row (the footer once added), isData still allows more and no page request is
        // pending. A failed request leaves page and isData unchanged, so reaching the end again
        // retries the same page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isData && !isLoading && view.getLastVisiblePosition() == (view.getCount() - 1)){
            if (!new ToolClass().isNetworkConnected(this)) {
                toast.cancel();
                toast = Toast.makeText(this, GlobalVariable.NotNetwork,
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // Puts the footer into its loading state and marks a page in flight until one of
                // the callbacks clears isLoading.
                loadViews.Loading();
                isLoading = true;
                httpGetVideo();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Pull-down refresh is allowed only while the first row is at the top, so dragging
        // mid-list scrolls instead of refreshing.
        if (firstVisibleItem == 0) {
            pdlv_car_detail_video_list.setIsRefreshable(true);
        } else {
            pdlv_car_detail_video_list.setIsRefreshable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_unusual:
                // Without a network the panel stays enabled, so the user can tap again later.
                if (!new ToolClass().isNetworkConnected(this)) {
                    toast.cancel();
                    toast = Toast.makeText(this, GlobalVariable.NotNetwork,
                            Toast.LENGTH_SHORT);
                    toast.show();
                    if (pdlv_car_detail_video_list.isRefreshOver()) {
                        pdlv_car_detail_video_list.onRefreshComplete();
                    }
                } else {
                    // Same reset as onRefresh, plus returning the panel to its loading, untappable
                    // state until the reply arrives.
                    isData = true;
                    isLoading = false;
                    page = 1;
                    videos = new ArrayList<HashMap<String, Object>>();
                    pdlv_car_detail_video_list.removeFooterView(loadView);
                    ll_unusual.setEnabled(false);
                    pb_unusual_bar.setVisibility(View.VISIBLE);
                    iv_unusual_image.setVisibility(View.GONE);
                    tv_unusual_text.setText("正在加载数据……");
                    httpGetVideo();
                }
                break;
        }
    }
}
