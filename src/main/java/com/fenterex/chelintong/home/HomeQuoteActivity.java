/*
 * Runs the quote tab of a home screen. It binds to a layout passed in by the caller, shows any
 * cached first page of quotes, then posts a filter-and-page request and fills a pull-down list
 * with the parsed JSON rows. Three filter buttons (brand, price, level) open a popup list. Picking
 * a row stores its position and ccid in the parallel arrays index and ccids, resets page to 1 and
 * reloads. The fields page, isData and isLoading are shared by the response handler,
 * pull-to-refresh, the retry view and the scroll listener, and together they decide when another
 * page may be requested. A filter label's tag of "1" marks which popup list is open, and the
 * item-click handler reads those tags to know which option list a picked row comes from.
 */
package com.fenterex.chelintong.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.QuoteFiltrateAdapter;
import com.fenterex.chelintong.adapter.QuoteListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.LoadView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.CarSeriesDetailActivity;
import com.fenterex.chelintong.pulldown.PullDownListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 首页报价
 */
public class HomeQuoteActivity implements PullDownListView.OnRefreshListener,
		AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

	// 判断是否有下一页
	private boolean isData = false;
	/**
	 * Rows shown in the quote list. Reload paths replace it with a new empty list, and the success
	 * handler appends each page's rows and passes the list to the adapter through setData.
	 */
	private ArrayList<HashMap<String, Object>> quotes = new ArrayList<HashMap<String, Object>>();
	/**
	 * Brand options, each a map with "title" and "ccid". They come from the cache or the server,
	 * with a "全部" row put first.
	 */
	private ArrayList<HashMap<String, Object>> brandHashMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * Price options, built locally on first use and kept across popups.
	 */
	private ArrayList<HashMap<String, Object>> priceHashMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * Level options, built the same way as the price options.
	 */
	private ArrayList<HashMap<String, Object>> levelHashMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * Starts at 1. The success handler increments it only after a full page, and refresh, retry
	 * and filter changes reset it to 1.
	 */
	private int page = 1;// 判断当前读到第几页
	private boolean isLoading = false;// 正在加载下一页，防止重复请求
	/**
	 * Measured when the popup opens and reused by hideAnimation, so the list slides back up by the
	 * same distance it dropped.
	 */
	private int height;// 高度
	/**
	 * Key for the brand option list inside the brand cache.
	 */
	private String brandCacheName = "brandHashMaps";
	/**
	 * Key for the first page of quotes inside the quote cache.
	 */
	private String quoteCacheName = "quoteHashMaps";

	/**
	 * Selected row position per filter, in the order brand, price, level. It is restored as the
	 * list selection when that popup reopens.
	 */
	private int[] index = new int[] { 0, 0, 0 };
	/**
	 * Selected ccid per filter, in the same order, sent as ccid1, ccid10 and ccid8. "0" is the
	 * ccid of the "全部" row in every option list, so the defaults mean no filter.
	 */
	private String[] ccids = new String[] { "0", "0", "0" };

	private View view;
	private Activity activity;
	private Toast toast;
	private LoadView loadViews;
	/**
	 * Footer row for scroll loading, created once. It is added after a page-1 success, and each
	 * reload path removes it before requesting page 1 again.
	 */
	private View loadView;// 滚动加载

	private PopupWindow popupWindow;

	// 网络异常图片
	private LinearLayout ll_unusual;
	private ProgressBar pb_unusual_bar;// 进度条
	private ImageView iv_unusual_image;// 网络叉叉
	private TextView tv_unusual_text;// 文本
	// 下面筛选
	private RelativeLayout rv_quote_filtrate_brand,
			rv_quote_filtrate_price, rv_quote_filtrate_level;
	/**
	 * Filter labels in the same order as index and ccids. Their tags ("0" or "1") record which
	 * popup is open.
	 */
	private TextView[] textViews;// 数组
	// 筛选上来的内容
	private LinearLayout ll_quote_filtrate;
	private ListView lv_quote_filtrate_list;// 筛选列表
	private QuoteFiltrateAdapter qfAdapter;// 适配器
	// 报价列表
	private PullDownListView pdlv_quote_list;// 下拉刷新
	private QuoteListAdapter qlAdapter;// 适配器

	private ACache brandCache;
	private ACache quoteCache;

	public HomeQuoteActivity(View view, Activity activity) {
		this.view = view;
		this.activity = activity;

		toast = new Toast(activity);

		loadViews = new LoadView();
		// The footer's state is switched through loadViews: Loading while a page is pending,
		// PullUp when more pages exist, Loaded when the last page has arrived.
		loadView = loadViews.InitView(activity);

		ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) view
				.findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);

		rv_quote_filtrate_brand = (RelativeLayout) view
				.findViewById(R.id.rv_quote_filtrate_brand);
		rv_quote_filtrate_price = (RelativeLayout) view
				.findViewById(R.id.rv_quote_filtrate_price);
		rv_quote_filtrate_level = (RelativeLayout) view
				.findViewById(R.id.rv_quote_filtrate_level);

		textViews = new TextView[] {
				(TextView) view.findViewById(R.id.tv_quote_filtrate_brand),
				(TextView) view.findViewById(R.id.tv_quote_filtrate_price),
				(TextView) view.findViewById(R.id.tv_quote_filtrate_level) };

		pdlv_quote_list = (PullDownListView) view
				.findViewById(R.id.pdlv_quote_list);

		qlAdapter = new QuoteListAdapter(activity, quotes);
		pdlv_quote_list.setAdapter(qlAdapter);

		pdlv_quote_list.setOnScrollListener(this);
		pdlv_quote_list.setonRefreshListener(this);
		pdlv_quote_list.setOnItemClickListener(this);

		rv_quote_filtrate_brand.setOnClickListener(this);
		rv_quote_filtrate_price.setOnClickListener(this);
		rv_quote_filtrate_level.setOnClickListener(this);

		// The cached list replaces quotes. If it has rows, they are shown at once and the refresh
		// header stays visible while the network request runs.
		quoteCache = ACache.get(activity, GlobalVariable.QuoteBrand);

		quotes = (ArrayList<HashMap<String, Object>>) quoteCache
				.getAsObject(quoteCacheName);

		if (quotes != null && quotes.size() > 0) {

			qlAdapter.setData(quotes);
			qlAdapter.notifyDataSetChanged();

			// Shows the refresh header as feedback that fresh data is being fetched over the
			// cached rows.
			pdlv_quote_list.onRefreshIng();

			// Fallback that ends the refresh header after 10000 ms if no response has ended it
			// first.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pdlv_quote_list.isRefreshOver()) {
						pdlv_quote_list.onRefreshComplete();
					}
				}
			}, 10000);

		} else {

			// With nothing cached, the error view doubles as a loading indicator until the first
			// response arrives.
			ll_unusual.setVisibility(View.VISIBLE);
			ll_unusual.setOnClickListener(this);
			// The error view stays disabled while a load is running, so tapping it cannot start a
			// second request. Only the failure and no-network paths enable it again.
			ll_unusual.setEnabled(false);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……");

		}

		// The network check runs whether or not cached rows were shown. Without a network, any
		// cached rows stay visible and the error view becomes an enabled retry button.
		if (!new ToolClass().isNetworkConnected(activity)) {

			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();

			tv_unusual_text.setText(GlobalVariable.NotNetwork);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			ll_unusual.setEnabled(true);

			if (pdlv_quote_list.isRefreshOver()) {
				pdlv_quote_list.onRefreshComplete();
			}

		} else {
			httpGetQuote();
		}

	}

	/**
	 * 报价列表获取数据
	 */
	private void httpGetQuote() {

		// Reads page and ccids at call time, so every caller sets them before calling.
		RequestParams params = new RequestParams();

		params.put("ccid1", ccids[0]);
		params.put("ccid10", ccids[1]);
		params.put("ccid8", ccids[2]);
		params.put("page", page);

		params.setContentEncoding("UTF-8");

		// 创建异步请求的客户端对象
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// 发送请求
		httpClient.post(GlobalVariable.HttpUrlCar + "offer3", params,
				new AsyncHttpResponseHandler() {
					// Handles both first loads and later pages. Page 1 replaces the list and
					// caches it; later pages append.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {

							String responseMsg = new String(responseBody);

							// A fresh list on page 1 lets the page-1 response replace old rows,
							// while later pages keep appending to the same list.
							if (page == 1) {
								quotes = new ArrayList<HashMap<String, Object>>();
							}

							// Expects a top-level JSON array of objects. Any other body throws
							// into the catch below, which shows the network-error state.
							ArrayList<HashMap<String, Object>> hashMaps = JSON
									.parseObject(
											responseMsg,
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});

							quotes.addAll(hashMaps);

							Log.i("JSON", hashMaps.toString());

							// An empty first page clears the list, shows "没有数据" and turns off
							// scroll loading. An empty later page is handled below.
							if (hashMaps.size() <= 0 && page == 1) {

								qlAdapter.setData(quotes);
								qlAdapter.notifyDataSetChanged();
								ll_unusual.setVisibility(View.VISIBLE);
								pb_unusual_bar.setVisibility(View.GONE);
								iv_unusual_image.setVisibility(View.VISIBLE);
								tv_unusual_text.setText("没有数据");

								isData = false;

							} else if (hashMaps.size() >= 0) {

								// Marks that further pages may exist. The last-page check below
								// can turn this off again.
								isData = true;

								// Only the first page adds the footer, hides the error view, ends
								// the refresh header and is cached, so the cache holds the rows
								// the constructor shows on the next start.
								if (page == 1) {
									pdlv_quote_list.addFooterView(loadView);
									// 更新后隐藏
									ll_unusual.setVisibility(View.GONE);
									// 更新完后调用该方法结束刷新
									if (pdlv_quote_list.isRefreshOver()) {
										pdlv_quote_list.onRefreshComplete();
									}
									// 不为空进行缓存
									quoteCache.put(quoteCacheName,
											hashMaps);
								}

								// 判断是否有下一页
								if ((hashMaps.size() < 10 && hashMaps.size() > 0)
										|| (hashMaps.size() == 0 && page != 1)) {
									// A short page (1 to 9 rows) or an empty later page counts as
									// the last page. For example, 10 rows on page 2 shows PullUp
									// and moves page to 3, while 7 rows shows Loaded, sets isData
									// false and leaves page at 2.
									loadViews.Loaded();
									isData = false;
									qlAdapter.setData(quotes);
									qlAdapter.notifyDataSetChanged();

								} else {

									loadViews.PullUp();
									qlAdapter.setData(quotes);
									qlAdapter.notifyDataSetChanged();

									// The page advances only after a full page of 10 rows. A
									// failed request therefore retries the same page on the next
									// scroll.
									page++;

								}
							}

						} catch (Exception e) {
							// Reached when the body cannot be parsed. It shows the same retry
							// state as a failed request.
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

							if (pdlv_quote_list.isRefreshOver()) {
								pdlv_quote_list.onRefreshComplete();
							}

						}

					}

					// Keeps the rows already shown and enables the error view for retry. If an
					// earlier page-1 success hid that view, only the toast is visible.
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

						if (pdlv_quote_list.isRefreshOver()) {
							pdlv_quote_list.onRefreshComplete();
						}

					}

					// Runs after success or failure. It releases the isLoading guard that
					// onScrollStateChanged sets, so scrolling can request a page again.
					@Override
					public void onFinish() {
						isLoading = false;
					}

				});

	}

	/**
	 * 展示筛选
	 */
	private void showFiltratePopup(int type) {

		// Inflates a new popup on every open and replaces ll_quote_filtrate,
		// lv_quote_filtrate_list and qfAdapter. Later calls to brandData, priceData and levelData
		// therefore fill the current popup's list.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View popView = inflater.inflate(R.layout.popup_quote_filtrate, null);

		ll_quote_filtrate = (LinearLayout) popView
				.findViewById(R.id.ll_quote_filtrate);
		lv_quote_filtrate_list = (ListView) popView
				.findViewById(R.id.lv_quote_filtrate_list);

		View v_quote_filtrate_lucency = popView
				.findViewById(R.id.v_quote_filtrate_lucency);// 透明

		// 品牌，价格，级别
		View[] views = new View[] {
				popView.findViewById(R.id.v_quote_filtrate_brand),
				popView.findViewById(R.id.v_quote_filtrate_price),
				popView.findViewById(R.id.v_quote_filtrate_level) };

		// The three tabs inside the popup are handled by the v_quote_filtrate_* cases in onClick.
		for (final View view : views) {
			view.setOnClickListener(this);
		}

		// The adapter starts empty, and the switch below fills it with the option list for the
		// requested type.
		qfAdapter = new QuoteFiltrateAdapter(activity,
				new ArrayList<HashMap<String, Object>>(), index[0]);
		lv_quote_filtrate_list.setAdapter(qfAdapter);

		v_quote_filtrate_lucency.setOnClickListener(this);
		lv_quote_filtrate_list.setOnItemClickListener(this);

		switch (type) {
		case 0:
			brandData();
			break;

		case 1:
			priceData();
			break;

		case 2:
			levelData();
			break;

		default:
			break;
		}

		// The popup fills the screen below the anchor. Tapping its transparent area closes it
		// through onClick.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置显示位置
		View view = this.view.findViewById(R.id.view_quote_filtrate);
		popupWindow.showAsDropDown(view);
		// 设置可以获得焦点
		popupWindow.setFocusable(true);
		popupWindow.update();

		// 获取LinearLayout的尺寸
		height = new ToolClass().getControlWidthOrHeigh(ll_quote_filtrate,
				false);

		// 动画效果，从上面掉下
		Animation animation = new TranslateAnimation(0, 0, -height, 0);
		// The list starts height pixels above its place and slides down. setFillAfter keeps it at
		// the end position.
		animation.setFillAfter(true);
		animation.setDuration(GlobalVariable.TIME_KEYBOARD);
		lv_quote_filtrate_list.startAnimation(animation);

	}

	/**
	 * 筛选关闭动画
	 */
	private void hideAnimation() {

		// 动画效果，向上收起
		Animation animation = new TranslateAnimation(0, 0, 0, -height);
		// The list slides up by the height measured on open.
		animation.setFillAfter(true);
		animation.setDuration(GlobalVariable.TIME_KEYBOARD);
		lv_quote_filtrate_list.startAnimation(animation);

		// 定时关闭
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Dismissal is delayed by the animation's duration so the slide-up can finish
				// first.
				popupWindow.dismiss();
			}
		}, GlobalVariable.TIME_KEYBOARD);

	}

	/**
	 * 品牌数据加载
	 */
	private void httpGetBrand() {

		// Sends no parameters. The response is an object whose "all" key holds the array of brand
		// rows.
		RequestParams params = new RequestParams();

		params.setContentEncoding("UTF-8");

		// 创建异步请求的客户端对象
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// 发送请求
		httpClient.post(GlobalVariable.HttpUrlFind + "getppallaz", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String responseMsg = new String(responseBody);

							String datas = JSON.parseObject(responseMsg)
									.getString("all");

							ArrayList<HashMap<String, Object>> hashMaps = JSON
									.parseObject(
											datas,
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});

							// The "全部" row with ccid "0" goes first, so position 0 means no brand
							// filter, matching the default in ccids.
							HashMap<String, Object> all = new HashMap<String, Object>();

							all.put("title", "全部");
							all.put("ccid", "0");

							// Appends to the list that brandData set to a new empty list just
							// before this request.
							brandHashMaps.add(all);
							brandHashMaps.addAll(hashMaps);

							Log.i("JSON", brandHashMaps.toString());

							// Caching the full list lets later popups skip this request.
							brandCache.put(brandCacheName, brandHashMaps);

							qfAdapter.setDataIndex(brandHashMaps, index[0]);
							qfAdapter.notifyDataSetChanged();
							lv_quote_filtrate_list.setSelection(index[0]);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] bytes, Throwable error) {
						// A failed brand request only shows a toast, and the popup list stays
						// empty.
						Log.e("http", "post-请求失败！");

						toast.cancel();
						toast = Toast.makeText(activity,
								GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
						toast.show();

					}

				});

	}

	/**
	 * 品牌数据
	 */
	private void brandData() {
		// 品牌
		brandCache = ACache.get(activity, GlobalVariable.FiltrateBrand);

		// Reads the cache on every open. A missing or empty cached list falls through to a server
		// request.
		brandHashMaps = (ArrayList<HashMap<String, Object>>) brandCache
				.getAsObject(brandCacheName);

		if (brandHashMaps != null && brandHashMaps.size() > 0) {
			qfAdapter.setDataIndex(brandHashMaps, index[0]);
			qfAdapter.notifyDataSetChanged();
			lv_quote_filtrate_list.setSelection(index[0]);

		} else {

			brandHashMaps = new ArrayList<HashMap<String, Object>>();

			httpGetBrand();

		}
	}

	/**
	 * 价钱数据
	 */
	private void priceData() {

		// Built only once, because the list outlives the popup. strings and ccidss pair up by
		// position, and the loop indexes both by strings.length, so ccidss needs at least as many
		// entries.
		if (priceHashMaps == null || priceHashMaps.size() <= 0) {

			String[] strings = new String[] { "全部", "5万以下", "5万-10万",
					"10万-15万", "15万-20万", "20万-25万", "25万-40万", "40万-80万", "80万以上" };
			String[] ccidss = new String[] { "0", "379", "380", "381", "382",
					"1369", "1241", "1242", "1243" };

			HashMap<String, Object> hashMap;
			for (int i = 0; i < strings.length; i++) {
				hashMap = new HashMap<String, Object>();
				hashMap.put("title", strings[i]);
				hashMap.put("ccid", ccidss[i]);

				priceHashMaps.add(hashMap);
			}

		}

		// Restores the last picked price row as the selection.
		qfAdapter.setDataIndex(priceHashMaps, index[1]);
		qfAdapter.notifyDataSetChanged();
		lv_quote_filtrate_list.setSelection(index[1]);

	}

	/**
	 * 级别数据
	 */
	private void levelData() {

		// Built the same way as the price list, once, with 12 title and ccid pairs matched by
		// position.
		if (levelHashMaps == null || levelHashMaps.size() <= 0) {
			String[] strings = new String[] { "全部", "微型车", "小型车", "紧凑型车",
					"中型车", "中大型车", "豪华车", "MPV", "SUV", "跑车", "面包车", "皮卡" };
			String[] ccidss = new String[] { "0", "365", "366", "367", "368",
					"369", "370", "371", "372", "373", "374", "1377" };

			HashMap<String, Object> hashMap;
			for (int i = 0; i < strings.length; i++) {
				hashMap = new HashMap<String, Object>();
				hashMap.put("title", strings[i]);
				hashMap.put("ccid", ccidss[i]);

				levelHashMaps.add(hashMap);
			}

		}

		// Restores the last picked level row as the selection.
		qfAdapter.setDataIndex(levelHashMaps, index[2]);
		qfAdapter.notifyDataSetChanged();
		lv_quote_filtrate_list.setSelection(index[2]);

	}

	/**
	 * 改变样式
	 * 
	 * @param index
	 */
	private void setTextStyle(int index) {

		// 选中样式变化
		for (TextView tv : textViews) {
			// Every label is first reset to the normal colour and tag "0", so at most one label is
			// marked.
			tv.setTextColor(activity.getResources().getColor(
					R.color.quote_filtrate_text));

			tv.setTag("0");
		}

		// 选中数组改变颜色
		if (index >= 0 && index < textViews.length) {
			// A value of -1, used when the popup closes, leaves every label unmarked.
			textViews[index].setTextColor(activity.getResources().getColor(
					R.color.quote_filtrate_focused));

			textViews[index].setTag("1");
		}

	}

	/**
	 * Pull-down restarts from page 1 with the current filters. The old rows stay visible until the
	 * response passes the new list to the adapter.
	 */
	@Override
	public void onRefresh() {

		// 网络判断
		if (!new ToolClass().isNetworkConnected(activity)) {

			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();

			if (pdlv_quote_list.isRefreshOver()) {
				pdlv_quote_list.onRefreshComplete();
			}

		} else {
			isData = true;

			page = 1;
			quotes = new ArrayList<HashMap<String, Object>>();// 重新赋值（重新加载）
			// Removing the footer before the request keeps it from being added twice when the
			// page-1 success adds it again.
			pdlv_quote_list.removeFooterView(loadView);

			httpGetQuote();
		}

		// 10秒后强制结束刷新
		new AsyncTask<Void, Void, Void>() {

			// Waits 10 seconds off the main thread, then ends the refresh header in onPostExecute
			// if the response has not already done so.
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
				// 更新完后调用该方法结束刷新
				if (pdlv_quote_list.isRefreshOver()) {
					pdlv_quote_list.onRefreshComplete();
				}
			}
		}.execute(null, null, null);

	}

	/**
	 * One handler serves both the quote list and the popup option list, told apart by the parent's
	 * id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.pdlv_quote_list:
			// Subtracts 1 for the pull-down header row. For example, tapping the first quote gives
			// position 1 and reads quotes.get(0), while a tap on the footer gives quotes.size(),
			// which the check below skips.
			position = position - 1;

			if (quotes.size() != position && quotes.size() > 0) {
				Intent intent = new Intent(activity,
						CarSeriesDetailActivity.class);

				intent.putExtra("hashMap", quotes.get(position));

				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.animation_right_arrive_left,
						R.anim.animation_left_arrive_right);
			}
			break;

		case R.id.lv_quote_filtrate_list:

			// Finds the filter whose label tag is "1", meaning its popup is open, and stores the
			// tapped position and that row's ccid. For example, tapping row 2 with the price popup
			// open sets index[1] to 2 and ccids[1] to "380".
			for (int i = 0; i < textViews.length; i++) {

				if (textViews[i].getTag().equals("1")) {

					index[i] = position;

					switch (i) {
					case 0:
						ccids[i] = (String) brandHashMaps.get(position).get("ccid");
						break;

					case 1:
						ccids[i] = (String) priceHashMaps.get(position).get("ccid");
						break;

					case 2:
						ccids[i] = (String) levelHashMaps.get(position).get("ccid");
						break;

					default:
						break;
					}
				}
			}

			// Clears the tags only after they have been read, so the loop above can still find the
			// open filter.
			setTextStyle(-1);
			// 筛选关闭
			popupWindow.dismiss();

			// Shows the loading state for the new filter combination while page 1 is requested.
			ll_unusual.setVisibility(View.VISIBLE);
			ll_unusual.setOnClickListener(this);
			ll_unusual.setEnabled(false);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……");

			isData = true;

			page = 1;
			quotes = new ArrayList<HashMap<String, Object>>();// 重新赋值（重新加载）
			pdlv_quote_list.removeFooterView(loadView);

			// 网络判断
			if (!new ToolClass().isNetworkConnected(activity)) {

				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();

				tv_unusual_text.setText(GlobalVariable.NotNetwork);
				pb_unusual_bar.setVisibility(View.GONE);
				iv_unusual_image.setVisibility(View.VISIBLE);
				ll_unusual.setEnabled(true);

				if (pdlv_quote_list.isRefreshOver()) {
					pdlv_quote_list.onRefreshComplete();
				}

			} else {
				// Jumps back to the top so the new results are seen from their first row.
				pdlv_quote_list.setSelection(0);
				httpGetQuote();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Routes taps from the filter bar, the retry view and the controls inside the popup.
		switch (view.getId()) {
		case R.id.rv_quote_filtrate_brand:// 品牌
			setTextStyle(0);
			showFiltratePopup(0);
			break;

		case R.id.rv_quote_filtrate_price:// 价格
			setTextStyle(1);
			showFiltratePopup(1);
			break;

		case R.id.rv_quote_filtrate_level:// 级别
			setTextStyle(2);
			showFiltratePopup(2);
			break;

		// The retry tap only works when the view is enabled, which happens after a failed load or
		// when there was no network.
		case R.id.ll_unusual:// 错误界面
			// 网络判断
			if (!new ToolClass().isNetworkConnected(activity)) {

				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();

				if (pdlv_quote_list.isRefreshOver()) {
					pdlv_quote_list.onRefreshComplete();
				}

			} else {
				// Retry follows the same reset as pull-to-refresh, and also puts the error view
				// back into its disabled loading state.
				isData = true;

				page = 1;
				quotes = new ArrayList<HashMap<String, Object>>();// 重新赋值（重新加载）
				pdlv_quote_list.removeFooterView(loadView);

				ll_unusual.setEnabled(false);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……");

				httpGetQuote();
			}
			break;

		// A tap outside the option list closes the popup and clears the label marks.
		case R.id.v_quote_filtrate_lucency:// 筛选透明
			setTextStyle(-1);
			hideAnimation();
			break;

		case R.id.v_quote_filtrate_brand:
			// A tab in the open popup switches the list to its own filter if another filter is
			// shown, and closes the popup if it is already the shown one.
			if (textViews[0].getTag().equals("0")) {
				setTextStyle(0);
				brandData();
			} else if (textViews[0].getTag().equals("1")) {
				hideAnimation();
				setTextStyle(-1);
			}
			break;

		case R.id.v_quote_filtrate_price:
			if (textViews[1].getTag().equals("0")) {
				setTextStyle(1);
				priceData();
			} else if (textViews[1].getTag().equals("1")) {
				hideAnimation();
				setTextStyle(-1);
			}
			break;

		case R.id.v_quote_filtrate_level:
			if (textViews[2].getTag().equals("0")) {
				setTextStyle(2);
				levelData();
			} else if (textViews[2].getTag().equals("1")) {
				hideAnimation();
				setTextStyle(-1);
			}
			break;

		default:
			break;

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops on the last row, which is the footer,
		// isData says more pages exist and no page request is still pending.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isData && !isLoading
				&& view.getLastVisiblePosition() == view.getCount() - 1) {

			// 网络判断
			if (!new ToolClass().isNetworkConnected(activity)) {

				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();

			} else {
				// The footer shows Loading and isLoading is set before the request. onFinish
				// clears isLoading when the request ends.
				loadViews.Loading();// 显示加载
				isLoading = true;
				httpGetQuote();
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is allowed only while the first row is at the top, so pulling in
		// mid-list scrolls instead of refreshing.
		if (firstVisibleItem == 0) {
			pdlv_quote_list.setIsRefreshable(true);
		} else {
			pdlv_quote_list.setIsRefreshable(false);
		}
	}

}
