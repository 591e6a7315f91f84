/*
 * Shows paged search results for the "keyword" extra passed by the launching screen. onCreate
 * shows a status panel, checks the network, sets up the list and fetches page 1 through
 * httpGetSearchResult, which POSTs the keyword and page number to the "offer5" endpoint and
 * appends the parsed JSON rows to resultHashMaps. When scrolling stops at the bottom, the next
 * page is requested; isData and isLoading stop requests once no pages remain or while one is in
 * flight. After a failure the status panel becomes clickable to retry. Tapping a row opens a news
 * or dealer detail screen chosen by the row's "type".
 */
package com.fenterex.chelintong;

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
import com.fenterex.chelintong.adapter.SearchResultAdapter;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.LoadView;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.DealerDetailActivity;
import com.fenterex.chelintong.detail.NewsDetailActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class SearchResultActivity extends Activity
  implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener
{
  /**
   * Extras of the launching intent; the "keyword" entry is read again on every page request.
   */
  private Bundle bundle;
  /**
   * One toast is reused: each new message cancels the previous one first so messages don't queue
   * up.
   */
  private Toast toast;
  /**
   * Footer created by loadViews, whose Loading, PullUp and Loaded calls switch what it shows; it
   * is added below the list only after the first non-empty page arrives.
   */
  private View loadView;
  private LoadView loadViews;
  /**
   * Status panel covering the list while page 1 loads or after an error; its click handler retries
   * the request.
   */
  private LinearLayout ll_unusual;
  private ProgressBar pb_unusual_bar;
  private ImageView iv_unusual_image;
  private TextView tv_unusual_text;
  private ListView lv_search_result_list;
  private SearchResultAdapter srAdapter;
  /**
   * Every row received so far, appended page after page in arrival order.
   */
  private ArrayList<HashMap<String, Object>> resultHashMaps = new ArrayList();
  /**
   * Turns false once a short or empty page shows that nothing more can be loaded, which stops
   * scroll-triggered requests.
   */
  private boolean isData = true;
  /**
   * Page number sent with the next request; it advances only after a full page.
   */
  private int page = 1;
  private boolean isLoading = false;// 正在加载下一页，防止重复请求

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_result);
    this.bundle = getIntent().getExtras();
    this.toast = new Toast(this);
    TitleView tv_title = (TitleView)findViewById(R.id.tv_title);
    tv_title.showBack(this);
    tv_title.setTitleTextOrSize("", 0.0F);
    this.ll_unusual = ((LinearLayout)findViewById(R.id.ll_unusual));
    this.pb_unusual_bar = ((ProgressBar)findViewById(R.id.pb_unusual_bar));
    this.iv_unusual_image = ((ImageView)findViewById(R.id.iv_unusual_image));
    this.tv_unusual_text = ((TextView)findViewById(R.id.tv_unusual_text));
    this.lv_search_result_list = ((ListView)findViewById(R.id.lv_search_result_list));
    this.ll_unusual.setVisibility(View.VISIBLE);
    this.ll_unusual.setOnClickListener(this);
    // Disabled while loading so a tap cannot start a second request; the failure paths enable it
    // again.
    this.ll_unusual.setEnabled(false);
    this.pb_unusual_bar.setVisibility(View.VISIBLE);
    this.iv_unusual_image.setVisibility(View.GONE);
    this.tv_unusual_text.setText("正在加载数据……");
    // Without a network the panel shows the message and onCreate returns before the adapter,
    // footer and listeners are set up.
    if (!new ToolClass().isNetworkConnected(this))
    {
      this.toast.cancel();
      this.toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
      this.toast.show();
      this.tv_unusual_text.setText(GlobalVariable.NotNetwork);
      this.pb_unusual_bar.setVisibility(View.GONE);
      this.iv_unusual_image.setVisibility(View.VISIBLE);
      return;
    }
    // The footer must exist before the first response, since the success handler adds it to the
    // list.
    this.loadViews = new LoadView();
    this.loadView = this.loadViews.InitView(this);
    this.srAdapter = new SearchResultAdapter(this, this.resultHashMaps);
    this.lv_search_result_list.setAdapter(this.srAdapter);
    this.lv_search_result_list.setOnItemClickListener(this);
    this.lv_search_result_list.setOnScrollListener(this);
    httpGetSearchResult();
  }

  /**
   * Sends one request for the current page; the callbacks below decide whether page advances and
   * whether more pages remain.
   */
  private void httpGetSearchResult()
  {
    RequestParams params = new RequestParams();
    params.put("keyword", this.bundle.get("keyword"));
    params.put("page", this.page);
    // Sets UTF-8 so non-ASCII keywords are encoded correctly in the request.
    params.setContentEncoding("UTF-8");
    new AsyncHttpClient().post(GlobalVariable.HttpUrlCar+"offer5", params, new AsyncHttpResponseHandler()
    {
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
      {
        try
        {
          // The body must be a JSON array of objects; a parse error goes to the catch block and
          // gets the same no-network message as a failed request. The bytes are decoded with the
          // platform default charset.
          ArrayList<HashMap<String, Object>> hashMaps = JSON.parseObject(new String(responseBody), new TypeReference<ArrayList<HashMap<String, Object>>>()
          {
          });
          // Rows are appended before the checks below, so resultHashMaps already holds them when
          // the adapter is refreshed.
          SearchResultActivity.this.resultHashMaps.addAll(hashMaps);
          Log.i("JSON", hashMaps.toString());
          // An empty first page means no results at all: the panel stays up with its image, the
          // text is cleared, no footer is added and further loading is turned off.
          if ((hashMaps.size() <= 0) && (SearchResultActivity.this.page == 1))
          {
            SearchResultActivity.this.pb_unusual_bar.setVisibility(View.GONE);
            SearchResultActivity.this.iv_unusual_image.setVisibility(View.VISIBLE);
            SearchResultActivity.this.tv_unusual_text.setText("");
            SearchResultActivity.this.isData = false;
            return;
          }
          if (hashMaps.size() >= 0)
          {
            // On the first page with rows the footer is added once and the panel is hidden to
            // reveal the list.
            if (SearchResultActivity.this.page == 1)
            {
              SearchResultActivity.this.lv_search_result_list.addFooterView(SearchResultActivity.this.loadView);
              SearchResultActivity.this.ll_unusual.setVisibility(View.GONE);
            }
            // a short page, or an empty one after the first, means there is nothing more to load
            if (((hashMaps.size() < 10) && (hashMaps.size() > 0)) || ((hashMaps.size() == 0) && (SearchResultActivity.this.page != 1)))
            {
              // For example, page 1 returning 7 rows lands here: the footer shows the loaded state
              // and isData becomes false, so scrolling no longer fetches.
              SearchResultActivity.this.loadViews.Loaded();
              SearchResultActivity.this.isData = false;
              SearchResultActivity.this.srAdapter.setData(SearchResultActivity.this.resultHashMaps);
              SearchResultActivity.this.srAdapter.notifyDataSetChanged();
              return;
            }
            // A page of 10 or more rows is treated as full: the footer shows the pull-up prompt
            // and page advances, so 10 rows on page 1 make the next request ask for page 2.
            SearchResultActivity.this.loadViews.PullUp();
            SearchResultActivity.this.srAdapter.setData(SearchResultActivity.this.resultHashMaps);
            SearchResultActivity.this.srAdapter.notifyDataSetChanged();
            SearchResultActivity.this.page++;
            return;
          }
        } catch (Exception e) {
          // Handles exceptions from the code above by showing the same message and retry panel as
          // onFailure.
          e.printStackTrace();
          SearchResultActivity.this.toast.cancel();
          SearchResultActivity.this.toast = Toast.makeText(SearchResultActivity.this.getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
          SearchResultActivity.this.toast.show();
          SearchResultActivity.this.tv_unusual_text.setText(GlobalVariable.NotNetwork);
          SearchResultActivity.this.pb_unusual_bar.setVisibility(View.GONE);
          SearchResultActivity.this.iv_unusual_image.setVisibility(View.VISIBLE);
          SearchResultActivity.this.ll_unusual.setEnabled(true);
        }
      }

      // Every failure status shows the same no-network message, and the panel is enabled so a tap
      // retries the same page.
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable)
      {
        Log.e("http", "");
        SearchResultActivity.this.toast.cancel();
        SearchResultActivity.this.toast = Toast.makeText(SearchResultActivity.this.getApplicationContext(), GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
        SearchResultActivity.this.toast.show();
        SearchResultActivity.this.tv_unusual_text.setText(GlobalVariable.NotNetwork);
        SearchResultActivity.this.pb_unusual_bar.setVisibility(View.GONE);
        SearchResultActivity.this.iv_unusual_image.setVisibility(View.VISIBLE);
        SearchResultActivity.this.ll_unusual.setEnabled(true);
      }

      // Runs after both success and failure, clearing the flag so the next scroll to the bottom
      // can request again.
      public void onFinish()
      {
        SearchResultActivity.this.isLoading = false;
      }
    });
  }

  /**
   * Back finishes with the slide animation and returns false, leaving the event unconsumed.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
      overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
    }
    return false;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // the position past the last result is the footer view
    if (this.resultHashMaps.size() != position)
    {
      // A "type" other than the three below leaves intent null, so nothing opens.
      Intent intent = null;
      HashMap hashMap = this.resultHashMaps.get(position);
      // "articlelist" and "videolist" both open NewsDetailActivity, differing only in the isVideo
      // flag; "distributorlist" opens DealerDetailActivity. Each screen gets the whole row map as
      // the "hashMap" extra.
      if (hashMap.get("type").equals("articlelist"))
      {
        intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("isVideo", false);
        intent.putExtra("aid", hashMap.get("aid").toString());
        intent.putExtra("hashMap", hashMap);
      }
      else if (hashMap.get("type").equals("videolist"))
      {
        intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("isVideo", true);
        intent.putExtra("aid", hashMap.get("aid").toString());
        intent.putExtra("hashMap", hashMap);
      }
      else if (hashMap.get("type").equals("distributorlist"))
      {
        intent = new Intent(this, DealerDetailActivity.class);
        intent.putExtra("hashMap", hashMap);
      }
      if (intent != null)
      {
        startActivity(intent);
        overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
      }
    }
  }

  /**
   * Left empty; loading is decided only when the scroll state changes.
   */
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  /**
   * getCount includes the footer, so with 10 rows plus the footer the count is 11 and loading
   * starts when position 10 is the last visible one after scrolling stops.
   */
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (this.isData) && (!this.isLoading) && (view.getLastVisiblePosition() == view.getCount() - 1))
    {
      if (!new ToolClass().isNetworkConnected(this))
      {
        this.toast.cancel();
        this.toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
        this.toast.show();
        return;
      }
      // isLoading is set before the request so later idle events skip it until onFinish clears the
      // flag.
      this.loadViews.Loading();
      this.isLoading = true;
      httpGetSearchResult();
    }
  }

  /**
   * Registered only on the status panel; it shows the loading state again and re-requests the
   * current page.
   */
  public void onClick(View v)
  {
    this.ll_unusual.setEnabled(false);
    this.pb_unusual_bar.setVisibility(View.VISIBLE);
    this.iv_unusual_image.setVisibility(View.GONE);
    this.tv_unusual_text.setText("正在加载数据……");
    if (!new ToolClass().isNetworkConnected(this))
    {
      this.toast.cancel();
      this.toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
      this.toast.show();
      this.tv_unusual_text.setText(GlobalVariable.NotNetwork);
      this.pb_unusual_bar.setVisibility(View.GONE);
      this.iv_unusual_image.setVisibility(View.VISIBLE);
      return;
    }
    httpGetSearchResult();
  }
}
