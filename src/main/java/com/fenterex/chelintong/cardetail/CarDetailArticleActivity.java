/*
 * Shows a paged list of articles for the car model id passed in the "ccid" extra, fetched by POST
 * from the car article endpoint and parsed from JSON into a list of maps. Creation, a tap on the
 * status area, pull-to-refresh and an idle scroll to the bottom all lead into httpGetArticle: the
 * first three reset page to 1 and start a fresh list, while scrolling asks for the next page.
 * Replies update the shared articles list and the page, isData and isLoading flags, and a request
 * counter lets only the newest request's reply take effect. Tapping a row opens the article detail
 * screen.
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
import com.fenterex.chelintong.adapter.NewsListAdapter;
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

public class CarDetailArticleActivity extends Activity implements PullDownListView.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	private PullDownListView pdlv_car_detail_article_list;// 文章列表
	private NewsListAdapter nlAdapter;
	/**
	 * Footer row built by loadViews.InitView; it is added to the list after a first page arrives
	 * and switched between the Loading, PullUp and Loaded states.
	 */
	private View loadView;
	private LoadView loadViews;
	/**
	 * Each new message cancels the current toast first, so rapid errors replace one another
	 * instead of queueing.
	 */
	private Toast toast;
	private LinearLayout ll_unusual;
	private ProgressBar pb_unusual_bar;
	private ImageView iv_unusual_image;
	private TextView tv_unusual_text;
	private Bundle bundle;
	/**
	 * Refresh and retry swap in a new list instead of clearing this one, and the adapter is only
	 * handed the new list when a reply calls setData.
	 */
	private ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String, Object>>();// 车型文章数据源
	private boolean isData = true;// 是否有数据
	private int page = 1;// 页数
	private boolean isLoading = false;// 正在加载下一页，防止重复请求
	private int requestNo = 0;// 最近一次请求的序号，更早请求的回复不再处理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail_article);

		// Created here only so the later toast.cancel() calls always have an object to act on.
		toast = new Toast(this);// 初始化Toast
		// The "ccid" value read from these extras is sent with every request.
		bundle = getIntent().getExtras();// 获取上一页面传值
		loadViews = new LoadView();
		loadView = loadViews.InitView(this);// 底部加载条初始化

		// 标题栏初始化
		TitleView tv_title = (TitleView) findViewById(R.id.tv_title);// 获取TitleView
		tv_title.showBack(this);// 显示返回按钮并给返回事件监听
		tv_title.setTitleTextOrSize("文章", 0);// 标题

		ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);// 容错
		pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);// 加载条
		iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);// 图片
		tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);// 文本
		pdlv_car_detail_article_list = (PullDownListView) findViewById(R.id.pdlv_car_detail_article_list);// 获取PullDownListView

		nlAdapter = new NewsListAdapter(this, articles);// 文章列表适配器
		pdlv_car_detail_article_list.setAdapter(nlAdapter);// 为ListView设置适配器

		// 事件监听
		pdlv_car_detail_article_list.setOnScrollListener(this);// 列表滚动监听
		pdlv_car_detail_article_list.setonRefreshListener(this);// 刷新监听
		pdlv_car_detail_article_list.setOnItemClickListener(this);// 列表项点击监听
		// The footer from loadView is added later, on the first page's reply.
		pdlv_car_detail_article_list.setFooterDividersEnabled(false);// 列表尾项不显示分割线

		// 加载数据
		ll_unusual.setVisibility(View.VISIBLE);
		ll_unusual.setOnClickListener(this);
		// The status area stays unclickable while loading; only a failed first-page load, or no
		// network, turns it back into a retry button.
		ll_unusual.setEnabled(false);// 失去可点击性
		pb_unusual_bar.setVisibility(View.VISIBLE);
		iv_unusual_image.setVisibility(View.GONE);
		tv_unusual_text.setText("正在加载数据……");
		// 判断是否有网络连接
		if (!new ToolClass().isNetworkConnected(this)) {
			toast.cancel();
			toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
			toast.show();
			tv_unusual_text.setText(GlobalVariable.NotNetwork);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			ll_unusual.setEnabled(true);// 恢复可点击性
			// 判断列表是否在刷新
			if (pdlv_car_detail_article_list.isRefreshOver())
				pdlv_car_detail_article_list.onRefreshComplete();// 停止刷新
		} else {
			httpGetArticle();
		}
	}

	private void httpGetArticle() {
		RequestParams params = new RequestParams();//地址参数
		// Page is the page still to be fetched; it only advances after a full page arrives.
		params.put("ccid", bundle.getString("ccid"));
		params.put("page", page);//页数
		params.setContentEncoding("UTF-8");
		final int thisRequest = ++requestNo;// 刷新或重试后，之前请求的回复作废
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler is created on the main thread, so both callbacks run there and may update
		// views directly.
		client.post(GlobalVariable.HttpUrlCar + "article", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Example: a scroll load takes number 3 and a refresh then takes number 4; when
				// reply 3 arrives it is dropped, so its rows never join the fresh list.
				if (thisRequest != requestNo)
					return;// 旧请求的回复
				// Cleared before parsing, so even a reply that fails to parse lets the next scroll
				// request go out.
				isLoading = false;
				try {
					ArrayList<HashMap<String, Object>> hashMaps = JSON.parseObject(new String(responseBody),
							new TypeReference<ArrayList<HashMap<String, Object>>>() {
							});
					// 给数据源赋值
					articles.addAll(hashMaps);
					// Rows are appended before any branch, so every case below shows the list with
					// this page included.
					Log.i("JSON", hashMaps.toString());
					// An empty first page empties the list, shows "没有数据" in the status area, never
					// adds the footer, and stops scroll loading.
					if (hashMaps.size() <= 0 && page == 1) {
						// 第一页没有数据
						nlAdapter.setData(articles);
						nlAdapter.notifyDataSetChanged();
						ll_unusual.setVisibility(View.VISIBLE);// 刷新后也显示无数据布局
						pb_unusual_bar.setVisibility(View.GONE);
						iv_unusual_image.setVisibility(View.VISIBLE);
						tv_unusual_text.setText("没有数据");
						isData = false;
					} else if (hashMaps.size() >= 0) {
						// The footer was removed by refresh or retry, so adding it again on page 1
						// leaves at most one footer.
						if (page == 1) {
							// 添加底部自定义加载View
							pdlv_car_detail_article_list.addFooterView(loadView);
							// 隐藏无数据布局
							ll_unusual.setVisibility(View.GONE);
							// 判断列表是否在刷新
							if (pdlv_car_detail_article_list.isRefreshOver())
								pdlv_car_detail_article_list.onRefreshComplete();// 停止刷新
						}
						// A short page (1 to 9 rows) or an empty later page marks the end.
						// Example: with 25 articles, page 1 and page 2 return 10 rows each and
						// page becomes 3; page 3 returns 5 rows, so the footer shows Loaded,
						// isData turns false and page stays 3.
						if ((hashMaps.size() < 10 && hashMaps.size() > 0) || (hashMaps.size() == 0 && page != 1)) {
							// 加载到最后一条
							loadViews.Loaded();
							isData = false;// 去掉加载时触发的事件
							// 更新列表
							nlAdapter.setData(articles);
							nlAdapter.notifyDataSetChanged();
						} else {
							// 更新列表
							loadViews.PullUp();
							nlAdapter.setData(articles);
							nlAdapter.notifyDataSetChanged();
							// Only after a full page, so the next scroll asks for the following
							// page.
							page++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure on page 1 makes the status area a retry button; on later pages it
					// only ends scroll loading.
					if (page == 1) {
						// 报错时则显示重新加载页
						tv_unusual_text.setText(GlobalVariable.NetworkError);
						pb_unusual_bar.setVisibility(View.GONE);
						iv_unusual_image.setVisibility(View.VISIBLE);
						ll_unusual.setEnabled(true);// 恢复可点击性
						toast.cancel();
						toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError,
								Toast.LENGTH_SHORT);
						toast.show();
						// 判断列表是否在刷新
						if (pdlv_car_detail_article_list.isRefreshOver())
							pdlv_car_detail_article_list.onRefreshComplete();// 停止刷新
					} else {
						// 加载到最后一条
						loadViews.Loaded();
						isData = false;// 去掉加载时触发的事件
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (thisRequest != requestNo)
					return;// 旧请求的回复
				isLoading = false;
				// This runs for any page; once a first page has succeeded the status area is
				// hidden, so only the toast is seen, and isData stays true so the next idle scroll
				// at the bottom tries again.
				Log.e("http", "post-请求失败！");
				// 请求失败时则显示重新加载页
				tv_unusual_text.setText(GlobalVariable.NetworkError);
				pb_unusual_bar.setVisibility(View.GONE);
				iv_unusual_image.setVisibility(View.VISIBLE);
				ll_unusual.setEnabled(true);// 恢复可点击性
				toast.cancel();
				toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
				toast.show();
				// 判断列表是否在刷新
				if (pdlv_car_detail_article_list.isRefreshOver())
					pdlv_car_detail_article_list.onRefreshComplete();// 停止刷新
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_unusual:
			// 判断是否有网络连接
			if (!new ToolClass().isNetworkConnected(this)) {
				toast.cancel();
				toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
				toast.show();
				// 判断列表是否在刷新
				if (pdlv_car_detail_article_list.isRefreshOver())
					pdlv_car_detail_article_list.onRefreshComplete();// 停止刷新
			} else {
				// Same reset as pull-to-refresh, plus the status area goes back to its loading
				// look and stops taking taps until a reply arrives.
				isData = true;
				isLoading = false;
				page = 1;
				articles = new ArrayList<HashMap<String, Object>>();
				// 移除底部自定义加载View
				pdlv_car_detail_article_list.removeFooterView(loadView);
				ll_unusual.setEnabled(false);// 失去可点击性
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……");
				httpGetArticle();
			}
			break;
		}
	}

	// 刷新事件接口
	@Override
	public void onRefresh() {
		// 判断是否有网络连接
		if (!new ToolClass().isNetworkConnected(this)) {
			toast.cancel();
			toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
			toast.show();
			// 判断列表是否在刷新
			if (pdlv_car_detail_article_list.isRefreshOver())
				pdlv_car_detail_article_list.onRefreshComplete();// 停止刷新
		} else {
			isData = true;
			isLoading = false;
			page = 1;
			articles = new ArrayList<HashMap<String, Object>>();
			// 移除底部自定义加载View
			pdlv_car_detail_article_list.removeFooterView(loadView);
			httpGetArticle();
		}
		// Ends the refresh indicator after 10 seconds, but only if isRefreshOver() still returns
		// true, so the spinner never stays up longer even when no reply comes.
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
				// 判断列表是否在刷新
				if (pdlv_car_detail_article_list.isRefreshOver())
					pdlv_car_detail_article_list.onRefreshComplete();// 停止刷新
			}

		}.execute(null, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse slide animation; for every key the method returns false
		// without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 结束本活动
			overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);// 本活动结束动画
		}
		return false;
	}

	// 列表项点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 位置减一为与数据源的对应
		position--;
		// After the decrement, a value equal to articles.size() is the row past the last article,
		// such as the footer: with 10 articles, a tap that becomes 10 is ignored.
		if (articles.size() != position && articles.size() > 0) {
			// 跳转文章详情页
			Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);// 启动新活动
			intent.putExtra("isVideo", false);
			intent.putExtra("aid", articles.get(position).get("aid").toString());
			// The whole row map goes along with its "aid" string so the detail screen gets the
			// list's fields too.
			intent.putExtra("hashMap", articles.get(position));
			startActivity(intent);// 开始活动
			overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);// 新活动进入动画
		}
	}

	/**
	 * Fetches the next page when scrolling stops with the last row, the footer, in view, and only
	 * while isData is still true and no page request is pending.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isData && !isLoading) {
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 判断是否有网络连接
				if (!new ToolClass().isNetworkConnected(this)) {
					toast.cancel();
					toast = Toast.makeText(this, GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// isLoading is set before the request, so more idle events at the bottom send
					// nothing until a reply clears it.
					loadViews.Loading();
					isLoading = true;
					httpGetArticle();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is allowed only while the first row is at the top of the visible rows;
		// scrolled further down, a pull does nothing.
		if (firstVisibleItem == 0) {
			pdlv_car_detail_article_list.setIsRefreshable(true);
		} else {
			pdlv_car_detail_article_list.setIsRefreshable(false);
		}
	}
}
