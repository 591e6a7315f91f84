/*
 * Shows one step of a car picker whose mode comes from the "type" extra. With 0 it posts the brand
 * query; with 1 it posts the series query with the "ccid1" extra; with 2 it posts the model query
 * with the "ccid" extra. The "title" extra names the screen. Each successful response fills the
 * list through a SelectCarAdapter built with the same mode number and hides the loading panel.
 * Failed requests, parse errors and a missing network show the no-network message in that panel
 * instead. When a screen started for result with request code 0 returns data, its "contrastHM" map
 * is forwarded to this screen's caller with result code 0, so a pick made in a nested screen is
 * passed on upward.
 */
package com.fenterex.chelintong.contrast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.SelectCarAdapter;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * @ClassName: SelectCarActivity
 * @Description: 车型_新车_对比列表中的车型列表的类
 * 
 */
public class SelectCarActivity extends Activity {
	private LinearLayout ll_unusual; // 异常页面
	private ProgressBar pb_unusual_bar; // 进度条
	private ImageView iv_unusual_image; // 错误的表情
	private TextView tv_unusual_text; // 异常文字内容
	private ListView lv_select_car_list;
	/**
	 * Launch extras, read for "title", "type", "ccid1" and "ccid".
	 */
	private Bundle bundle;
	private Context context;
	/**
	 * Holds the last toast so each new message cancels the previous one first. It is created empty
	 * in onCreate so the first cancel() has an object to act on.
	 */
	private Toast toast;

