/*
 * Keeps a keyword search history for choosing a vehicle, stored in an ACache store under one key
 * and listed newest first. onCreate loads the stored list, hands the same list object to
 * SearchHistoryAdapter and sets the keyboard to appear after a delay. dispatchKeyEvent treats an
 * Enter press as a search: it adds the keyword to the front of the list when it is new, saves the
 * list, and opens ChooseResultActivity. A tap on a history row opens the same screen with that
 * row's keyword, and the clear button hides the history area and empties the cache.
 */
package com.fenterex.chelintong.choose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.SearchHistoryAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseSearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private EditText et_search_keyword;				// 搜索关键字
	private TextView tv_search_cancel; 				// 取消
	
	private LinearLayout ll_search_history;			// 历史搜索的内容、标题
	private TextView tv_search_empty;				// 清空
	private ListView lv_search_history_list;		// 搜索历史列表
	private SearchHistoryAdapter hAdapter;		// 搜索适配器
	/**
	 * Each entry is a map with the keyword under "name". onItemClick uses a row position as an
	 * index into this list, so the adapter must show this list in the same order.
	 */
	private ArrayList<HashMap<String, Object>> historyHashMaps = new ArrayList<HashMap<String,Object>>();		// 全部历史缓存内容
	private String historyCacheName = "chooseHistoryHashMaps";
	private ACache chooseHistoryCache;		// 车型选择缓存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
		ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
		tv_search_empty = (TextView) findViewById(R.id.tv_search_empty);
		lv_search_history_list = (ListView) findViewById(R.id.lv_search_history_list);
		
		tv_search_cancel.setOnClickListener(this);
		tv_search_empty.setOnClickListener(this);
		
		// 自动弹出键盘
		et_search_keyword.setFocusable(true);
		et_search_keyword.setFocusableInTouchMode(true);
		et_search_keyword.requestFocus();
		
		// The soft keyboard is shown only after GlobalVariable.TIME_KEYBOARD has passed, which
		// gives the window time to give focus to the field requested above.
		new Handler().postDelayed(new Runnable(){  
	         public void run() {  
	            InputMethodManager inputManager =  
	                  (InputMethodManager)et_search_keyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	             
	            inputManager.showSoftInput(et_search_keyword, 0);  
	         }  
	    }, GlobalVariable.TIME_KEYBOARD);
		
		// 独立缓存，用于保存搜索的历史记录
		chooseHistoryCache = ACache.get(this, GlobalVariable.ChooseHistoryCache);
		// 缓存全部的历史记录内容
		historyHashMaps = (ArrayList<HashMap<String, Object>>) chooseHistoryCache.getAsObject(historyCacheName);

		if(historyHashMaps != null && historyHashMaps.size() > 0){
			ll_search_history.setVisibility(View.VISIBLE);
		} else {
			ll_search_history.setVisibility(View.GONE);
			// Replacing null with an empty list lets the duplicate loop in dispatchKeyEvent and
			// the adapter work without null checks.
			historyHashMaps = new ArrayList<HashMap<String,Object>>();
		}
		
		hAdapter = new SearchHistoryAdapter(this, historyHashMaps, true);
		lv_search_history_list.setAdapter(hAdapter);
		lv_search_history_list.setOnItemClickListener(this);
	}
	
	// 刷新搜索历史记录
	public void setHistoryCache(ArrayList<HashMap<String, Object>> historyHashMaps){
		if(historyHashMaps != null && historyHashMaps.size() > 0){
			ll_search_history.setVisibility(View.VISIBLE);
			this.historyHashMaps = historyHashMaps;
		} else {
			ll_search_history.setVisibility(View.GONE);
			this.historyHashMaps = new ArrayList<HashMap<String,Object>>();
		}
		
		this.chooseHistoryCache.put(this.historyCacheName, this.historyHashMaps);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_search_cancel:
			finish();
			overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
			break;
		case R.id.tv_search_empty:
			ll_search_history.setVisibility(View.GONE);
			chooseHistoryCache.clear();
			historyHashMaps = new ArrayList<HashMap<String,Object>>();
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 按下返回键
			finish();
			overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
		}
		return false;
	}
	
	
	/* (non-Javadoc)
	 * 监听输入法的搜索事件
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean flag = false;
		// 监听回车事件，即开始搜索
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP != event.getAction()){
			String keyword = et_search_keyword.getText().toString().trim();
			// For blank or whitespace-only input, false is returned and the event is not passed
			// on.
			if(keyword.length() > 0){		// 存在关键字
				// isNew stays true only when no stored entry has exactly this "name"
				// (case-sensitive).
				boolean isNew = true;
				for(HashMap<String, Object> hashMap : historyHashMaps){
					if(hashMap.get("name").equals(keyword)){		// 已经存在该关键字
						isNew = false;
					}
				}
				
				if(isNew){
					ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String,Object>>();
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("name", keyword);
					
					hashMaps.add(hashMap);
					// A new keyword goes in front of the old entries: with history [a, b],
					// searching c gives [c, a, b]. A repeated keyword keeps its old position.
					hashMaps.addAll(historyHashMaps);
					historyHashMaps = hashMaps;
					
					// The list is saved first and then given to the adapter, so the stored history
					// and the screen hold the same order.
					this.chooseHistoryCache.put(this.historyCacheName, this.historyHashMaps);
					hAdapter.setData(historyHashMaps);
					hAdapter.notifyDataSetChanged();
				}
				
				if(ll_search_history.getVisibility() == View.GONE){
					ll_search_history.setVisibility(View.VISIBLE);
				}
				
				Intent intent = new Intent(this, ChooseResultActivity.class);
				// The history tap in onItemClick sends the same "type" 2 and "keyword" pair to
				// ChooseResultActivity.
				intent.putExtra("type", 2);
				intent.putExtra("keyword", keyword);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
				flag = true;
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ChooseResultActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("keyword", historyHashMaps.get(position).get("name").toString());
		startActivity(intent);
		overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
	}
}
