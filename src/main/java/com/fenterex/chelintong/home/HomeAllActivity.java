/*
 * Drives the home tab's content: given an inflated view and its host activity, it fills a banner,
 * a news list, a new-car grid, a dealer list and a quote list from one POST response whose five
 * arrays become lists of maps. On start it shows cached lists when all five are non-empty, and
 * otherwise a placeholder panel that tracks loading, failure and retry. The constructor, pull-down
 * refresh and the placeholder tap all fetch through httpGetHome. Its success path replaces the
 * five fields, pushes them into the adapters and writes them back to the cache. Row taps read the
 * same fields by position to open detail screens.
 */
package com.fenterex.chelintong.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.DealerHomeListAdapter;
import com.fenterex.chelintong.adapter.NewCarAdapter;
import com.fenterex.chelintong.adapter.NewsListAdapter;
import com.fenterex.chelintong.adapter.QuoteHomeListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.MyGridView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.CarSeriesDetailActivity;
import com.fenterex.chelintong.detail.DealerDetailActivity;
import com.fenterex.chelintong.detail.NewsDetailActivity;
import com.fenterex.chelintong.pulldown.PullDownElasticImp;
import com.fenterex.chelintong.pulldown.PullDownScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Not an Activity subclass: it holds a View and the Activity that owns it, and acts as its own
 * listener for pull-down refresh, row clicks and the placeholder click.
 */
