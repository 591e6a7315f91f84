/*
 * Drives a paged video list inside a pull-down list view that belongs to a view the caller
 * supplies. The constructor wires the views, shows the cached first page if there is one, and then
 * requests page 1 when a network is present. httpGetVideo posts the current page number. Its
 * success handler replaces or extends the videos list, caches the first page and decides whether
 * another page exists. Pull-down refresh and a tap on the error panel reset the state to page 1.
 * Reaching the last row loads the next page, and page, videos, isData and isLoading carry the
 * state between these calls.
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
import com.fenterex.chelintong.adapter.VideoListAdapter;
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
 * 首页视频
 * 
 * @Package com.fenterex.chelintong.home
 * @ClassName HomeVideoActivity
 */
public class HomeVideoActivity implements PullDownListView.OnRefreshListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		View.OnClickListener {
	private View view;
	private Activity activity;
	private Toast toast;

	// 异常状态
	private LoadView loadViews;
	private View loadView;// 载入状态
	private LinearLayout ll_unusual;
	private ProgressBar pb_unusual_bar;
	private ImageView iv_unusual_image;
	private TextView tv_unusual_text;

	// 视频列表
	private PullDownListView pdlv_video_list;
	private VideoListAdapter vlAdapter;
	/**
	 * True while another page may exist; scroll loading checks it, and an empty first page or a
	 * short page sets it false.
	 */
	private boolean isData = false;// 判断是否有新数据可加载
	private ArrayList<HashMap<String, Object>> videos = new ArrayList<HashMap<String, Object>>();// 当前页面视频列表
	/**
	 * Page number sent with the next request; it goes up only after a page of 10 or more items
	 * arrives.
	 */
	private int page = 1;// 当前页
	/**
	 * Only the scroll path sets this; onFinish clears it after success or failure alike.
	 */
	private boolean isLoading = false;// 正在加载下一页，防止重复请求

	// 缓存
	private ACache videoCache;
	/**
	 * Cache key for the first page's items, read back by the constructor on the next start.
	 */
	private String videoCacheName = "videoHashMaps";

