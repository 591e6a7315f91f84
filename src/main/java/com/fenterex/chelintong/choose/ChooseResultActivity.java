/*
 * Shows car results for one of three request kinds chosen by the "type" extra and lets the user
 * open a result in CarSeriesDetailActivity. onCreate sets up the list and the loading overlay,
 * then sends the first request: type 0 posts a ccid1 lookup once, type 1 posts the four filter
 * choices from ChooseConditionActivity, and type 2 posts a keyword search. Types 1 and 2 page
 * through results: each success appends to resultHashMaps, and a scroll that stops at the footer
 * asks for the next page, with page, isData and isLoading shared between the scroll listener and
 * the response handlers. Failures show a message on the overlay and make it a retry button that
 * repeats the request for the current type.
 */
package com.fenterex.chelintong.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.ChooseResultFiltrateAdapter;
import com.fenterex.chelintong.adapter.ChooseResultItemAdapter;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.LoadView;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.CarSeriesDetailActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ChooseResultActivity extends Activity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,View.OnClickListener{
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;
    private ListView lv_choose_result_list;
    /**
     * Footer row made by LoadView for types 1 and 2; it is added to the list only once the first
     * page with rows arrives, and its state (Loading, PullUp, Loaded) is switched through
     * loadViews.
     */
    private View loadView;
    private ChooseResultItemAdapter criAdapter;
    private ChooseResultFiltrateAdapter crfAdapter;
    private LoadView loadViews;
    private Toast toast;
    private Bundle bundle;
    /**
     * Type 0 replaces this list with the parsed response; types 1 and 2 append every page to it,
     * and item clicks index into it, so its order must match the adapter's rows.
     */
    private ArrayList<HashMap<String,Object>> resultHashMaps=new ArrayList<HashMap<String, Object>>();
    /**
     * Stays true while more pages may exist; set false on an empty first page or on a page of
     * fewer than 10 rows, after which scrolling to the bottom sends nothing.
     */
    private boolean isData=true;
    private boolean isLoading = false;// 正在加载下一页，防止重复请求
    /**
     * Next page to ask for; it moves forward only after a page of 10 or more rows, so a failed
     * request is sent again with the same number.
     */
    private int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_result);

        // The extras must carry "type"; types 0, 1 and 2 also need "ccid1", "hashMap" and
        // "keyword" respectively.
        bundle=getIntent().getExtras();

        // An empty Toast is made first so that the first toast.cancel() before makeText has an
        // object to act on.
        toast =new Toast(this);

        TitleView tv_title=(TitleView)findViewById(R.id.tv_title);
        tv_title.showBack(this);  //加入显示返回箭头
        tv_title.setTitleTextOrSize("选车",0);

        ll_unusual=(LinearLayout)findViewById(R.id.ll_unusual);
        pb_unusual_bar=(ProgressBar)findViewById(R.id.pb_unusual_bar);
        iv_unusual_image=(ImageView)findViewById(R.id.iv_unusual_image);
        tv_unusual_text=(TextView)findViewById(R.id.tv_unusual_text);
        lv_choose_result_list=(ListView)findViewById(R.id.lv_choose_result_list);
        // The overlay covers the list while loading and can't be clicked. It only becomes
        // clickable again after a request fails or no network is found, and then acts as a retry
        // button.
        ll_unusual.setVisibility(View.VISIBLE);
        ll_unusual.setOnClickListener(this);
        ll_unusual.setEnabled(false);  //失效点击事件
        pb_unusual_bar.setVisibility(View.VISIBLE);
        iv_unusual_image.setVisibility(View.GONE);  //隐藏控件
        tv_unusual_text.setText("正在加载数据……");

        // The network is checked once here; if there is none, the overlay switches to the error
        // state and becomes clickable for a retry.
        boolean isNetwork=new ToolClass().isNetworkConnected(ChooseResultActivity.this);
        if(!isNetwork){
            toast.cancel();
            toast = Toast.makeText(ChooseResultActivity.this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
            toast.show();
            tv_unusual_text.setText(GlobalVariable.NotNetwork);
            pb_unusual_bar.setVisibility(View.GONE);
            iv_unusual_image.setVisibility(View.VISIBLE);
            ll_unusual.setEnabled(true);
        }
        // Only types 1 and 2 set up the footer, item clicks and scroll paging. Type 0 shows one
        // response and nothing more. The list is set up even without a network, so that a retry
        // from the overlay has it; only the request waits for the network.
        switch (bundle.getInt("type")){
            case 0:
                criAdapter=new ChooseResultItemAdapter(ChooseResultActivity.this,resultHashMaps);
                lv_choose_result_list.setAdapter(criAdapter);
                if(isNetwork) httpGetCarResult();
                break;
            case 1:
                loadViews=new LoadView();
                loadView=loadViews.InitView(ChooseResultActivity.this);
                crfAdapter=new ChooseResultFiltrateAdapter(ChooseResultActivity.this,resultHashMaps);
                lv_choose_result_list.setAdapter(crfAdapter);
                lv_choose_result_list.setOnItemClickListener(this);
                lv_choose_result_list.setOnScrollListener(this);
                if(isNetwork) httpGetFiltrateResult();
                break;
            case 2:
                loadViews=new LoadView();
                loadView=loadViews.InitView(ChooseResultActivity.this);
                crfAdapter=new ChooseResultFiltrateAdapter(ChooseResultActivity.this,resultHashMaps);
                lv_choose_result_list.setAdapter(crfAdapter);
                lv_choose_result_list.setOnItemClickListener(this);
                lv_choose_result_list.setOnScrollListener(this);
                if(isNetwork) httpGetSearchResult();
                break;
        }
    }

    private void httpGetCarResult(){
        RequestParams params = new RequestParams();
        // toString() on the extra means a missing "ccid1" throws a NullPointerException before any
        // request is sent.
        params.put("ccid1", bundle.get("ccid1").toString());
        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlCar+"offer1", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // The body must be a JSON array of objects; anything else throws inside the
                    // try and falls into the error state. The parsed list replaces resultHashMaps
                    // and goes to the adapter before the overlay is hidden.
                    resultHashMaps= JSON.parseObject(new String(bytes), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                    });
                    Log.i("JSON", resultHashMaps.toString());
                    criAdapter.setData(resultHashMaps);
                    criAdapter.notifyDataSetChanged();
                    ll_unusual.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                tv_unusual_text.setText(GlobalVariable.NotNetwork);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
            }
        });
    }

    private void httpGetFiltrateResult(){
        // The map from ChooseConditionActivity is read by keys 0 to 3 in the order its groups were
        // built; a key with no entry gives null for that parameter.
        HashMap<Integer,String> hashMap=(HashMap<Integer,String>)bundle.get("hashMap");
        RequestParams params = new RequestParams();
        // ccid1 is fixed at "0" for the filter request.
        params.put("ccid1","0");
        params.put("ccid10",hashMap.get(0)); //价格
        params.put("ccid8",hashMap.get(1));  //级别
        params.put("ccid12", hashMap.get(2));  //排量
        params.put("bianshouxiang", hashMap.get(3)); //变速箱
        params.put("page", page);
        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlCar+"offer2", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    ArrayList<HashMap<String, Object>> hashMaps = JSON.parseObject(new String(bytes), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                    });
                    // Rows are appended before the checks below and only after parsing succeeds,
                    // so a bad body adds nothing.
                    resultHashMaps.addAll(hashMaps);
                    Log.i("JSON", hashMaps.toString());
                    // An empty first page keeps the overlay up with "没有数据" and leaves it disabled,
                    // so there is no retry; isData false also stops paging.
                    if(hashMaps.size()<=0&&page==1){  //没有搜索到
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        tv_unusual_text.setText("没有数据");
                        isData=false;
                    }else if(hashMaps.size()>=0){
                        if(page==1){
                            // The footer is added once, on the first page that has rows, and the
                            // overlay is hidden only then.
                            lv_choose_result_list.addFooterView(loadView);
                            ll_unusual.setVisibility(View.GONE);
                        }
                        // Worked example: page 1 returns 10 rows, so the else branch shows PullUp
                        // and page becomes 2; page 2 returns 4 rows, so this branch shows Loaded,
                        // sets isData false and page stays 2. An empty later page ends paging the
                        // same way.
                        if ((hashMaps.size() < 10&&hashMaps.size()>0)||(hashMaps.size()==0&&page!=1)) { //加载全部
                            loadViews.Loaded();
                            isData = false;
                            //加载结果
                            crfAdapter.setData(resultHashMaps);
                            crfAdapter.notifyDataSetChanged();
                        } else { //加载更多
                            loadViews.PullUp();
                            crfAdapter.setData(resultHashMaps);
                            crfAdapter.notifyDataSetChanged();
                            page++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                    // PullUp resets the footer so that a later scroll to the bottom can try again.
                    loadViews.PullUp();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                tv_unusual_text.setText(GlobalVariable.NotNetwork);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
                // After page 1 the overlay is hidden, so the footer goes back to "上拉加载更多" and
                // the next scroll to the bottom asks for the same page again.
                loadViews.PullUp();
            }

            // onFinish runs after either onSuccess or onFailure, so the scroll guard is lifted
            // whatever the outcome.
            @Override
            public void onFinish() {
                isLoading = false;
            }
        });
    }

    /**
     * Same paging and error handling as httpGetFiltrateResult, but the only query is the "keyword"
     * extra, posted to offer4 together with the current page.
     */
    private void httpGetSearchResult(){
        RequestParams params = new RequestParams();
        params.put("keyword",bundle.get("keyword"));
        params.put("page", page);
        params.setContentEncoding("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(GlobalVariable.HttpUrlCar+"offer4", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // The parse, append and paging checks below follow the filter request step by
                    // step, so a change in one needs the same change in the other.
                    ArrayList<HashMap<String, Object>> hashMaps = JSON.parseObject(new String(bytes), new TypeReference<ArrayList<HashMap<String, Object>>>() {});
                    resultHashMaps.addAll(hashMaps);
                    Log.i("JSON", hashMaps.toString());
                    if(hashMaps.size()<=0&&page==1){  //没有搜索到
                        pb_unusual_bar.setVisibility(View.GONE);
                        iv_unusual_image.setVisibility(View.VISIBLE);
                        tv_unusual_text.setText("没有数据");
                        isData=false;
                    }else if(hashMaps.size()>=0){
                        if(page==1){
                            lv_choose_result_list.addFooterView(loadView);
                            ll_unusual.setVisibility(View.GONE);
                        }
                        if ((hashMaps.size() < 10&&hashMaps.size()>0)||(hashMaps.size()==0&&page!=1)) { //加载全部
                            loadViews.Loaded();
                            isData = false;
                            //加载结果
                            crfAdapter.setData(resultHashMaps);
                            crfAdapter.notifyDataSetChanged();
                        } else { //加载更多
                            loadViews.PullUp();
                            crfAdapter.setData(resultHashMaps);
                            crfAdapter.notifyDataSetChanged();
                            page++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                    loadViews.PullUp();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("http", "post-请求失败！");
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                toast.show();
                tv_unusual_text.setText(GlobalVariable.NotNetwork);
                pb_unusual_bar.setVisibility(View.GONE);
                iv_unusual_image.setVisibility(View.VISIBLE);
                ll_unusual.setEnabled(true);
                // After page 1 the overlay is hidden, so the footer goes back to "上拉加载更多" and
                // the next scroll to the bottom asks for the same page again.
                loadViews.PullUp();
            }

            @Override
            public void onFinish() {
                isLoading = false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide animations used when opening screens; every key
        // returns false and super.onKeyDown is never called.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            ChooseResultActivity.this.finish();
            ChooseResultActivity.this.overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position resultHashMaps.size(), so a tap on it opens nothing;
        // this listener is only set for types 1 and 2.
        if(resultHashMaps.size()!=position) {
            Intent intent = new Intent(ChooseResultActivity.this, CarSeriesDetailActivity.class);
            // The whole result map for the tapped row goes to the detail screen as a Serializable
            // extra.
            intent.putExtra("hashMap", resultHashMaps.get(position));
            startActivity(intent);
            ChooseResultActivity.this.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
    }

    /**
     * Asks for the next page only when scrolling stops with the last row, the footer, in view,
     * more data is expected and no page request is pending; getCount() includes the footer.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //当不滚动时
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            //判断滚动到底部
            if(isData&&!isLoading&&view.getLastVisiblePosition()==view.getCount()-1) {
                // Without a network only a toast shows; isLoading stays false, so the next stop at
                // the bottom tries again.
                if(!new ToolClass().isNetworkConnected(ChooseResultActivity.this)){
                    toast.cancel();
                    toast = Toast.makeText(ChooseResultActivity.this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                }else {
                    // isLoading is set before the request and cleared in onFinish, so further
                    // stops at the bottom send nothing in the meantime. Type 0 never registers
                    // this listener, so it has no case here.
                    loadViews.Loading();
                    isLoading = true;
                    switch (bundle.getInt("type")) {
                        case 1:
                            httpGetFiltrateResult();
                            break;
                        case 2:
                            httpGetSearchResult();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Required by OnScrollListener; paging is driven only by onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Reached only while the overlay is enabled, which happens only after an error or a missing
     * network.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_unusual:
                // The overlay goes back to its loading state and is disabled, so a second tap
                // can't send a second request; a failure never moves page forward, so the same
                // page is asked for again.
                ll_unusual.setEnabled(false);
                pb_unusual_bar.setVisibility(View.VISIBLE);
                iv_unusual_image.setVisibility(View.GONE);
                tv_unusual_text.setText("正在加载数据……");
                if(!new ToolClass().isNetworkConnected(ChooseResultActivity.this)){
                    toast.cancel();
                    toast = Toast.makeText(ChooseResultActivity.this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
                    toast.show();
                    tv_unusual_text.setText(GlobalVariable.NotNetwork);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                } else {
                    switch (bundle.getInt("type")) {
                        case 0:
                            httpGetCarResult();
                            break;
                        case 1:
                            httpGetFiltrateResult();
                            break;
                        case 2:
                            httpGetSearchResult();
                            break;
                    }
                }
                break;
        }
    }
}
