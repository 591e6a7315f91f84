/*
 * Runs a paged, pull-to-refresh list of evaluation articles inside a view owned by a host
 * activity. The constructor wires the widgets and shows any cached first page, or else a loading
 * panel, then fetches page 1 unless there is no network. httpGetEvaluating posts the category and
 * page number; its handler replaces or extends articles, sets the footer state, caches page 1 and
 * advances page. Pull-down refresh and a tap on the error panel both reset page, isData and
 * articles, then fetch again; scrolling to the end while idle fetches the next page.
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
 * Not an Activity subclass: one instance serves as the list's refresh, item-click and scroll
 * listener and as the click listener for the loading/error panel.
 */
public class HomeEvaluatingActivity implements PullDownListView.OnRefreshListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
	private View view;
	private Activity activity;
	private LoadView loadViews;
	private View loadView;
	/**
	 * True while more pages may exist; scroll-triggered loading only starts while it is true.
	 */
	private boolean isData = false;
	private ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page number sent with the next request; it moves forward only after a full page arrives.
	 */
	private int page = 1;
	private boolean isLoading = false;// 正在加载下一页，防止重复请求
	private int requestId = 0;// 最后一次请求的序号，更早请求的回复不再处理
	private Toast toast;
	/**
	 * Key under which the first page of rows is stored in evaluatingCache.
	 */
	private String evaluatingCacheName = "evaluatingHashMaps";
	private ACache evaluatingCache;
	private LinearLayout ll_unusual;
	private ProgressBar pb_unusual_bar;
	private ImageView iv_unusual_image;
	private TextView tv_unusual_text;
	private PullDownListView pdlv_evaluating_list;
	private NewsListAdapter nlAdapter;

	public HomeEvaluatingActivity(View view, Activity activity) {
		this.view = view;
		this.activity = activity;
		toast = new Toast(activity);
		loadViews = new LoadView();
		loadView = loadViews.InitView(activity);

		ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) view
				.findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);

		// 最新评测列表控件
		pdlv_evaluating_list = (PullDownListView) view
				.findViewById(R.id.pdlv_evaluating_list);
		// articles is later replaced by new list objects, so every update passes the current list
		// back through setData before notifying.
		nlAdapter = new NewsListAdapter(activity, articles);
		pdlv_evaluating_list.setAdapter(nlAdapter);
		pdlv_evaluating_list.setOnScrollListener(this);
		// 允许下拉
		pdlv_evaluating_list.setonRefreshListener(this);
		pdlv_evaluating_list.setOnItemClickListener(this);

		// 本地缓存
		evaluatingCache = ACache.get(activity, GlobalVariable.EvaluatingList);
		// The cast result may be null when nothing was cached; the check below covers both null
		// and empty.
		articles = (ArrayList<HashMap<String, Object>>) evaluatingCache
				.getAsObject(evaluatingCacheName);
		if (null != articles && articles.size() > 0) {
			nlAdapter.setData(articles);
			nlAdapter.notifyDataSetChanged();
			// Cached rows are shown at once with the list in its refreshing state; the delayed
			// task ends that state after 10 seconds if isRefreshOver still reports true.
			pdlv_evaluating_list.onRefreshIng();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (pdlv_evaluating_list.isRefreshOver()) {
						pdlv_evaluating_list.onRefreshComplete();
					}
				}
			}, 10000);
		} else {
			// 显示等待框
			ll_unusual.setVisibility(View.VISIBLE);
			ll_unusual.setOnClickListener(this);
			// Disabled while loading so taps cannot start a second request; the failure and
			// no-network paths enable it again, so a tap then retries.
			ll_unusual.setEnabled(false);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……");
		}
		// 开启线程访问服务器
		if (!new ToolClass().isNetworkConnected(activity)) {
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();
			tv_unusual_text.setText(GlobalVariable.NotNetwork);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			ll_unusual.setEnabled(true);
			// 下拉完毕
			if (pdlv_evaluating_list.isRefreshOver()) {
				pdlv_evaluating_list.onRefreshComplete();
			}
		} else {
			httpGetEvaluating();
		}
	}

	private void httpGetEvaluating() {
		RequestParams params = new RequestParams();
		// The category id comes from index 4 of HomeListId; page is read when the request is
		// built, so the value current at call time is sent.
		params.put("caid", GlobalVariable.HomeListId[4]);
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
						// Runs for stale replies too, so a dropped reply still lets the next
						// scroll start a load.
						isLoading = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (id != requestId) {
							return;
						}
						try {
							// Page 1 starts a fresh list, so rows from earlier pages are discarded
							// rather than merged.
							if (page == 1) {
								articles = new ArrayList<HashMap<String, Object>>();
							}
							// A body that does not parse as a list of maps lands in the catch
							// below and is shown as a network error.
							ArrayList<HashMap<String, Object>> hashMaps = JSON
									.parseObject(new String(responseBody),
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});
							articles.addAll(hashMaps);
							Log.i("JSON", hashMaps.toString());
							// An empty first page shows the no-data panel and stops paging; an
							// empty later page is handled below as the end of the list.
							if (hashMaps.size() <= 0 && page == 1) {
								pb_unusual_bar.setVisibility(View.GONE);
								iv_unusual_image.setVisibility(View.VISIBLE);
								tv_unusual_text.setText("没有数据");
								isData = false;
							} else {
								isData = true;
								if (page == 1) {
									// 显示脚部空间
									pdlv_evaluating_list
											.addFooterView(loadView);
									ll_unusual.setVisibility(View.GONE);
									if (pdlv_evaluating_list.isRefreshOver()) {
										pdlv_evaluating_list.onRefreshComplete();
									}
									// Only page 1 rows are cached, which is what the constructor
									// shows on its next run.
									evaluatingCache.put(evaluatingCacheName,
											hashMaps);
								}
								// A page of fewer than 10 rows, or an empty page after the first,
								// is taken as the last one, e.g. 7 rows: the footer shows loaded,
								// isData goes false and page stays put.
								if ((hashMaps.size() < 10 && hashMaps.size() > 0)
										|| (hashMaps.size() == 0 && page != 1)) {
									loadViews.Loaded();
									isData = false;
									nlAdapter.setData(articles);
									nlAdapter.notifyDataSetChanged();
								} else {
									loadViews.PullUp();
									nlAdapter.setData(articles);
									nlAdapter.notifyDataSetChanged();
									// A full page, e.g. 10 rows on page 1, moves page to 2 so the
									// next scroll fetches the following page.
									page++;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							tv_unusual_text
									.setText(GlobalVariable.NetworkError);
							pb_unusual_bar.setVisibility(View.GONE);
							iv_unusual_image.setVisibility(View.VISIBLE);
							// Re-enabling the panel turns it into a retry button handled in
							// onClick.
							ll_unusual.setEnabled(true);
							toast.cancel();
							toast = Toast.makeText(activity,
									GlobalVariable.NetworkError,
									Toast.LENGTH_SHORT);
							toast.show();
							// 下拉完毕
							if (pdlv_evaluating_list.isRefreshOver()) {
								pdlv_evaluating_list.onRefreshComplete();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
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
						// 下拉完毕
						if (pdlv_evaluating_list.isRefreshOver()) {
							pdlv_evaluating_list.onRefreshComplete();
						}
					}
				});

	}

	public void onRefresh() {
		// 下拉开始
		// 重新访问服务器
		// 开启线程访问服务器
		if (!new ToolClass().isNetworkConnected(activity)) {
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();
			// 下拉完毕
			if (pdlv_evaluating_list.isRefreshOver()) {
				pdlv_evaluating_list.onRefreshComplete();
			}
		} else {
			// Setting isData and page here makes the reply treat the result as a new first page.
			isData = true;
			page = 1;
			articles = new ArrayList<HashMap<String, Object>>();
			// Removing the footer keeps the page-1 reply from adding a second copy.
			pdlv_evaluating_list.removeFooterView(loadView);
			httpGetEvaluating();
		}
		// Independently of the request, the pull-down indicator is ended after about one second if
		// isRefreshOver reports true, so it does not wait for the server reply.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// 下拉完毕
				if (pdlv_evaluating_list.isRefreshOver()) {
					pdlv_evaluating_list.onRefreshComplete();
				}
			}
		}.execute(null, null, null);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 因为第一项是headerview 所以要 position - 1
		if (articles.size() != position - 1) {
			if (articles.size() > 0) {
				Intent goNewsDetail = new Intent(
						activity,
						NewsDetailActivity.class);
				goNewsDetail.putExtra("isVideo", false);
				goNewsDetail.putExtra("aid",
						articles.get(position - 1).get("aid").toString());
				// The whole row map is passed as well as its aid, so the detail screen receives
				// the list data directly.
				goNewsDetail.putExtra("hashMap", articles.get(position - 1));
				activity.startActivity(goNewsDetail);
				activity.overridePendingTransition(
						R.anim.animation_right_arrive_left,
						R.anim.animation_left_arrive_right);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next-page load starts only when scrolling stops, more pages are expected and no load
		// is already running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isData && !isLoading) {
			// True when the last adapter item, normally the footer, is on screen.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (!new ToolClass().isNetworkConnected(activity)) {
					toast.cancel();
					toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
							Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// Set before the request so further idle events do not fire duplicate loads;
					// onFinish clears it.
					isLoading = true;
					loadViews.Loading();
					httpGetEvaluating();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 只有在顶部时才允许下拉刷新
		if (firstVisibleItem == 0) {
			// The list reports whether pulling down should start a refresh; this keeps it off
			// unless the first item is visible.
			pdlv_evaluating_list.setIsRefreshable(true);
		} else {
			pdlv_evaluating_list.setIsRefreshable(false);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the loading/error panel registers this listener, so it is the only case handled.
		switch (v.getId()) {
		case R.id.ll_unusual:
			if (!new ToolClass().isNetworkConnected(activity)) {
				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();
				// 下拉完毕
				if (pdlv_evaluating_list.isRefreshOver()) {
					pdlv_evaluating_list.onRefreshComplete();
				}
			} else {
				// 显示等待框
				isData = true;
				page = 1;
				articles = new ArrayList<HashMap<String, Object>>();
				pdlv_evaluating_list.removeFooterView(loadView);
				// Disabled again while the retry request runs; the failure paths re-enable it.
				ll_unusual.setEnabled(false);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……");
				httpGetEvaluating();
			}
			break;
		default:
			break;
		}
	}
}
