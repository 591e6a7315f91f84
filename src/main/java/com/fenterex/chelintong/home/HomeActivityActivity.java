/*
 * Loads and shows a list of activities for one home page: the constructor wires a pull-down list,
 * a hint layout and a disk cache, shows cached rows or a loading hint, then checks the network and
 * calls httpGetActivity. The same request is reached from pull-to-refresh (onRefresh) and from a
 * tap on the hint layout (onClick). On success the JSON reply replaces the shared activitys field,
 * is handed to the adapter and is written back to the cache; any failure turns the hint into an
 * error that can be tapped to retry. onScroll allows pulling down only while the first row is at
 * the top, and onItemClick opens the tapped row's url in WebViewActivity.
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
import com.fenterex.chelintong.adapter.ActivityListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.WebViewActivity;
import com.fenterex.chelintong.pulldown.PullDownListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Not an Activity itself: it drives widgets found in the given view and uses the given Activity as
 * its Context, so it lives only as long as that view.
 */
public class HomeActivityActivity implements PullDownListView.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener{

    private View view;
    private Activity activity;
    // 吐司
    private Toast toast;
    //网络异常提示
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    // 活动列表、列表控件、适配器
    private ArrayList<HashMap<String, Object>> activitys = new ArrayList<HashMap<String, Object>>();
    /**
     * The list has a header row at position 0, which is why onItemClick subtracts one from the
     * position it receives.
     */
    private PullDownListView pdlv_activity_list;
    private ActivityListAdapter alAdapter;
    //缓存
    private ACache activityCache;
    /**
     * The same key is read in the constructor and written after each successful request, so the
     * cache only ever holds the last list that parsed.
     */
    private String activityCacheName = "activityHashMaps";

