/*
 * Manages the home news list: it shows the cached first page at once, then fetches pages from the
 * server and appends them to a pull-down list. The constructor binds the views and starts the
 * first request. Pull-to-refresh and a tap on the hint panel reset to page 1, and scrolling to the
 * footer requests the next page. All of these go through httpGetInformation, whose response
 * handler updates the shared articles list, the page counter and the isData and isLoading flags.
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
 * 主页资讯
 */
public class HomeInformationActivity implements PullDownListView.OnRefreshListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
	/** view、布局加载Activity */
	private View view;
	/** 父类Activity */
	private Activity activity;
	/** 数据适配器 */
	private NewsListAdapter nlAdapter;
	/** 数据 */
	private boolean isData = false;// 是否还有更多数据可加载
	/**
	 * Rows shown by the adapter; reads use index position - 1 because the list header occupies
	 * position 0.
	 */
	private ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String, Object>>();
	/** 数据缓存 */
	private ACache informationCache;// 缓存主页资讯数据
	/** 加载页数 */
	private int page = 1;// 加载页数
	/**
	 * Set when a next-page request starts and cleared in onFinish, which runs after success or
	 * failure, so only one page request is in flight from scrolling.
	 */
	private boolean isLoading = false;// 正在加载下一页，防止重复请求
	/** 缓存名称 */
	private String informationCacheName = "informationHashMaps";
	/** 加载更多 */
	private LoadView loadViews;
	private View loadView;
	/** 提示view */
	private LinearLayout ll_unusual;
	/** 提示view进度条 */
	private ProgressBar pb_unusual_bar;
	/** 提示图像 */
	private ImageView iv_unusual_image;
	/** 提示view文字 */
	private TextView tv_unusual_text;
	/** 下拉刷新View */
	private PullDownListView pdlv_information_list;
	/** 全局通知显示 */
	private Toast toast;

	/** 初始化 */
	public HomeInformationActivity(View view, Activity activity) {
		this.view = view;
		this.activity = activity;
		toast = new Toast(activity);
		// 加载View
		loadViews = new LoadView();
		loadView = loadViews.InitView(activity);
		// 提示view
		ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
		// 提示view进度条
		pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
		// 提示图像
		iv_unusual_image = (ImageView) view
				.findViewById(R.id.iv_unusual_image);
		// 提示view文字
		tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);
		// 获取下拉刷新view控件
		pdlv_information_list = (PullDownListView) view
				.findViewById(R.id.pdlv_information_list);
		// 初始化适配器
		nlAdapter = new NewsListAdapter(activity, articles);
		// The adapter starts with the empty list; the cached or fetched list is handed over later
		// through setData.
		pdlv_information_list.setAdapter(nlAdapter);// 适配资讯列表
		// 事件监听
		pdlv_information_list.setOnScrollListener(this);// 滑动监听
		pdlv_information_list.setonRefreshListener(this);// 刷新监听
		pdlv_information_list.setOnItemClickListener(this);// 选项点击监听
		// 缓存数据显示
		informationCache = ACache.get(activity, GlobalVariable.InformationList);
		// The cache read replaces the list and may yield null; a page-1 response always creates a
		// new list, so that null does not reach the append step.
		articles = (ArrayList<HashMap<String, Object>>) informationCache
				.getAsObject(informationCacheName);
		if (articles != null && articles.size() > 0) {
			nlAdapter.setData(articles);
			nlAdapter.notifyDataSetChanged();
			// 下拉刷新
			pdlv_information_list.onRefreshIng();
			// 延时取消刷新
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pdlv_information_list.isRefreshOver()) {
						pdlv_information_list.onRefreshComplete();
					}
				}
			}, 10000);
		} else {
			ll_unusual.setVisibility(View.VISIBLE);
			ll_unusual.setOnClickListener(this);
			// Disabled so taps on the hint panel do nothing while loading; it is re-enabled on no
			// network or when a request fails.
			ll_unusual.setEnabled(false);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……");
		}
		// 判断有无网络
		if (!new ToolClass().isNetworkConnected(activity)) {
			// Cancelling the previous toast first keeps repeated messages from queuing up.
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();
			tv_unusual_text.setText(GlobalVariable.NotNetwork);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			ll_unusual.setEnabled(true);
			// 取消刷新
			if (pdlv_information_list.isRefreshOver()) {
				pdlv_information_list.onRefreshComplete();
			}
		} else {
			// 获取列表
			httpGetInformation();
		}
	}

	/** 与服务器同步接收数据 */
	private void httpGetInformation() {
		// 加载列表
		RequestParams params = new RequestParams();
		// Always requests the first category id, with the current page number.
		params.put("caid", GlobalVariable.HomeListId[0]);
		params.put("page", page);
		params.setContentEncoding("UTF-8");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(GlobalVariable.HttpUrlInfo + "caid", params, new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// A page-1 response starts a new list, so a refresh replaces the old rows instead
				// of appending to them.
				if (page == 1) {
					articles = new ArrayList<HashMap<String, Object>>();
				}
				ArrayList<HashMap<String, Object>> hashMaps = JSON.parseObject(new String(responseBody),
						new TypeReference<ArrayList<HashMap<String, Object>>>(){});
				articles.addAll(hashMaps);
				Log.i("JSON", hashMaps.toString());
				// 请求成功
				if (hashMaps.size() <= 0 && page == 1) {
					// 没有数据
					pb_unusual_bar.setVisibility(View.GONE);
					iv_unusual_image.setVisibility(View.VISIBLE);
					tv_unusual_text.setText("没有数据");
					isData = false;
				} else if (hashMaps.size() >= 0) {
					isData = true;
					if (page == 1) {
						// onRefresh and the retry click remove the footer before requesting page
						// 1, so adding it here leaves a single footer.
						pdlv_information_list.addFooterView(loadView);
						ll_unusual.setVisibility(View.GONE);
						if (pdlv_information_list.isRefreshOver()) {
							pdlv_information_list.onRefreshComplete();
						}
						// 缓存数据
						informationCache.put(informationCacheName, hashMaps);
					}
					// Fewer than 10 rows, or an empty later page, marks the end; a full page
					// advances the counter. For example, page 1 returns 10 rows and page becomes
					// 2; page 2 returns 4 rows, so Loaded is shown, isData turns false and page
					// stays 2.
					if (hashMaps.size() < 10 && hashMaps.size() > 0
							|| hashMaps.size() == 0 && page != 1) {
						// 加载完成
						loadViews.Loaded();
						isData = false;
						nlAdapter.setData(articles);
						nlAdapter.notifyDataSetChanged();
					} else {
						// 加载数据
						loadViews.PullUp();
						nlAdapter.setData(articles);
						nlAdapter.notifyDataSetChanged();
						page++;// 页面增加
					}
				}
			} catch (Exception e) {
				// Any parse or processing error, such as a body that is not a JSON array, falls
				// back to the same error display as a failed request.
				e.printStackTrace();
				// 请求失败
				tv_unusual_text.setText(GlobalVariable.NetworkError);
				pb_unusual_bar.setVisibility(View.GONE);
				iv_unusual_image.setVisibility(View.VISIBLE);
				ll_unusual.setEnabled(true);
				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NetworkError,
						Toast.LENGTH_SHORT);
				toast.show();
				if (pdlv_information_list.isRefreshOver()) {
					pdlv_information_list.onRefreshComplete();
				}
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.e("http", "post-请求失败！");
			// 请求失败
			tv_unusual_text.setText(GlobalVariable.NetworkError);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			ll_unusual.setEnabled(true);
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NetworkError,
					Toast.LENGTH_SHORT);
			toast.show();
			if (pdlv_information_list.isRefreshOver()) {
				pdlv_information_list.onRefreshComplete();
			}
		}

		@Override
		public void onFinish() {
			// Clears the guard set in onScrollStateChanged whatever the outcome, so the next page
			// can be requested.
			isLoading = false;
		}
		});
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// 判断是否有网络
		if (!new ToolClass().isNetworkConnected(activity)) {
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();
			// 取消刷新
			if (pdlv_information_list.isRefreshOver()) {
				pdlv_information_list.onRefreshComplete();
			}
		} else {
			// Resets paging to page 1; the page-1 response then replaces the list and re-adds the
			// footer.
			isData = true;
			page = 1;
			articles = new ArrayList<HashMap<String, Object>>();
			pdlv_information_list.removeFooterView(loadView);
			// 获取列表
			httpGetInformation();
		}
		// 加载10秒
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(10 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// 取消刷新
				if (pdlv_information_list.isRefreshOver()) {
					pdlv_information_list.onRefreshComplete();
				}
			}
		}.execute(null, null, null);
	}

	/** 点击列表某项时触发事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// 跳过下拉头部和加载更多尾部
		if (position < 1 || articles.size() == position - 1) {

		} else {
			if (articles.size() > 0) {
				Intent intent = new Intent(activity, NewsDetailActivity.class);
				// Passes the row's aid as a string along with the whole row map.
				intent.putExtra("isVideo", false);
				intent.putExtra("aid", articles.get(position - 1).get("aid")
						.toString());
				intent.putExtra("hashMap", articles.get(position - 1));
				activity.startActivity(intent);
				// The new screen slides in from the right.
				activity.overridePendingTransition(
						R.anim.animation_right_arrive_left,
						R.anim.animation_left_arrive_right);
			}
		}
	}

	/** 滑动监听 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停留时加载更多（上一页还在加载时不再请求）
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isData && !isLoading
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
			if (!new ToolClass().isNetworkConnected(activity)) {
				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				loadViews.Loading();
				isLoading = true;
				httpGetInformation();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is allowed only while the list is scrolled to its top row.
		if (firstVisibleItem == 0) {
			pdlv_information_list.setIsRefreshable(true);
		} else {
			pdlv_information_list.setIsRefreshable(false);
		}
	}

	/** 点击事件监听 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The hint panel is clickable only after a no-network or error state; a tap retries page 1
		// and switches the panel back to its loading look.
		case R.id.ll_unusual:
			if (!new ToolClass().isNetworkConnected(activity)) {
				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();
				// 取消刷新
				if (pdlv_information_list.isRefreshOver()) {
					pdlv_information_list.onRefreshComplete();
				}
			} else {
				isData = true;
				page = 1;
				articles = new ArrayList<HashMap<String, Object>>();
				pdlv_information_list.removeFooterView(loadView);
				ll_unusual.setEnabled(false);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……");
				httpGetInformation();
			}
			break;
		default:
			break;
		}
	}
}
