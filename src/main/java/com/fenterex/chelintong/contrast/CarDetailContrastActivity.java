/*
 * Shows the vehicles saved for comparison and lets the user pick at least two to compare, add
 * more, or delete them. The list is loaded from an ACache store under "cHashMaps". Each entry's
 * "state" decides what a tap does: 1 selects, 0 deselects, and 2 asks whether to delete. The title
 * view's tag switches between add mode (0) and delete mode (1). Adding goes to SelectCarActivity
 * with request 1, and comparing goes to CarDetailConfigActivity with request 0; onActivityResult
 * handles both and resets the selection.
 */
package com.fenterex.chelintong.contrast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.CarSeriesContrastAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.CustomDialog;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class CarDetailContrastActivity extends Activity implements TitleView.AddRemoveListener, TitleView.EditFinishListener, View.OnClickListener, AdapterView.OnItemClickListener, TitleView.BackListener{
	private TitleView tv_title;									// 标题栏
	private ListView lv_car_detail_contrast_list;		// 车型参数对比列表
	private Button btn_car_detail_contrast_submit;		// 提交按钮
	private LinearLayout ll_unusual;							// 异常情况区域
	private ProgressBar pb_unusual_bar;						// 异常情况进度条
	private ImageView iv_unusual_image; 						// 异常情况标志
	private TextView tv_unusual_text;							// 异常情况的文字
	/**
	 * An empty Toast is created here so that cancel() has an object before any message has been
	 * shown.
	 */
	private Toast toast;											// 提示框

	private ACache contrastCache;

	// 车型的 "state"：0 已选，1 未选，2 删除模式
	private ArrayList<HashMap<String, Object>> cHashMaps = new ArrayList<HashMap<String,Object>>();
	private CarSeriesContrastAdapter cscAdapter;
	/**
	 * Holds the entries currently selected (state 0), in tap order. Only these are sent to the
	 * comparison screen.
	 */
	private ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail_contrast);
		
		toast = new Toast(this);
		
		tv_title = (TitleView) findViewById(R.id.tv_title);
		lv_car_detail_contrast_list = (ListView) findViewById(R.id.lv_car_detail_contrast_list);
		btn_car_detail_contrast_submit = (Button) findViewById(R.id.btn_car_detail_contrast_submit);
		ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);
		
		tv_title.setBackListener(this);
		tv_title.setTitleTextOrSize("对比", 0);
		tv_title.setAddRemoveListener(this);
		tv_title.setEditFinishListener(this);
		// 初始化，表示下次的点击动作为添加
		tv_title.setTag(0);
		
		// The adapter starts on the empty field list. setData switches it to the loaded list once
		// the cache has been read below.
		cscAdapter = new CarSeriesContrastAdapter(this, cHashMaps);
		lv_car_detail_contrast_list.setAdapter(cscAdapter);
		lv_car_detail_contrast_list.setOnItemClickListener(this);		// 添加点击事件监听，切换车型的选中状态
		
		contrastCache = ACache.get(this, GlobalVariable.CarSeriesContrast);
		cHashMaps = (ArrayList<HashMap<String, Object>>) contrastCache.getAsObject("cHashMaps");
		
		if(cHashMaps != null && cHashMaps.size() > 0){
			cscAdapter.setData(cHashMaps);
			cscAdapter.notifyDataSetChanged();
		} else {
			ll_unusual.setVisibility(View.VISIBLE);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			tv_unusual_text.setText("您还没有添加车型");

			cHashMaps = new ArrayList<HashMap<String,Object>>();
			tv_title.setEditFinishEnabled(true);
		}
		
		btn_car_detail_contrast_submit.setOnClickListener(this);
		// The button stays disabled until onItemClick counts two selected entries.
		btn_car_detail_contrast_submit.setEnabled(false);
	}
	
	
	/**
	 * Every entry's state is reset to 1 before storing, so neither selections nor delete mode are
	 * kept. For example, [A:0, B:2] is stored as [A:1, B:1].
	 */
	private void saveCache(){
		// 只要是进行了取消或添加操作，均应将状态修改为未选
		for(HashMap<String, Object> hashMap : cHashMaps){
			hashMap.put("state", 1);
		}
		
		contrastCache.put("cHashMaps", cHashMaps);
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data); 
        // A result without an Intent returns before either case, so nothing is refreshed or reset.
        if (data == null) return; 
        
        Bundle bundle = data.getExtras();
		switch(requestCode){
		// 选择对比车型返回(requestCode：为打开并传递的码，而不是当前打开的码。resultCode：当前的返回码；data：保存的数据)
		case 0:
			// 刷新缓存数据
			cHashMaps = (ArrayList<HashMap<String, Object>>) contrastCache.getAsObject("cHashMaps");
			cscAdapter.setData(cHashMaps);
			cscAdapter.notifyDataSetChanged();
			
			// saveCache clears all selection marks, which matches the emptied hashMaps below.
			saveCache();

			// 完成对比操作后，初始化数据和对比按钮状态
			hashMaps = new ArrayList<HashMap<String,Object>>();
			btn_car_detail_contrast_submit.setBackgroundResource(R.drawable.button_back_main_normal);
			btn_car_detail_contrast_submit.setEnabled(false);
			break;
		// 选择车型后的返回(requestCode：为打开并传递的码，而不是当前打开的码。resultCode：当前的返回码；data：保存的数据)
		case 1:
			// The first vehicle added hides the empty-state area and flips the edit-finish flag
			// set in onCreate.
			if(ll_unusual.getVisibility() != View.GONE){
				tv_title.setEditFinishEnabled(false);
				ll_unusual.setVisibility(View.GONE);
			}
			
			// The returned map is appended at the end. The result must carry a "contrastHM" extra.
			cHashMaps.add((HashMap<String, Object>) bundle.get("contrastHM"));
			
			contrastCache.put("cHashMaps", cHashMaps);
			
			cscAdapter.setData(cHashMaps);
			cscAdapter.notifyDataSetChanged();
			
			// The list is stored once as returned, then saveCache stores it again with every state
			// set to 1, so the new entry starts unselected.
			saveCache();
			
			// 重置已选车型和对比按钮状态
			hashMaps = new ArrayList<HashMap<String,Object>>();
			btn_car_detail_contrast_submit.setBackgroundResource(R.drawable.button_back_main_normal);
			btn_car_detail_contrast_submit.setEnabled(false);
			break;
		}
	}
	
	/* (non-Javadoc)
	 * 按返回键时保存缓存并返回
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 按下返回键
			saveCache();
			// 添加返回值
			Intent intent = new Intent();
			// Both ways of leaving the screen save first and return result code 0 with an empty
			// Intent.
			setResult(0, intent);
			
			finish();
			overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
		}
		return false;
	}
	

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// 提交按钮
		case R.id.btn_car_detail_contrast_submit:
			toast.cancel();

			// This check repeats the two-vehicle minimum that onItemClick uses to enable the
			// button, and shows GlobalVariable.ContrastNumber when it fails.
			if(hashMaps != null && hashMaps.size() >= 2){
				Intent intent = new Intent(getApplicationContext(), CarDetailConfigActivity.class);
				intent.putExtra("contrastHM", hashMaps);
				intent.putExtra("type", 1);
				// Request code 0 sends the return through onActivityResult case 0.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
			} else {
				toast = Toast.makeText(getApplicationContext(), GlobalVariable.ContrastNumber, Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		// 返回按钮
		case R.id.iv_title_back:
			saveCache();
			// 添加返回值
			Intent intent = new Intent();
			setResult(0, intent);
			
			finish();
			overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
			break;
		// 添加按钮
		case R.id.tv_title_add_remove:
			if((Integer)tv_title.getTag() == 0){
				// Adding is refused once nine vehicles are listed, so at most nine can be added
				// this way.
				if(cHashMaps != null && cHashMaps.size() >= 9){
					toast.cancel();
					toast = Toast.makeText(getApplicationContext(), GlobalVariable.ContrastMaxNumber, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// 跳转到选择车型列表
					Intent intent1 = new Intent(getApplicationContext(), SelectCarActivity.class);
					intent1.putExtra("type", 0);				// 直接跳转到对比品牌列表
					intent1.putExtra("title", "品牌");
					// Request code 1 sends the chosen vehicle back through onActivityResult case
					// 1.
					startActivityForResult(intent1, 1);
					overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
				}
			} else if((Integer)tv_title.getTag() == 1){
				// 弹出提示框，是否清除全部
				final CustomDialog customDialog = new CustomDialog(this, "清除", "确定清除全部款车型吗", "取消", "确定");
				customDialog.setOnClickConfirm(new CustomDialog.OnButtonListener() {
					@Override
					public void onClick(View view) {
						switch(view.getId()){
						case R.id.btn_dialog_cancel:
							customDialog.dismiss();
							break;
						case R.id.btn_dialog_confirm:
							ll_unusual.setVisibility(View.VISIBLE);
							pb_unusual_bar.setVisibility(View.GONE);
							iv_unusual_image.setVisibility(View.VISIBLE);
							tv_unusual_text.setText("您还没有添加车型");
							
							// 重新设置数据
							cHashMaps = new ArrayList<HashMap<String,Object>>();
							hashMaps = new ArrayList<HashMap<String,Object>>();
							
							// Clearing the cache together with both lists leaves nothing to reload
							// on the next onCreate.
							contrastCache.clear();
							
							// After clearing everything, the screen returns to add mode.
							tv_title.setTag(0);
							tv_title.setContrastText(true);
							tv_title.setEditFinishEnabled(true);
							
							cscAdapter.setData(cHashMaps);
							cscAdapter.notifyDataSetChanged();
							
							customDialog.dismiss();
							break;
						}
					}
				});
				customDialog.show();
			}
			break;
		// 完成按钮
		case R.id.tv_title_edit_finish:
			if((Integer)tv_title.getTag() == 0){							// 添加时
				tv_title.setTag(1);
				tv_title.setContrastText(false);
				
				// 全部切换为删除模式
				for(HashMap<String, Object> hashMap : cHashMaps){
					hashMap.put("state", 2);
				}
				
				hashMaps = new ArrayList<HashMap<String,Object>>();
				btn_car_detail_contrast_submit.setBackgroundResource(R.drawable.button_back_main_normal);
				btn_car_detail_contrast_submit.setEnabled(false);
			} else if((Integer)tv_title.getTag() == 1){					// 删除时
				tv_title.setTag(0);
				tv_title.setContrastText(true);
				
				// Leaving delete mode calls saveCache, which turns the state-2 entries back to 1
				// and stores the remaining list.
				saveCache();
			}
			
			cscAdapter.setData(cHashMaps);
			cscAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> hashMap = cHashMaps.get(position);
		// The cast requires every entry to hold an Integer "state". Any other value matches no
		// case and only refreshes the list below.
		switch((Integer)hashMap.get("state")){
		case 1:
			cHashMaps.get(position).put("state", 0);
			// Example: tapping unselected A and then B gives hashMaps [A, B]. The size of 2 then
			// enables the submit button below.
			hashMaps.add(hashMap);
			break;
		case 0:
			cHashMaps.get(position).put("state", 1);
			// ArrayList.remove(Object) compares with equals, and HashMap equality compares
			// contents, so the first map with equal contents is removed.
			hashMaps.remove(hashMap);
			break;
		case 2:
			// 弹出提示框，是否删除该车型
			final CustomDialog customDialog = new CustomDialog(this, "删除", "确定删除款车型吗", "取消", "确定");
			// The listener runs later, when a dialog button is pressed. The code after this switch
			// runs at once, before the user answers.
			customDialog.setOnClickConfirm(new CustomDialog.OnButtonListener() {
				@Override
				public void onClick(View view) {
					switch(view.getId()){
					case R.id.btn_dialog_cancel:
						customDialog.dismiss();
						break;
					case R.id.btn_dialog_confirm:
						cHashMaps.remove(hashMap);
						hashMaps.remove(hashMap);
						// Removing the last vehicle causes the same reset as clearing all of them
						// from the title bar.
						if(cHashMaps == null || cHashMaps.size() <= 0){
							ll_unusual.setVisibility(View.VISIBLE);
							pb_unusual_bar.setVisibility(View.GONE);
							iv_unusual_image.setVisibility(View.VISIBLE);
							tv_unusual_text.setText("您还没有添加车型");
							
							// 重新设置数据
							cHashMaps = new ArrayList<HashMap<String,Object>>();
							hashMaps = new ArrayList<HashMap<String,Object>>();
							
							contrastCache.clear();
							
							tv_title.setTag(0);
							tv_title.setContrastText(true);
							tv_title.setEditFinishEnabled(true);
							
							cscAdapter.setData(cHashMaps);
							cscAdapter.notifyDataSetChanged();
						} else {
							cscAdapter.setData(cHashMaps);
							cscAdapter.notifyDataSetChanged();
						}
						
						customDialog.dismiss();
						break;
					}
				}
			});
			customDialog.show();
			break;
		}
		
		// This refresh runs after every tap, including state 2 before the dialog is answered. It
		// enables submit only while two or more entries are selected.
		cscAdapter.setData(cHashMaps);
		cscAdapter.notifyDataSetChanged();
		if(hashMaps.size() >= 2){
			btn_car_detail_contrast_submit.setBackgroundResource(R.drawable.button_back_main_focused);
			btn_car_detail_contrast_submit.setEnabled(true);
		} else {
			btn_car_detail_contrast_submit.setBackgroundResource(R.drawable.button_back_main_normal);
			btn_car_detail_contrast_submit.setEnabled(false);
		}
	}
}