    /**
     * 构造函数
     */
    public HomeActivityActivity(View view, Activity activity){

        this.view = view;
        this.activity = activity;
        //吐司
        this.toast = new Toast(activity);
        //网络异常提示信息
        ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) view.findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);
        //获取列表控件，并设置适配器
        this.pdlv_activity_list = (PullDownListView) view.findViewById(R.id.pdlv_activity_list);
        // The adapter starts with the empty list from the field initializer; because the field is
        // later replaced by whole new lists, every update passes the new list through setData.
        this.alAdapter = new ActivityListAdapter(activity,activitys);
        pdlv_activity_list.setAdapter(alAdapter);
        pdlv_activity_list.setOnScrollListener(this);           //滑动屏幕时是否可以刷新
        pdlv_activity_list.setonRefreshListener(this);          //刷新状态
        pdlv_activity_list.setOnItemClickListener(this);        //条目点击监听事件

        //缓存
        activityCache = ACache.get(activity,GlobalVariable.ActivityList);
        //从缓存中读取
        activitys = (ArrayList<HashMap<String, Object>>) activityCache.getAsObject(activityCacheName);

        //如果有缓存数据
        if(activitys!=null && activitys.size()>0){
            //适配器操作
            alAdapter.setData(activitys);               // 适配器添加数据
            alAdapter.notifyDataSetChanged();           // 适配器更新
            // With cached rows shown, the list enters its refresh state so the user sees that
            // newer data is being fetched behind them.
            pdlv_activity_list.onRefreshIng();          //进入刷新状态
            //在10秒后强制结束刷新状态
            final Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // The header is closed only when isRefreshOver() reports true, the same check
                    // used before every onRefreshComplete call in this class.
                    if (pdlv_activity_list.isRefreshOver()) {
                        pdlv_activity_list.onRefreshComplete();
                    }
                }
            };
            // 1000*10 ms is 10,000 ms: if no response has closed the refresh state by then, this
            // closes it.
            handler.postDelayed(run,1000*10);
        }else{
            //无缓存，并等待网络解析数据
            //显示提示布局
            ll_unusual.setVisibility(View.VISIBLE);
            // The listener is attached now, but the layout stays disabled, so taps do nothing
            // until a failure or a missing network enables it again.
            ll_unusual.setOnClickListener(this);
            //布局不可点击
            ll_unusual.setEnabled(false);
            //显示进度圈
            pb_unusual_bar.setVisibility(View.VISIBLE);
            //隐藏警告图片
            iv_unusual_image.setVisibility(View.GONE);
            //提示信息
            tv_unusual_text.setText("正在加载数据……");
        }

        //判断网络
        ToolClass tc = new ToolClass();
        // With no network the loading hint changes to a warning, and the layout is enabled so a
        // tap can retry.
        boolean connected = tc.isNetworkConnected(activity);
        if(!connected){ //没有网络
            // Cancelling the toast currently held makes the new message replace it rather than
            // queue behind it; the same pattern is used before every toast here.
            toast.cancel();
            toast = Toast.makeText(activity,GlobalVariable.NotNetwork,Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            //布局可点击
            ll_unusual.setEnabled(true);

            //如果正在刷新，则关闭刷新状态
            if (pdlv_activity_list.isRefreshOver()) {
                pdlv_activity_list.onRefreshComplete();
            }
        }else{
            //有网络解析数据
            httpGetActivity();
        }
    }

    /**
     * HTTP POST方法请求活动列表，并填充数据
     */
    private void httpGetActivity(){
        // The POST carries no form fields; the empty params only fix the encoding.
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlActivity, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoding, parsing, logging and the adapter update all sit inside the try, so a
                // null body or a null parse result (activitys.toString() then throws) is reported
                // as NetworkError instead of crashing.
                try{
                    //接收JSON并解析处理
                    String str = new String(responseBody);
                    //利用fastjson进行解析
                    activitys = JSON.parseObject(str, new TypeReference<ArrayList<HashMap<String, Object>>>(){});
                    Log.i("JSON", activitys.toString());
                    //适配器操作
                    alAdapter.setData(activitys);               // 适配器添加数据
                    alAdapter.notifyDataSetChanged();           // 适配器更新
                    //放入缓存中
                    activityCache.put(activityCacheName,activitys);
                    //隐藏提示布局
                    ll_unusual.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                    tv_unusual_text.setText(GlobalVariable.NetworkError);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    //布局可点击
                    ll_unusual.setEnabled(true);
                    //吐司提醒
                    toast.cancel();
                    toast = Toast.makeText(activity, GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                    toast.show();
                }
                //如果正在刷新，则关闭刷新状态
                if (pdlv_activity_list.isRefreshOver()) {
                    pdlv_activity_list.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // An HTTP error status or transport failure shows the same error state as a parse
                // failure, and the cache and rows already shown are left as they were.
                Log.e("http", "post-请求失败！");
                tv_unusual_text.setText(GlobalVariable.NetworkError);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                //布局可点击
                ll_unusual.setEnabled(true);
                //吐司提醒
                toast.cancel();
                toast = Toast.makeText(activity, GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                toast.show();
                //如果正在刷新，则关闭刷新状态
                if (pdlv_activity_list.isRefreshOver()) {
                    pdlv_activity_list.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 下拉刷新，监听实现
     */
    @Override
    public void onRefresh() {
        //判断网络
        ToolClass tc = new ToolClass();
        boolean connected = tc.isNetworkConnected(activity);
        // Without a network no request is made, and both the current list and the rows on screen
        // stay as they are.
        if(!connected){ //没有网络
            toast.cancel();
            toast = Toast.makeText(activity, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            //如果正在刷新，则关闭刷新状态
            if (pdlv_activity_list.isRefreshOver()) {
                pdlv_activity_list.onRefreshComplete();
            }
        }else{
            // 清空list，并向服务器请求新数据
            activitys = new ArrayList<HashMap<String, Object>>();
            // The field is emptied before the request, but the adapter keeps showing its old rows
            // until setData runs on success; until then onItemClick's bounds check finds an empty
            // list and ignores taps.
            httpGetActivity();
        }

        // 等待1秒后关闭刷新状态
        new AsyncTask<Void, Void, Void>() {
            // Runs next to the request rather than after it: the sleep happens off the UI thread,
            // and onPostExecute, back on the UI thread, closes the header about one second after
            // the pull, whether or not the reply has come.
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
                //如果正在刷新，则关闭刷新状态
                if (pdlv_activity_list.isRefreshOver()) {
                    pdlv_activity_list.onRefreshComplete();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * 条目点击事件，启动活动详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Example: a tap on the first data row gives pos 1 and index 0; a tap on the header gives
        // pos 0 and index -1, which the check below rejects.
        int position = pos - 1;     //减去头部后的条目位置
        if (activitys!=null && position >= 0 && position < activitys.size()) {
            //传递点击条目的内容，跳转
            Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
            intent.putExtra("title", activitys.get(position).get("title").toString());
            intent.putExtra("url", activitys.get(position).get("url").toString());
            activity.startActivity(intent);
            // The two animations slide the detail screen in from the right.
            activity.overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 监听列表滑动
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        /**
         * 如果第一个显示的item是0，
         * 则把头部刷新控件的状态改为true，即允许刷新，否则不允许刷新
         */
        if (firstVisibleItem == 0) {
            // Pulling down can start a refresh only while the first item (the header) is visible;
            // scrolling further down turns it off.
            pdlv_activity_list.setIsRefreshable(true);
        } else {
            pdlv_activity_list.setIsRefreshable(false);
        }
    }

    /**
     * 布局点击事件
     */
    @Override
    public void onClick(View v) {
        // The only listener set by this class is on ll_unusual, and it is enabled only after a
        // failure or a missing network.
        switch (v.getId()){
            case R.id.ll_unusual:
                //判断网络
                ToolClass tc = new ToolClass();
                boolean connected = tc.isNetworkConnected(activity);
                // Without a network the layout stays enabled and keeps its warning, so the user
                // can tap again later.
                if(!connected){ //没有网络
                    toast.cancel();
                    toast = Toast.makeText(activity,GlobalVariable.NotNetwork,Toast.LENGTH_SHORT);
                    toast.show();
                    //如果正在刷新，则关闭刷新状态
                    if (pdlv_activity_list.isRefreshOver()) {
                        pdlv_activity_list.onRefreshComplete();
                    }
                }else{
                    // 清空list，并向服务器请求新数据
                    activitys = new ArrayList<HashMap<String, Object>>();
                    //布局不可点击
                    ll_unusual.setEnabled(false);
                    //显示进度圈
                    pb_unusual_bar.setVisibility(View.VISIBLE);
                    //隐藏警告图片
                    iv_unusual_image.setVisibility(View.GONE);
                    //提示信息
                    tv_unusual_text.setText("正在加载数据……");
                    //开始解析网络数据
                    httpGetActivity();
                }
                break;
        }
    }
}
