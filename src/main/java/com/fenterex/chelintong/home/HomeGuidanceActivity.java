/*
 * Runs one list screen of guidance articles inside a host Activity's view. The constructor wires a
 * pull-down list, shows cached first-page rows or a loading panel, then requests page 1 when a
 * network is present. httpGetGuidance posts the current page; its reply handler resets or extends
 * articles, updates the adapter, the load-more footer and the status panel, and advances page. A
 * pull-down refresh and a tap on the status panel both reset page, articles and the footer before
 * fetching again. An idle scroll to the last row fetches the next page, with page, isData,
 * isLoading and requestId deciding which request may start and which reply counts.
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

public class HomeGuidanceActivity implements PullDownListView.OnRefreshListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	/** 获得View和Activity的对象 **/
	private View view;
	private Activity activity;

	/** 是否还有数据没加载 **/
	private boolean isData = false;

	/** 上拉加载更多的Footv **/
	private View loadView;

	/** 上拉加载更多的Footv工具类 **/
	private LoadView loadViews;
	/** 数据提示和加载等待 **/
	private LinearLayout ll_unusual;
	private ProgressBar pb_unusual_bar;
	private ImageView iv_unusual_image;
	private TextView tv_unusual_text;
	/** 下拉刷新的列表 **/
	private PullDownListView pdlv_guidance_list;
	/** 吐丝 **/
	private Toast toast;
	/** 列表的适配器 **/
	private NewsListAdapter nlAdapter;
	/** 列表数据 **/
	private ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String, Object>>();
	/** 指南缓存 **/
	private ACache guidanceCache;

	/** 请求的页数 **/
	private int page = 1;
	private boolean isLoading = false;// 正在加载下一页，防止重复请求
	private int requestId = 0;// 最后一次请求的序号，更早请求的回复不再处理

	/**
	 * This cache key holds only the first page's rows, which the constructor reads back.
	 */
	private String guidanceCacheName = "guidanceHashMaps";

	@SuppressWarnings("unchecked")
	public HomeGuidanceActivity(View view, Activity activity) {

		this.view = view;
		this.activity = activity;

		toast = new Toast(activity);

		loadViews = new LoadView();
		// The footer view is built once, and the same view is added and removed on each reload.
		loadView = loadViews.InitView(activity);

		ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) view
				.findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);
		pdlv_guidance_list = (PullDownListView) view
				.findViewById(R.id.pdlv_guidance_list);
		// The adapter is built on the initial empty list; the cache read below replaces articles,
		// so the adapter sees those rows only through setData.
		nlAdapter = new NewsListAdapter(activity, articles);
		pdlv_guidance_list.setAdapter(nlAdapter);
		pdlv_guidance_list.setOnScrollListener(this);
		pdlv_guidance_list.setonRefreshListener(this);
		pdlv_guidance_list.setOnItemClickListener(this);

		guidanceCache = ACache.get(activity, GlobalVariable.GuidanceList);
		// With no cache this leaves articles null; page is still 1, so a successful response
		// replaces it before it is read.
		articles = (ArrayList<HashMap<String, Object>>) guidanceCache.getAsObject(guidanceCacheName);

		if (articles != null && articles.size() > 0) {
			nlAdapter.setData(articles);
			nlAdapter.notifyDataSetChanged();

			// With cached rows shown, the header is put in its refreshing state while page 1 is
			// fetched. The delayed task completes it after 10 seconds if isRefreshOver() still
			// reports true, so a slow or lost reply does not leave it showing.
			pdlv_guidance_list.onRefreshIng();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pdlv_guidance_list.isRefreshOver()) {
						pdlv_guidance_list.onRefreshComplete();
					}
				}
			}, 10000);
		} else {
			ll_unusual.setVisibility(View.VISIBLE);
			ll_unusual.setOnClickListener(this);
			// Disabled while loading so taps start no second request; the error and no-network
			// paths enable it again so a tap retries.
			ll_unusual.setEnabled(false);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……");
		}
		// Without a network no request is sent, and the status panel switches to its tap-to-retry
		// state.
		if (!new ToolClass().isNetworkConnected(activity)) {
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();

			tv_unusual_text.setText(GlobalVariable.NotNetwork);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			ll_unusual.setEnabled(true);

			if (pdlv_guidance_list.isRefreshOver()) {
				pdlv_guidance_list.onRefreshComplete();
			}
		} else {
			httpGetGuidance();
		}

	}

	/** 联网获取数据 **/
	private void httpGetGuidance() {
		RequestParams params = new RequestParams();
		// Index 3 of the shared id table selects the guidance category, and page sends the page
		// number held in the field, starting at 1.
		params.put("caid", GlobalVariable.HomeListId[3]);
		params.put("page", page);
		params.setContentEncoding("UTF-8");
		// A reply to a request that a newer one (a refresh or a retry) replaced is dropped, so it
		// neither mixes its rows into the new list nor adds the footer again.
		final int id = ++requestId;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(GlobalVariable.HttpUrlInfo + "caid", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						// onFinish runs after every reply, stale ones included, so it releases the
						// load-more guard that onScrollStateChanged set.
						isLoading = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (id != requestId) {
							return;
						}
						try {
							// A page-1 reply starts a fresh list, so a refresh replaces the shown
							// rows instead of appending to them.
							if (page == 1) {
								articles = new ArrayList<HashMap<String, Object>>();
							}

							// Malformed JSON throws here and ends in the catch below, which shows
							// the network error.
							ArrayList<HashMap<String, Object>> hashMaps = JSON
									.parseObject(
											new String(responseBody),
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});
							articles.addAll(hashMaps);
							Log.i("JSON", hashMaps.toString());

							// Only an empty first page shows the no-data panel; an empty later
							// page goes to the else branch and is treated as the end.
							if (hashMaps.size() <= 0 && page == 1) {
								if (page == 1) {

									pb_unusual_bar.setVisibility(View.GONE);
									iv_unusual_image
											.setVisibility(View.VISIBLE);
									tv_unusual_text.setText("没有数据");
									isData = false;
								}
							} else {

								isData = true;

								if (page == 1) {

									pdlv_guidance_list
											.addFooterView(loadView);
									ll_unusual.setVisibility(View.GONE);

									if (pdlv_guidance_list.isRefreshOver()) {
										pdlv_guidance_list.onRefreshComplete();
									}

									// Only this page's rows are cached, not the accumulated list.
									guidanceCache.put(guidanceCacheName,
											hashMaps);
								}

								// A page with fewer than 10 items, or an empty page after the
								// first, is taken as the last one: the footer shows the loaded
								// state and isData stops further loads. A page of exactly 10 moves
								// page from 1 to 2.
								if ((hashMaps.size() < 10 && hashMaps.size() > 0)
										|| (hashMaps.size() == 0 && page != 1)) {

									loadViews.Loaded();
									isData = false;

									nlAdapter.setData(articles);
									nlAdapter.notifyDataSetChanged();
								} else {

									// A full page of 10 or more keeps loading enabled: the footer
									// returns to its pull-up state and page moves on, for example
									// from 2 to 3 after a second full page.
									loadViews.PullUp();

									nlAdapter.setData(articles);
									nlAdapter.notifyDataSetChanged();

									page++;
								}
							}
						} catch (Exception e) {
							// Any exception while parsing or updating ends in the same error panel
							// and toast as an HTTP failure, and the panel stays tappable to retry.
							e.printStackTrace();

							tv_unusual_text.setText(GlobalVariable.NetworkError);
							pb_unusual_bar.setVisibility(View.GONE);
							iv_unusual_image.setVisibility(View.VISIBLE);
							ll_unusual.setEnabled(true);
							toast.cancel();
							toast = Toast.makeText(activity,
									GlobalVariable.NetworkError,
									Toast.LENGTH_SHORT);
							toast.show();

							if (pdlv_guidance_list.isRefreshOver()) {
								pdlv_guidance_list.onRefreshComplete();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Stale failures are also dropped, so an old request that fails does not
						// cover a newer list with the error panel.
						if (id != requestId) {
							return;
						}

						Log.e("http", "post-请求失败！");

						tv_unusual_text.setText(GlobalVariable.NetworkError);
						pb_unusual_bar.setVisibility(View.GONE);
						iv_unusual_image.setVisibility(View.VISIBLE);
						ll_unusual.setEnabled(true);
						toast.cancel();
						toast = Toast.makeText(activity,
								GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
						toast.show();

						if (pdlv_guidance_list.isRefreshOver()) {
							pdlv_guidance_list.onRefreshComplete();
						}
					}
				});
	}

	/** 下拉刷新 **/
	@Override
	public void onRefresh() {

		// Without a network only a toast is shown; page, articles and the footer keep their state,
		// so scrolling can continue.
		if (!new ToolClass().isNetworkConnected(activity)) {
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();

			if (pdlv_guidance_list.isRefreshOver()) {
				pdlv_guidance_list.onRefreshComplete();
			}
		} else {
			isData = true;
			page = 1;
			// The adapter keeps the old list until a page-1 reply with rows calls setData, so the
			// current rows stay visible during the reload.
			articles = new ArrayList<HashMap<String, Object>>();
			pdlv_guidance_list.removeFooterView(loadView);

			httpGetGuidance();
		}

		// About one second after each pull, the header is completed if isRefreshOver() reports
		// true, whether or not the reply has arrived.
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
				if (pdlv_guidance_list.isRefreshOver()) {
					pdlv_guidance_list.onRefreshComplete();
				}
			}
		}.execute(null, null, null);
	}

	/** 列表点击跳转 **/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is the pull-down header, so list position i maps to articles index i - 1;
		// position size + 1 is the load-more footer and is skipped.
		if (articles.size() != (position - 1) && articles.size() > 0) {
			// The tapped row's map goes with the intent whole, and its aid value also goes
			// separately as a string.
			Intent intent = new Intent(activity, NewsDetailActivity.class);
			intent.putExtra("isVideo", false);
			intent.putExtra("aid",
					articles.get(position - 1).get("aid").toString());
			intent.putExtra("hashMap", articles.get(position - 1));
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.animation_right_arrive_left,
					R.anim.animation_left_arrive_right);
		}
	}

	/** 滑动加载更多 **/

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling has stopped, more pages are expected, no load is
		// running and the last list position is on screen. For example, with a header, 10 rows and
		// the footer, getCount() is 12, so position 11 must be visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& isData && !isLoading) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {

				// With no network, isLoading stays false, so the next idle scroll at the bottom
				// tries again.
				if (!new ToolClass().isNetworkConnected(activity)) {
					toast.cancel();
					toast = Toast.makeText(activity,
							GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
					toast.show();

				} else {
					// isLoading is set before the request and cleared by onFinish, so repeated
					// idle events at the bottom do not request the same page twice.
					isLoading = true;
					loadViews.Loading();
					httpGetGuidance();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pull-down refresh is allowed only while the first list position is on screen, so a
		// downward drag further down the list only scrolls.
		if (firstVisibleItem == 0) {
			pdlv_guidance_list.setIsRefreshable(true);
		} else {
			pdlv_guidance_list.setIsRefreshable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_unusual:
			// A tap on the status panel retries from page 1 with the same reset as onRefresh and
			// puts the panel back in its loading state; without a network it only shows a toast.
			if (!new ToolClass().isNetworkConnected(activity)) {

				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();

				if (pdlv_guidance_list.isRefreshOver()) {
					pdlv_guidance_list.onRefreshComplete();
				}
			} else {
				isData = true;
				page = 1;
				articles = new ArrayList<HashMap<String, Object>>();
				pdlv_guidance_list.removeFooterView(loadView);
				ll_unusual.setEnabled(false);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……");

				httpGetGuidance();
			}
			break;

		default:
			break;
		}
	}
}