	/**
	 * Rows of the latest response. Each request replaces the whole list.
	 */
	private ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car);

		toast = new Toast(this);
		bundle = this.getIntent().getExtras();

		context = SelectCarActivity.this;

		TitleView tv_title = (TitleView) findViewById(R.id.tv_title);
		tv_title.showBack(this);
		tv_title.setTitleTextOrSize(bundle.getString("title"), 0);

		lv_select_car_list = (ListView) findViewById(R.id.lv_select_car_list);
		ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);

		// Loading state shown until a request finishes. If "type" is not 0, 1 or 2, no request is
		// sent and this state stays.
		ll_unusual.setVisibility(View.VISIBLE); // 设置异常框显示
		pb_unusual_bar.setVisibility(View.VISIBLE); // 设置加载中进度条显示
		iv_unusual_image.setVisibility(View.GONE); // 设置表情隐藏
		tv_unusual_text.setText("正在加载数据……"); // 设置异常文字显示

		// With no network no request is made, and the panel switches from the spinner to the error
		// image.
		if (!new ToolClass().isNetworkConnected(this)) {
			toast.cancel();
			toast = Toast.makeText(this, GlobalVariable.NotNetwork,
					Toast.LENGTH_SHORT);
			toast.show();

			tv_unusual_text.setText(GlobalVariable.NotNetwork); // 设置异常文字显示
			pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
			iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示

		} else {
			switch (bundle.getInt("type")) {
			case 0:
				httpGetBrand();
				break;
			case 1:
				httpGetSeries();
				break;
			case 2:
				httpGetModel();
				break;
			}
		}
	}

	/**
	 * @Description: 获取品牌列表
	 */
	private void httpGetBrand() {
		// No query parameters besides the encoding, so the brand list is unfiltered.
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(GlobalVariable.HttpUrlFind + "getpp", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// Decoded with the platform default charset. The body must be a JSON
							// array of objects. A parse or adapter error shows the same message as
							// a failed request.
							String str = new String(responseBody);

							// The parsed list goes to the adapter as is. An empty JSON array
							// therefore shows an empty list with the panel hidden.
							hashMaps = JSON
									.parseObject(
											str,
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});

							Log.i("JSON", hashMaps.toString());

							// Mode 0 matches this brand request. The series and model handlers
							// pass 1 and 2 to the same adapter class.
							final SelectCarAdapter scAdapter = new SelectCarAdapter(
									context, hashMaps, 0); // 生成适配器的Item和动态数组对应的元素
							lv_select_car_list.setAdapter(scAdapter);

							ll_unusual.setVisibility(View.GONE); // 设置异常框隐藏
						} catch (Exception e) {
							e.printStackTrace();
							tv_unusual_text.setText(GlobalVariable.NotNetwork); // 设置异常文字显示
							pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
							iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示
						}
					}

					// The library calls this for non-2xx statuses and transport errors. It shows
					// the same toast and panel as an offline start.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.e("http", "post-请求失败！");
						toast.cancel();
						toast = Toast.makeText(
								SelectCarActivity.this.getApplicationContext(),
								GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
						toast.show();

						tv_unusual_text.setText(GlobalVariable.NotNetwork); // 设置异常文字显示
						pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
						iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示
					}
				});
	}

	/**
	 * @Description: 根据传入的品牌id来获取车系
	 */
	private void httpGetSeries() {
		RequestParams params = new RequestParams();
		// The series request is keyed by the "ccid1" extra, which the Javadoc describes as the
		// brand id.
		params.put("ccid1", bundle.getString("ccid1"));
		params.setContentEncoding("UTF-8");

		AsyncHttpClient client = new AsyncHttpClient();
		// Series come from HttpUrlCar, while brands and models use HttpUrlFind.
		client.post(GlobalVariable.HttpUrlCar + "offer1", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// Same parsing and error handling as the brand request. Only the
							// adapter mode differs.
							String str = new String(responseBody);

							hashMaps = JSON
									.parseObject(
											str,
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});

							Log.i("JSON", hashMaps.toString());

							final SelectCarAdapter scAdapter = new SelectCarAdapter(
									context, hashMaps, 1); // 生成适配器的Item和动态数组对应的元素
							lv_select_car_list.setAdapter(scAdapter);

							ll_unusual.setVisibility(View.GONE); // 设置异常框隐藏
						} catch (Exception e) {
							e.printStackTrace();
							tv_unusual_text.setText(GlobalVariable.NotNetwork); // 设置异常文字显示
							pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
							iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.e("http", "post-请求失败！");
						toast.cancel();
						toast = Toast.makeText(
								SelectCarActivity.this.getApplicationContext(),
								GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
						toast.show();

						tv_unusual_text.setText(GlobalVariable.NotNetwork); // 设置异常文字显示
						pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
						iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示
					}
				});
	}

	/**
	 * @Description: 根据车系id来获取车款
	 */
	private void httpGetModel() {
		RequestParams params = new RequestParams();
		// The model request is keyed by "ccid", a different extra name from the "ccid1" used for
		// series.
		params.put("ccid", bundle.getString("ccid"));
		params.setContentEncoding("UTF-8");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(GlobalVariable.HttpUrlFind + "chekuan", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String str = new String(responseBody);

							hashMaps = JSON
									.parseObject(
											str,
											new TypeReference<ArrayList<HashMap<String, Object>>>() {
											});

							Log.i("JSON", hashMaps.toString());

							// Mode 2 matches this model request.
							final SelectCarAdapter scAdapter = new SelectCarAdapter(
									context, hashMaps, 2); // 生成适配器的Item和动态数组对应的元素
							lv_select_car_list.setAdapter(scAdapter);

							ll_unusual.setVisibility(View.GONE); // 设置异常框隐藏
						} catch (Exception e) {
							e.printStackTrace();
							tv_unusual_text.setText(GlobalVariable.NotNetwork); // 设置异常文字显示
							pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
							iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.e("http", "post-请求失败！");
						toast.cancel();
						toast = Toast.makeText(
								SelectCarActivity.this.getApplicationContext(),
								GlobalVariable.NotNetwork, Toast.LENGTH_SHORT);
						toast.show();

						tv_unusual_text.setText(GlobalVariable.NotNetwork); // 设置异常文字显示
						pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
						iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示
					}
				});
	}

	/**
	 * @Description: 返回时的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			Bundle bundle = data.getExtras();

			Intent intent;

			switch (requestCode) {
			// Only request code 0 is handled. Other codes, or a null data Intent, leave this
			// screen open.
			case 0:
				intent = new Intent();
				// The single selected map is forwarded unchanged. CarNewContrastActivity appends
				// it to its cache and puts it ahead of its comparison list.
				intent.putExtra("contrastHM",
						(HashMap<String, Object>) bundle.get("contrastHM"));
				this.setResult(0, intent);
				this.finish();
				// Closes with no transition animation.
				this.overridePendingTransition(0, 0);

				break;
			}
		}
	}
}
