/*
 * Drives one home-tab list of articles inside a host Activity. The constructor wires the pull-down
 * list and shows any cached first page, then either reports that there is no network or starts
 * httpGetUseCar. httpGetUseCar posts the current page number; on success it appends the returned
 * rows to articles, hands them to NewsListAdapter and advances page. Pull-down refresh and the
 * retry panel both reset page to 1 and start a fresh list before calling it again. Scrolling to
 * the last row fetches the next page while isData is true and isLoading is false, and tapping a
 * row opens NewsDetailActivity with that row.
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
 * Not an Activity itself: it borrows the host's inflated view and Activity for view lookup, toasts
 * and navigation, and listens to its own list for refresh, scroll, click and item events.
 */
public class HomeUseCarActivity implements PullDownListView.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private View view, loadView;
	private PullDownListView pdlv_use_car_list;
	private LinearLayout ll_unusual;
	private ProgressBar pb_unusual_bar;
	private ImageView iv_unusual_image;
	private TextView tv_unusual_text;
	/**
	 * Replaced rather than cleared on every reload, so each new list must be passed to
	 * nlAdapter.setData before notifyDataSetChanged, or the adapter keeps showing the old one.
	 */
	private ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String, Object>>();
	private Activity activity;
	private Toast toast;
	private NewsListAdapter nlAdapter;
	private LoadView loadViews;
	private ACache useCarCache;
	/**
	 * True while another page is expected; onScrollStateChanged loads more only while it is set.
	 */
	private boolean isData = false;
	/**
	 * Next page to request, starting at 1; it only advances after a page of 10 or more rows.
	 */
	private int page = 1;
	private boolean isLoading = false;// 正在加载下一页，防止重复请求
	/**
	 * Cache key under which the last successful first page is stored.
	 */
	private String useCarCacheName = "useCarHashMaps";

	public HomeUseCarActivity(final View view, final Activity activity) {
		this.view = view;
		this.activity = activity;

		toast = new Toast(activity);

		loadViews = new LoadView();
		loadView = loadViews.InitView(activity);

		ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) view.findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);

		pdlv_use_car_list = (PullDownListView) view
				.findViewById(R.id.pdlv_use_car_list);

		// The adapter starts with the empty list; articles is reassigned from the cache just
		// below, so that list reaches the adapter through setData.
		nlAdapter = new NewsListAdapter(activity, articles);
		pdlv_use_car_list.setAdapter(nlAdapter);
		pdlv_use_car_list.setOnScrollListener(this);
		pdlv_use_car_list.setonRefreshListener(this);
		pdlv_use_car_list.setOnItemClickListener(this);

		useCarCache = ACache.get(activity, GlobalVariable.UseCarList);
		articles = (ArrayList<HashMap<String, Object>>) useCarCache
				.getAsObject(useCarCacheName);
		// No cached rows: show the panel in its loading state and disable it so taps cannot start
		// a second request while the first is running.
		if (articles == null || articles.size() <= 0) {
			ll_unusual.setVisibility(View.VISIBLE);
			ll_unusual.setOnClickListener(this);
			ll_unusual.setEnabled(false);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……");
		} else {
			nlAdapter.setData(articles);
			nlAdapter.notifyDataSetChanged();
			// Cached rows are shown under a refresh indicator; the 10-second delayed check ends it
			// if no response path has already done so.
			pdlv_use_car_list.onRefreshIng();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (pdlv_use_car_list.isRefreshOver())
						pdlv_use_car_list.onRefreshComplete();
				}

			}, 10000);
		}

		// Offline, the panel switches to its error state and is enabled, so a tap retries through
		// onClick.
		if (!new ToolClass().isNetworkConnected(activity)) {
			toast.cancel();
			toast = Toast
					.makeText(activity, GlobalVariable.NotNetwork,
							Toast.LENGTH_SHORT);
			toast.show();
			tv_unusual_text.setText(GlobalVariable.NotNetwork);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			ll_unusual.setEnabled(true);
			if (pdlv_use_car_list.isRefreshOver())
				pdlv_use_car_list.onRefreshComplete();
		} else {
			httpGetUseCar();
		}
	}

	/**
	 * 获取用车列表
	 */
	private void httpGetUseCar() {
		RequestParams params = new RequestParams();
		// The id from HomeListId[6] and the current page are the only request parameters.
		params.put("caid", GlobalVariable.HomeListId[6]);
		params.put("page", page);
		params.setContentEncoding("UTF-8");
		final AsyncHttpClient client = new AsyncHttpClient();
		client.post(GlobalVariable.HttpUrlInfo + "caid", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// A first-page response starts a new list, so a reload replaces the
							// old rows instead of appending to them.
							if (page == 1)
								articles = new ArrayList<HashMap<String, Object>>();
							ArrayList<HashMap<String, Object>> hashMaps = JSON
									.parseObject(new String(responseBody),
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});
							articles.addAll(hashMaps);
							Log.i("JSON", hashMaps.toString());

							// Only an empty first page shows "no data"; an empty later page ends
							// paging below and leaves the rows as they are.
							if (hashMaps.size() <= 0 && page == 1) {
								pb_unusual_bar.setVisibility(View.GONE);
								iv_unusual_image.setVisibility(View.VISIBLE);
								tv_unusual_text.setText("没有数据");
								isData = false;
							} else {
								isData = true;
								if (page == 1) {
									// The footer is added once per reload; onRefresh and onClick
									// remove it before requesting page 1 again, so it is never
									// added twice. Only the first page is written to the cache.
									pdlv_use_car_list.addFooterView(loadView);
									ll_unusual.setVisibility(View.GONE);
									if (pdlv_use_car_list.isRefreshOver())
										pdlv_use_car_list.onRefreshComplete();

									// 缓存数据
									useCarCache.put(useCarCacheName, hashMaps);
								}
								// A page with fewer than 10 items, or an empty later page, is
								// treated as the last one; isData false stops scroll loading.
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
									// Example: with 25 rows served 10 at a time, pages 1 and 2
									// arrive full and page becomes 3; page 3 brings 5 rows, takes
									// the branch above, and paging stops.
									page++;
								}
							}
						} catch (Exception ex) {
							// A parse failure or an unusable body is shown exactly like a failed
							// request, and the panel is re-enabled for retry.
							ex.printStackTrace();
							tv_unusual_text.setText(GlobalVariable.NetworkError);
							pb_unusual_bar.setVisibility(View.GONE);
							iv_unusual_image.setVisibility(View.VISIBLE);
							ll_unusual.setEnabled(true);
							toast.cancel();
							toast = Toast
									.makeText(activity,
											GlobalVariable.NetworkError,
											Toast.LENGTH_SHORT);
							toast.show();
							if (pdlv_use_car_list.isRefreshOver())
								pdlv_use_car_list.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.e("http", "post-请求失败！");
						tv_unusual_text.setText(GlobalVariable.NetworkError);
						pb_unusual_bar.setVisibility(View.GONE);
						iv_unusual_image.setVisibility(View.VISIBLE);
						ll_unusual.setEnabled(true);
						toast.cancel();
						toast = Toast.makeText(activity,
								GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
						toast.show();
						if (pdlv_use_car_list.isRefreshOver())
							pdlv_use_car_list.onRefreshComplete();
					}

					@Override
					public void onFinish() {
						// AsyncHttpClient calls onFinish after both success and failure, so the
						// scroll guard clears on either outcome.
						isLoading = false;
					}

				});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (!new ToolClass().isNetworkConnected(activity)) {
			toast.cancel();
			toast = Toast
					.makeText(activity, GlobalVariable.NotNetwork,
							Toast.LENGTH_SHORT);
			toast.show();
			if (pdlv_use_car_list.isRefreshOver())
				pdlv_use_car_list.onRefreshComplete();
		} else {
			// Resets paging state the same way onClick does, so the page-1 response rebuilds the
			// list and adds the footer again.
			isData = true;
			page = 1;
			articles = new ArrayList<HashMap<String, Object>>();
			pdlv_use_car_list.removeFooterView(loadView);
			httpGetUseCar();
		}

		// Runs whether or not a request was sent: after one second it ends the refresh animation
		// if the list reports that it can be ended.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (pdlv_use_car_list.isRefreshOver())
					pdlv_use_car_list.onRefreshComplete();
			}

		}.execute(null, null, null);
	}

	/**
	 * listView item点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's positions are one ahead of articles, so position 1 maps to row 0. A tap on
		// the footer gives index == size and is ignored; for example, with 10 rows the footer at
		// position 11 gives index 10.
		int index = position - 1;
		if (articles.size() != index && articles.size() > 0) {
			Intent newsDetailIntent = new Intent(activity,
					NewsDetailActivity.class);
			newsDetailIntent.putExtra("isVideo", false);
			newsDetailIntent.putExtra("aid", articles.get(index).get("aid")
					.toString());
			newsDetailIntent.putExtra("hashMap", articles.get(index));
			activity.startActivity(newsDetailIntent);
			activity.overridePendingTransition(
					R.anim.animation_right_arrive_left,
					R.anim.animation_left_arrive_right);
		}
	}

	/**
	 * 滚动监听加载更多数据
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Load more only when scrolling stops on the last row, more pages are expected and no
			// page request is still pending.
			if (isData && !isLoading
					&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (!new ToolClass().isNetworkConnected(activity)) {
					toast.cancel();
					toast = Toast.makeText(activity,
							GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// The footer shows its loading state, and isLoading blocks further scroll
					// triggers until onFinish clears it.
					loadViews.Loading();
					isLoading = true;
					httpGetUseCar();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is allowed only while the first row is visible, so dragging in the
		// middle of the list scrolls it instead of refreshing.
		if (firstVisibleItem == 0) {
			pdlv_use_car_list.setIsRefreshable(true);
		} else {
			pdlv_use_car_list.setIsRefreshable(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the unusual panel is registered for clicks; it acts as a retry button that resets
		// paging and restores the loading display before requesting page 1.
		switch (v.getId()) {
		case R.id.ll_unusual:
			if (!new ToolClass().isNetworkConnected(activity)) {
				toast.cancel();
				toast = Toast
						.makeText(activity, GlobalVariable.NotNetwork,
								Toast.LENGTH_SHORT);
				toast.show();
				if (pdlv_use_car_list.isRefreshOver())
					pdlv_use_car_list.onRefreshComplete();
			} else {
				isData = true;
				page = 1;
				articles = new ArrayList<HashMap<String, Object>>();
				pdlv_use_car_list.removeFooterView(loadView);
				ll_unusual.setEnabled(false);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……");
				httpGetUseCar();
			}
			break;
		}
	}
}
