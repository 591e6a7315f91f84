/*
 * Lets the user pick one car to add to a comparison. It shows the cars stored in an ACache list
 * under key "cHashMaps", minus those whose "aid" already appears in the comparison list passed in
 * as the "contrastHM" extra. Picking a listed car, or adding a new one through SelectCarActivity
 * (request code 0), finishes with result code 0. The returned "contrastHM" extra holds the chosen
 * car first, followed by the incoming comparison list. A car added through SelectCarActivity is
 * also appended to the cache. The add button is disabled once the cache held nine or more cars.
 */
package com.fenterex.chelintong.contrast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.CarNewContrastAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: CarNewContrastActivity
 * @Description: 车型_新车_对比的列表
 * 
 */
public class CarNewContrastActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private LinearLayout ll_unusual; // 异常页面
	private ListView lv_car_new_contrast_list; // 车型_新车_对比列表
	private TextView tv_car_new_contrast_add; // 车型_新车_对比列表对比车辆
	private ProgressBar pb_unusual_bar; // 进度条
	private ImageView iv_unusual_image; // 错误的表情
	private TextView tv_unusual_text; // 异常文字内容
	private CarNewContrastAdapter cncAdapter; // 列表数据适配器

	private Bundle bundle; // 所获得的Bundle
	/**
	 * Cached cars left after removing those already compared. It is reset to an empty list when
	 * none remain, so it is not left null after onCreate.
	 */
	private ArrayList<HashMap<String, Object>> cHashMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * Cars already in the comparison, received from the caller. Every result sent back lists them
	 * after the newly chosen car.
	 */
	private ArrayList<HashMap<String, Object>> contrastHM = new ArrayList<HashMap<String, Object>>();

	/**
	 * Taken before filtering, so cars already in the comparison still count toward the limit of
	 * nine.
	 */
	private int carCount; // 对比车辆个数
	private ACache contrastCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_new_contrast);

		bundle = this.getIntent().getExtras();
		contrastHM = (ArrayList<HashMap<String, Object>>) bundle
				.get("contrastHM");

		TitleView tv_title = (TitleView) findViewById(R.id.tv_title);
		tv_title.showBack(this);
		tv_title.setTitleTextOrSize("对比", 0);

		ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);

		lv_car_new_contrast_list = (ListView) findViewById(R.id.lv_car_new_contrast_list);
		tv_car_new_contrast_add = (TextView) findViewById(R.id.tv_car_new_contrast_add);

		// The adapter starts on the empty list. The filtered cache list reaches it later through
		// setData.
		cncAdapter = new CarNewContrastAdapter(this, cHashMaps, 2);
		lv_car_new_contrast_list.setAdapter(cncAdapter);

		contrastCache = ACache.get(CarNewContrastActivity.this,
				GlobalVariable.CarSeriesContrast);
		cHashMaps = (ArrayList<HashMap<String, Object>>) contrastCache
				.getAsObject("cHashMaps");

		carCount = cHashMaps != null ? cHashMaps.size() : 0;

		if (cHashMaps != null && cHashMaps.size() > 0) {
			// Removes every cached car whose "aid" equals that of a compared car. The inner loop
			// runs from the end so that remove(j) does not shift entries not yet checked. Example:
			// cache aids [1,2,1] with comparison [1] leaves [2].
			for (int i = 0; i < contrastHM.size(); i++) {
				for (int j = cHashMaps.size() - 1; j >= 0; j--) {
					if (contrastHM.get(i).get("aid")
							.equals(cHashMaps.get(j).get("aid"))) {
						cHashMaps.remove(j);
					}
				}
			}

			// If filtering removed everything, the same empty-state panel is shown as for an empty
			// cache.
			if (cHashMaps != null && cHashMaps.size() > 0) {
				cncAdapter.setData(cHashMaps);
				cncAdapter.notifyDataSetChanged();
			} else {
				ll_unusual.setVisibility(View.VISIBLE); // 设置异常框显示
				pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
				iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示
				tv_unusual_text.setText("您还没有添加车型"); // 设置异常文字显示
				cHashMaps = new ArrayList<HashMap<String, Object>>();
			}
		} else {
			ll_unusual.setVisibility(View.VISIBLE); // 设置异常框显示
			pb_unusual_bar.setVisibility(View.GONE); // 设置加载中进度条隐藏
			iv_unusual_image.setVisibility(View.VISIBLE); // 设置表情显示
			tv_unusual_text.setText("您还没有添加车型"); // 设置异常文字显示
			cHashMaps = new ArrayList<HashMap<String, Object>>();
		}

		// 设置列表项点击事件
		lv_car_new_contrast_list.setOnItemClickListener(this);

		// Example: 9 cached cars, of which 3 are already compared, shows 6 rows, yet adding stays
		// disabled.
		if (carCount >= 9) {
			tv_car_new_contrast_add.setEnabled(false);
			tv_car_new_contrast_add.setText("对比中最多添加9款车型"); // 车型列表对比车辆
			tv_car_new_contrast_add.setTextColor(this.getResources().getColor(R.color.assist_text));
		} else {
			tv_car_new_contrast_add.setOnClickListener(this);
			tv_car_new_contrast_add.setEnabled(true);
			tv_car_new_contrast_add.setText("添加"); // 车型列表对比车辆
			tv_car_new_contrast_add.setTextColor(this.getResources().getColor(R.color.main_title));
		}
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
			ArrayList<HashMap<String, Object>> hashMaps;

			switch (requestCode) {
			// Result from SelectCarActivity. The picked car is appended to the cached list and
			// written back before this screen hands it to its own caller.
			case 0:

				cHashMaps = (ArrayList<HashMap<String, Object>>) contrastCache
						.getAsObject("cHashMaps");
				// Nothing stored under the key yet, so a fresh list is started.
				if (cHashMaps == null) {
					cHashMaps = new ArrayList<HashMap<String, Object>>();
				}
				cHashMaps.add((HashMap<String, Object>) bundle
						.get("contrastHM"));

				contrastCache.put("cHashMaps", cHashMaps);

				ArrayList<HashMap<String, Object>> arrl = (ArrayList<HashMap<String, Object>>) contrastCache
						.getAsObject("cHashMaps");

				// Same result layout as onItemClick: the new car first, then the current
				// comparison list.
				hashMaps = new ArrayList<HashMap<String, Object>>();
				hashMaps.add((HashMap<String, Object>) bundle
						.get("contrastHM"));
				hashMaps.addAll(contrastHM);

				intent = new Intent();
				intent.putExtra("contrastHM", hashMaps);
				CarNewContrastActivity.this.setResult(0, intent);
				CarNewContrastActivity.this.finish();
				CarNewContrastActivity.this.overridePendingTransition(0, 0);

				break;
			}
		}
	}

	/**
	 * @Description: 车型列表的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
		// position indexes the filtered list that was given to the adapter through setData.
		hashMaps.add(cHashMaps.get(position));
		hashMaps.addAll(contrastHM);

		Intent intent = new Intent();
		intent.putExtra("contrastHM", hashMaps);
		CarNewContrastActivity.this.setResult(0, intent);
		CarNewContrastActivity.this.finish();
		CarNewContrastActivity.this.overridePendingTransition(
				R.anim.animation_right_arrive_left,
				R.anim.animation_left_arrive_right);
	}

	/**
	 * @Description: 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_car_new_contrast_add: // 车型对比列表添加车辆
			Intent intent = new Intent(CarNewContrastActivity.this.getApplicationContext(),
					SelectCarActivity.class);
			// type 0 makes SelectCarActivity load brands. Request code 0 routes its result to the
			// matching case in onActivityResult.
			intent.putExtra("type", 0);
			intent.putExtra("title", "品牌");
			startActivityForResult(intent, 0);
			CarNewContrastActivity.this.overridePendingTransition(
					R.anim.animation_right_arrive_left,
					R.anim.animation_left_arrive_right);
			break;
		}
	}
}