public class HomeAllActivity implements PullDownScrollView.RefreshListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private View view;
	private Activity activity;
	private ShowHomeAllBanner showBanner;
	private MyGridView mgv_home_new_car;
	private ListView lv_home_today_major, lv_home_dealer, lv_home_quote;
	/**
	 * Kept as one reference: each message cancels the previous Toast before a new one replaces it,
	 * so repeated errors do not queue. The Toast made in the constructor only gives the first
	 * cancel() a non-null target.
	 */
	private Toast toast;
	/**
	 * Cache opened under GlobalVariable.HomeAll; the five keys read in the constructor must match
	 * the ones written after a successful response.
	 */
	private ACache homeCache;
	private PullDownScrollView pdsv_home_pull_down_scroll;
	private LinearLayout ll_unusual;
	private ProgressBar pb_unusual_bar;
	private ImageView iv_unusual_image;
	private TextView tv_unusual_text;
	/**
	 * Start empty so the constructor's showX(true) calls can build adapters before the cache is
	 * read. Afterwards they hold whatever the cache or the last parsed response supplied, and
	 * onItemClick indexes them by row position.
	 */
	private ArrayList<HashMap<String, Object>> banners = new ArrayList<HashMap<String, Object>>(),
			todayMajors = new ArrayList<HashMap<String, Object>>(),
			newCars = new ArrayList<HashMap<String, Object>>(),
			dealers = new ArrayList<HashMap<String, Object>>(),
			quotes = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created once by the showX(true) calls; the showX(false) paths only swap their data, so they
	 * depend on those first calls having run.
	 */
	private NewsListAdapter nlAdapter;
	private NewCarAdapter ncAdapter;
	private DealerHomeListAdapter dhlAdapter;
	private QuoteHomeListAdapter qHlAdapter;
	private ToolClass toolClass;

	@SuppressWarnings("deprecation")
	public HomeAllActivity(View view, Activity activity) {
		this.view = view;
		this.activity = activity;
		toast = new Toast(activity);
		toolClass = new ToolClass();
		pdsv_home_pull_down_scroll = (PullDownScrollView) view
				.findViewById(R.id.pdsv_home_pull_down_scroll);
		ll_unusual = (LinearLayout) view.findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) view.findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) view.findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) view.findViewById(R.id.tv_unusual_text);
		// Banner图滚动设置
		showBanner = new ShowHomeAllBanner(view, activity);

		lv_home_today_major = (ListView) view
				.findViewById(R.id.lv_home_today_major);
		// The adapters are built here over the still-empty lists; rows arrive later through
		// setData.
		showTodayMajor(true);

		mgv_home_new_car = (MyGridView) view.findViewById(R.id.mgv_home_new_car);
		showNewCar(true);

		lv_home_dealer = (ListView) view.findViewById(R.id.lv_home_dealer);
		showDealer(true);

		lv_home_quote = (ListView) view.findViewById(R.id.lv_home_quote);
		showQuote(true);

		pdsv_home_pull_down_scroll.setRefreshListener(this);
		pdsv_home_pull_down_scroll.setPullDownElastic(new PullDownElasticImp(
				activity));

		// Each section is read back; a null or empty result for any key counts as a cache miss
		// below.
		homeCache = ACache.get(activity, GlobalVariable.HomeAll);
		banners = (ArrayList<HashMap<String, Object>>) homeCache
				.getAsObject("banners");
		todayMajors = (ArrayList<HashMap<String, Object>>) homeCache
				.getAsObject("todayMajors");
		newCars = (ArrayList<HashMap<String, Object>>) homeCache
				.getAsObject("newCars");
		dealers = (ArrayList<HashMap<String, Object>>) homeCache
				.getAsObject("dealers");
		quotes = (ArrayList<HashMap<String, Object>>) homeCache
				.getAsObject("quotes");
		// Example: cached banners, news, new cars and quotes that each have rows, plus an empty
		// dealer list, still take this branch. The screen then shows the placeholder and fetches
		// all five sections again rather than mixing cached and missing parts.
		if (todayMajors == null || todayMajors.size() <= 0
				|| newCars == null || newCars.size() <= 0
				|| dealers == null || dealers.size() <= 0
				|| quotes == null || quotes.size() <= 0
				|| banners == null || banners.size() <= 0) {

			ll_unusual.setVisibility(View.VISIBLE);
			ll_unusual.setOnClickListener(this);
			// Disabled while loading so a tap cannot start a second request. It is enabled again
			// when a request fails or there is no network.
			ll_unusual.setEnabled(false);
			pb_unusual_bar.setVisibility(View.VISIBLE);
			iv_unusual_image.setVisibility(View.GONE);
			tv_unusual_text.setText("正在加载数据……");
			// 网络检测，如果没连接网络，则吐司提示并结束刷新动作
			if (!new ToolClass().isNetworkConnected(activity)) {
				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();
				tv_unusual_text.setText(GlobalVariable.NotNetwork);
				pb_unusual_bar.setVisibility(View.GONE);
				iv_unusual_image.setVisibility(View.VISIBLE);
				ll_unusual.setEnabled(true);
				if (pdsv_home_pull_down_scroll.isRefreshOver())
					pdsv_home_pull_down_scroll.finishRefresh();
			} else {
				// isOne is true on this first network load; onRefresh passes false.
				httpGetHome(true);
			}
		} else {
			// All five sections are cached, so nothing is requested here. The pull-down view is
			// put in its refreshing state, and a 10-second timer ends it, checking isRefreshOver
			// first as every other finishRefresh call in this class does.
			pdsv_home_pull_down_scroll.onRefreshIng();

			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (pdsv_home_pull_down_scroll.isRefreshOver())
						pdsv_home_pull_down_scroll.finishRefresh();
				}
			}, 10000);

			banners = (ArrayList<HashMap<String, Object>>) homeCache
					.getAsObject("banners");
			todayMajors = (ArrayList<HashMap<String, Object>>) homeCache
					.getAsObject("todayMajors");
			newCars = (ArrayList<HashMap<String, Object>>) homeCache
					.getAsObject("newCars");
			dealers = (ArrayList<HashMap<String, Object>>) homeCache
					.getAsObject("dealers");
			quotes = (ArrayList<HashMap<String, Object>>) homeCache
					.getAsObject("quotes");
			// Passes true to the banner, as the network path does on its first load.
			showBanner.showBanner(banners, true);
			showTodayMajor(false);
			showNewCar(false);
			showDealer(false);
			showQuote(false);

		}

	}

	/**
	 * 请求服务器端数据
	 */
	private void httpGetHome(final boolean isOne) {
		// The request carries no parameters; the whole home page comes from the one POST to
		// GlobalVariable.HttpUrlIndex. isOne is forwarded only to showBanner.
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		new AsyncHttpClient().post(GlobalVariable.HttpUrlIndex, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int stateCode, Header[] header,
							byte[] bytes) {
						try {
							// The body is decoded with the platform default charset; the UTF-8
							// setting above applies to the request parameters, not to this
							// conversion.
							JSONObject jsonObject = JSON.parseObject(new String(
									bytes));
							Log.i("JSON", jsonObject.toString());

							// Any parse error, including a missing key, goes to the catch block.
							// The error panel is shown there, and the cache is left as it was.
							// Each section is parsed into a local first, so the fields still match
							// the rows shown when a later section fails to parse.
							ArrayList<HashMap<String, Object>> slide = JSON
									.parseObject(
											jsonObject.getString("slide"),
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});
							ArrayList<HashMap<String, Object>> recommend = JSON
									.parseObject(
											jsonObject.getString("recommend"),
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});
							ArrayList<HashMap<String, Object>> newcars = JSON
									.parseObject(
											jsonObject.getString("newcars"),
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});
							ArrayList<HashMap<String, Object>> recommendeddealer = JSON
									.parseObject(
											jsonObject
													.getString("recommendeddealer"),
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});
							ArrayList<HashMap<String, Object>> distributoroffer = JSON
									.parseObject(
											jsonObject
													.getString("distributoroffer"),
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});
							banners = slide;
							todayMajors = recommend;
							newCars = newcars;
							dealers = recommendeddealer;
							quotes = distributoroffer;
							// The adapters receive the new lists before the placeholder is hidden,
							// so the first successful load swaps the loading panel for filled
							// sections.
							showBanner.showBanner(banners, isOne);
							showTodayMajor(false);
							showNewCar(false);
							showDealer(false);
							showQuote(false);
							// The placeholder is hidden but left disabled; only the failure paths
							// enable it again.
							ll_unusual.setVisibility(View.GONE);
							if (pdsv_home_pull_down_scroll.isRefreshOver())
								pdsv_home_pull_down_scroll.finishRefresh();

							// 缓存数据
							homeCache.put("banners", banners);
							homeCache.put("todayMajors", todayMajors);
							homeCache.put("newCars", newCars);
							homeCache.put("dealers", dealers);
							homeCache.put("quotes", quotes);
						} catch (Exception e) {
							e.printStackTrace();
							// Same error display as onFailure: the spinner is swapped for the
							// image, the placeholder is enabled for a retry tap, the error is
							// toasted and any pull-down animation ends. The fields and adapters
							// keep their previous rows.
							tv_unusual_text.setText(GlobalVariable.NetworkError);
							pb_unusual_bar.setVisibility(View.GONE);
							iv_unusual_image.setVisibility(View.VISIBLE);
							ll_unusual.setEnabled(true);
							toast.cancel();
							toast = Toast.makeText(activity,
									GlobalVariable.NetworkError,
									Toast.LENGTH_SHORT);
							toast.show();
							if (pdsv_home_pull_down_scroll.isRefreshOver())
								pdsv_home_pull_down_scroll.finishRefresh();
						}
					}

					@Override
					public void onFailure(int stateCode, Header[] header,
							byte[] bytes, Throwable error) {
						// Runs on a non-success status or a connection error; any error body in
						// bytes is not read.
						Log.e("http", "post-请求失败！");
						tv_unusual_text.setText(GlobalVariable.NetworkError);
						pb_unusual_bar.setVisibility(View.GONE);
						iv_unusual_image.setVisibility(View.VISIBLE);
						ll_unusual.setEnabled(true);
						toast.cancel();
						toast = Toast.makeText(activity,
								GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
						toast.show();
						if (pdsv_home_pull_down_scroll.isRefreshOver())
							pdsv_home_pull_down_scroll.finishRefresh();
					}
				});
	}

	/**
	 * 获取各板块的“更多”控件
	 */
	public TextView[] getMoreOption(View view) {
		// Looked up in the view passed in, not the stored one; callers get them in the order new
		// car, dealer, quote.
		return new TextView[] {
				(TextView) view.findViewById(R.id.tv_home_new_car_more),
				(TextView) view.findViewById(R.id.tv_home_dealer_more),
				(TextView) view.findViewById(R.id.tv_home_quote_more) };
	}

	/**
	 * 今日焦点
	 */
	private void showTodayMajor(boolean isOne) {
		// isOne true wires a new adapter and the click listener; false reuses the adapter, so it
		// needs an earlier true call.
		if (isOne) {
			nlAdapter = new NewsListAdapter(activity, todayMajors);
			lv_home_today_major.setAdapter(nlAdapter);
			lv_home_today_major.setOnItemClickListener(this);
		} else {
			nlAdapter.setData(todayMajors);
			nlAdapter.notifyDataSetChanged();
		}
		// The rows changed, so the list's height is reset through ToolClass from its children; the
		// new-car grid below skips this step.
		toolClass.setListViewHeightBasedOnChildren(lv_home_today_major);
	}

	/**
	 * 新车
	 */
	private void showNewCar(boolean isOne) {
		if (isOne) {
			ncAdapter = new NewCarAdapter(activity, newCars);
			mgv_home_new_car.setAdapter(ncAdapter);
			mgv_home_new_car.setOnItemClickListener(this);
		} else {
			ncAdapter.setData(newCars);
			ncAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 经销商推荐
	 */
	private void showDealer(boolean isOne) {
		// Same create-or-refresh split as showTodayMajor, over the dealers field.
		if (isOne) {
			dhlAdapter = new DealerHomeListAdapter(activity, dealers);
			lv_home_dealer.setAdapter(dhlAdapter);
			lv_home_dealer.setOnItemClickListener(this);
		} else {
			dhlAdapter.setData(dealers);
			dhlAdapter.notifyDataSetChanged();
		}
		toolClass.setListViewHeightBasedOnChildren(lv_home_dealer);
	}

	/**
	 * 报价
	 */
	private void showQuote(boolean isOne) {
		// Same create-or-refresh split, over the quotes field.
		if (isOne) {
			qHlAdapter = new QuoteHomeListAdapter(activity, quotes);
			lv_home_quote.setAdapter(qHlAdapter);
			lv_home_quote.setOnItemClickListener(this);
		} else {
			qHlAdapter.setData(quotes);
			qHlAdapter.notifyDataSetChanged();
		}
		toolClass.setListViewHeightBasedOnChildren(lv_home_quote);
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		Log.i("pull", "刷新中...");
		// The 10-second timeout is posted before the network check, so it also runs when there is
		// no network. That path only shows the message and leaves ending the animation to this
		// timer.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (pdsv_home_pull_down_scroll.isRefreshOver())
					pdsv_home_pull_down_scroll.finishRefresh();
			}
		}, 10000);
		// 网络检测，如果没连接网络，则吐司提示并结束刷新动作
		if (!new ToolClass().isNetworkConnected(activity)) {
			toast.cancel();
			toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();
			// The placeholder text is updated even when the placeholder is hidden, and it is not
			// enabled here.
			tv_unusual_text.setText(GlobalVariable.NotNetwork);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
		} else {
			// 向服务器端请求数据
			httpGetHome(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// Each case reads the field list behind the tapped view, so position must match that
		// list's order. The two news-style sections open NewsDetailActivity with the aid as a
		// String plus the row map; the other two pass only the row map.
		switch (parent.getId()) {
		case R.id.lv_home_today_major:
			intent = new Intent(activity, NewsDetailActivity.class);
			intent.putExtra("isVideo", false);
			intent.putExtra("aid", todayMajors.get(position).get("aid")
					.toString());
			// The row is a HashMap, which is Serializable, so it can travel in the Intent as an
			// extra.
			intent.putExtra("hashMap", todayMajors.get(position));
			break;
		case R.id.mgv_home_new_car:
			intent = new Intent(activity, NewsDetailActivity.class);
			intent.putExtra("isVideo", false);
			intent.putExtra("aid", newCars.get(position).get("aid")
					.toString());
			intent.putExtra("hashMap", newCars.get(position));
			break;
		case R.id.lv_home_dealer:
			intent = new Intent(activity, DealerDetailActivity.class);
			intent.putExtra("hashMap", dealers.get(position));
			break;
		case R.id.lv_home_quote:
			intent = new Intent(activity, CarSeriesDetailActivity.class);
			intent.putExtra("hashMap", quotes.get(position));
			break;
		default:
			break;
		}
		// A tap on any other view leaves intent null and starts nothing.
		if (intent != null) {
			activity.startActivity(intent);
			activity.overridePendingTransition(
					R.anim.animation_right_arrive_left,
					R.anim.animation_left_arrive_right);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the placeholder. It is clickable only after a failed request or a missing
		// network has re-enabled it.
		case R.id.ll_unusual:
			// 网络检测，如果没连接网络，则吐司提示并结束刷新动作
			if (!new ToolClass().isNetworkConnected(activity)) {
				// The placeholder stays enabled on this path, so the user can tap again once
				// connected.
				toast.cancel();
				toast = Toast.makeText(activity, GlobalVariable.NotNetwork,
						Toast.LENGTH_SHORT);
				toast.show();
				if (pdsv_home_pull_down_scroll.isRefreshOver())
					pdsv_home_pull_down_scroll.finishRefresh();
			} else {
				// 重新请求数据
				todayMajors = new ArrayList<HashMap<String, Object>>();
				// Only todayMajors is reset before retrying; the other four fields keep their
				// values until a response replaces them. The panel returns to the loading state
				// the constructor sets.
				ll_unusual.setEnabled(false);
				pb_unusual_bar.setVisibility(View.VISIBLE);
				iv_unusual_image.setVisibility(View.GONE);
				tv_unusual_text.setText("正在加载数据……");
				// Passes true, as on the constructor's first load, which only changes what
				// showBanner receives.
				httpGetHome(true);
			}
			break;

		default:
			break;
		}
	}

}