	public HomeVideoActivity(View v, Activity a) {
		view = v;
		activity = a;
		// Gives the later toast.cancel() calls an object before the first makeText.
		toast = new Toast(a);

		// -----------------加载状态设置-------------------
		loadViews = new LoadView();
		loadView = loadViews.InitView(a);
		ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) view
				.findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);
		// -----------------加载状态设置-------------------

		pdlv_video_list = (PullDownListView) view
				.findViewById(R.id.pdlv_video_list);
		vlAdapter = new VideoListAdapter(a, videos);
		pdlv_video_list.setAdapter(vlAdapter);
		pdlv_video_list.setOnScrollListener(this);
		pdlv_video_list.setonRefreshListener(this);
		pdlv_video_list.setOnItemClickListener(this);

		// 初始化缓存，调用存储的数据
		videoCache = ACache.get(a, GlobalVariable.VideoList);
		// The cached list replaces the empty one; a missing entry yields null and leads to the
		// loading panel below.
		videos = (ArrayList<HashMap<String, Object>>) videoCache
				.getAsObject(videoCacheName);
		if (videos != null && videos.size() > 0) {
			vlAdapter.setData(videos);
			vlAdapter.notifyDataSetChanged();

			// Shows the refresh animation over the cached rows while the network request runs.
			pdlv_video_list.onRefreshIng();

			// -----10秒后仍在刷新则结束刷新动画-------------
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pdlv_video_list.isRefreshOver()) {
						pdlv_video_list.onRefreshComplete();
					}
				}
			}, 10000L);
			// --------------------------------------------------------------------------
		} else {
			// -----------------异常状态设置-------------------
			ll_unusual.setOnClickListener(this);
			// Disabled while loading so a tap cannot send a second first-page request; the
			// failure and no-network paths enable it again.
			ll_unusual.setEnabled(false);
			ll_unusual.setVisibility(View.VISIBLE);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……");
			// -----------------异常状态设置-------------------
		}
		// The network request runs whether or not cached rows were shown.
		if (new ToolClass().isNetworkConnected(a)) {
			httpGetVideo();// 调用访问网络获取数据的类
		} else {
			toast.cancel();
			toast = Toast.makeText(a, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();
			tv_unusual_text.setText(GlobalVariable.NotNetwork);

			// -----------------异常状态设置-------------------
			ll_unusual.setEnabled(true);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			// -----------------异常状态设置-------------------
			if (pdlv_video_list.isRefreshOver()) {
				pdlv_video_list.onRefreshComplete();
			}
		}
	}

	/**
	 * 访问接口获得视频数据
	 */
	private void httpGetVideo() {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.setContentEncoding("UTF-8");

		AsyncHttpClient client = new AsyncHttpClient();
		String url = GlobalVariable.HttpUrlVideo + "caid";
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// 获取数据成功，先判断是否是首页，是重置数据
					if (page == 1) {
						// Page 1 starts a new list, so a refresh replaces the rows rather than
						// appending to them.
						videos = new ArrayList<HashMap<String, Object>>();
					}
					// 解析后台获得的json数据
					ArrayList<HashMap<String, Object>> mapList = JSON
							.parseObject(
									new String(responseBody),
									new TypeReference<ArrayList<HashMap<String, Object>>>() {
									});
					// Malformed JSON throws before this line, and the catch below shows the
					// server-error state.
					videos.addAll(mapList);
					Log.i("JSON", mapList.toString());
					// 后台返回数据
					if (mapList.size() <= 0 && page == 1) {
						// ...没有数据
						pb_unusual_bar.setVisibility(View.GONE);
						iv_unusual_image.setVisibility(View.VISIBLE);
						tv_unusual_text.setText("没有数据");
						isData = false;
					} else if (mapList.size() >= 0) {
						// 成功获取，并缓存
						isData = true;
						if (page == 1) {
							// Added on each page-1 success; refresh and retry remove it before
							// requesting again, so it is not added twice.
							pdlv_video_list.addFooterView(loadView);
							// ...隐藏等待状态
							ll_unusual.setVisibility(View.GONE);

							if (pdlv_video_list.isRefreshOver()) {
								pdlv_video_list.onRefreshComplete();
							}
							// Only page 1 is cached, and only what this response returned.
							videoCache.put(videoCacheName, mapList);
						}
						// Example: page 1 with 10 items takes the else branch and page becomes 2;
						// page 2 with 4 items marks the end; a later empty page also marks the end
						// and stops loading.
						if ((mapList.size() < 10 && mapList.size() > 0)
								|| (mapList.size() == 0 && page != 1)) {
							// 判断是否还有数据
							// 不足一页，已到底
							loadViews.Loaded();
							isData = false;
							vlAdapter.setData(videos);
							vlAdapter.notifyDataSetChanged();
						} else {
							// 正常加载数据
							loadViews.PullUp();
							vlAdapter.setData(videos);
							vlAdapter.notifyDataSetChanged();
							// Advancing here, after a full page, makes the next scroll request the
							// following page.
							page++;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// ...服务器错误
					tv_unusual_text.setText(GlobalVariable.NetworkError);
					// Re-enables the panel so a tap on it can retry page 1.
					ll_unusual.setEnabled(true);
					pb_unusual_bar.setVisibility(View.GONE);
					iv_unusual_image.setVisibility(View.VISIBLE);

					toast.cancel();
					toast = Toast.makeText(activity,
							GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
					toast.show();
					if (pdlv_video_list.isRefreshOver()) {
						pdlv_video_list.onRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e("http", "post-请求失败！");
				// ...服务器错误
				tv_unusual_text.setText(GlobalVariable.NetworkError);
				ll_unusual.setEnabled(true);
				pb_unusual_bar.setVisibility(View.GONE);
				iv_unusual_image.setVisibility(View.VISIBLE);

				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NetworkError,
						Toast.LENGTH_SHORT);
				toast.show();
				if (pdlv_video_list.isRefreshOver()) {
					pdlv_video_list.onRefreshComplete();
				}
			}

			@Override
			public void onFinish() {
				// Runs after both onSuccess and onFailure, so the scroll guard is always released.
				isLoading = false;
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// 外部下拉刷新出现的数据清空重载数据
		if (new ToolClass().isNetworkConnected(activity)) {
			// Resets to page 1 and clears the list so the response rebuilds it from scratch.
			isData = true;
			page = 1;
			// 定义前需要将之前的清空
			videos = new ArrayList<HashMap<String, Object>>();
			// The success handler adds the footer back for page 1.
			pdlv_video_list.removeFooterView(loadView);
			// 数据获取
			httpGetVideo();
		} else {
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();
			if (pdlv_video_list.isRefreshOver()) {
				pdlv_video_list.onRefreshComplete();
			}
		}
		// 10秒后仍在刷新则结束刷新动画

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Waits 10 seconds off the UI thread; onPostExecute then ends the animation if
					// the request has not.
					Thread.sleep(10000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (pdlv_video_list.isRefreshOver()) {
					pdlv_video_list.onRefreshComplete();
				}
			}
		};
		task.execute(null, null, null);
	}

	/**
	 * 点击每个视频时
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: the first video row reports position 1 and maps to index 0.
		int realPosition = position - 1;// 减去头部
		// A realPosition equal to the list size is the row after the last video, the footer, so it
		// opens nothing.
		if (videos.size() != realPosition && videos.size() > 0) {
			Intent intent = new Intent(activity, NewsDetailActivity.class);
			intent.putExtra("isVideo", true);// 表明是视频
			intent.putExtra("aid", videos.get(realPosition).get("aid")
					.toString());
			// Passes the whole row map to the detail screen along with its aid.
			intent.putExtra("hashMap", videos.get(realPosition));

			activity.startActivity(intent);
			activity.overridePendingTransition(
					R.anim.animation_right_arrive_left,
					R.anim.animation_left_arrive_right);// 跳转动画
		}
	}

	/**
	 * 滚动状态监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches the next page only when scrolling stops on the last row, isData is still true
		// and no page request is pending; the end of the list or an empty first page sets isData
		// false and stops further requests.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& isData && !isLoading) {
			// isData过滤不进入
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// 判断是否滚动到底部
				if (new ToolClass().isNetworkConnected(activity)) {
					loadViews.Loading();
					isLoading = true;
					httpGetVideo();
				} else {
					// 没有网络
					toast.cancel();
					toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}

	/**
	 * 滚动监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 第一个可见item，可见item数，item总数
		if (firstVisibleItem == 0) {
			// Allowing pull-down only when the first row is visible keeps a drag in mid-list from
			// starting a refresh.
			pdlv_video_list.setIsRefreshable(true);// 位于顶部时才允许下拉刷新
		} else {
			pdlv_video_list.setIsRefreshable(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the error panel registers this listener.
		switch (v.getId()) {
		// 服务器错误时重新加载点击事件
		case R.id.ll_unusual:
			if (new ToolClass().isNetworkConnected(activity)) {
				isData = true;
				page = 1;
				// 定义前需要将之前的清空
				videos = new ArrayList<HashMap<String, Object>>();
				pdlv_video_list.removeFooterView(loadView);
				// Disabling the panel keeps repeated taps from sending more page-1 requests while
				// this one runs.
				ll_unusual.setEnabled(false);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……");
				httpGetVideo();
			} else {
				// 没有网络
				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();
				if (pdlv_video_list.isRefreshOver()) {
					pdlv_video_list.onRefreshComplete();
				}
			}
			break;
		}
	}

}
