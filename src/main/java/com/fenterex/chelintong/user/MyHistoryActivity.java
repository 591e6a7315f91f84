/*
 * Shows the user's browsing history of articles, videos and dealers in one swipe-to-delete list,
 * with three tab labels choosing which set is shown. A tab click sets type, slides the cursor bar
 * under that label with setTextStyle, then calls setHistory with the matching cache key (news,
 * video, dealer). setHistory reloads historyHashMaps from the history ACache and binds the adapter
 * for that type. Row taps read the same list by position to open a detail screen, swipe deletes
 * remove from it and write it back under the current type's key, and the clear action empties the
 * whole cache, so type has to agree with the key last loaded.
 */
package com.fenterex.chelintong.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.DealerHomeListAdapter;
import com.fenterex.chelintong.adapter.NewsListAdapter;
import com.fenterex.chelintong.adapter.VideoListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.CustomDialog;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.DealerDetailActivity;
import com.fenterex.chelintong.detail.NewsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyHistoryActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, TitleView.ClearEmptyListener  {

	private LinearLayout ll_unusual; // 异常情况提示布局
	private ProgressBar pb_unusual_bar; // 进度条
	private ImageView iv_unusual_image; // 提示图标
	private TextView tv_unusual_text; // 加载提示
	
	private TextView tv_my_history_article, tv_my_history_video, tv_my_history_dealer; // 我的History
	/**
	 * Tab labels in the order article, video, dealer, so the index type picks the label to
	 * highlight.
	 */
	private TextView[] textViews;
	/**
	 * Gap on each side of the cursor within one tab; InitImageView computes (screenW / 3 - bmpW) /
	 * 2, which is 0 since bmpW is also screenW / 3.
	 */
	private int offset = 0;
	/**
	 * Cursor width in pixels, one third of the window width, e.g. 360 for a 1080-pixel window.
	 */
	private int bmpW;
	private RelativeLayout rl_view_cursor;
	/**
	 * Tab index where the cursor bar last stopped; each slide in setTextStyle starts here.
	 */
	private int currIndex = 0;
	private SwipeMenuListView smlv_my_history_list;
	/**
	 * Entries currently shown; setHistory replaces this reference on each load, and taps and swipe
	 * deletes index into it by row position.
	 */
	private ArrayList<HashMap<String, Object>> historyHashMaps = new ArrayList<HashMap<String, Object>>(); // History列表

	private ACache historyCache; // 浏览历史缓存
	private NewsListAdapter nlAdapter;
	private VideoListAdapter vlAdapter;
	private DealerHomeListAdapter dhlAdapter;
	private TitleView tv_title;
	private int type = 0; // 0-2 文章、视频、经销商

	/**
	 * historyCache is assigned before setHistory("news") because the first load reads from it,
	 * with type still 0 so the article adapter is bound. The three adapters start on the same
	 * empty list and later receive each loaded list through setData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_history);
		tv_title = (TitleView) findViewById(R.id.tv_title);
		smlv_my_history_list = (SwipeMenuListView) findViewById(R.id.smlv_my_history_list);
		rl_view_cursor = (RelativeLayout) findViewById(R.id.rl_view_cursor);
		tv_my_history_article = (TextView) findViewById(R.id.tv_my_history_article);
		tv_my_history_video = (TextView) findViewById(R.id.tv_my_history_video);
		tv_my_history_dealer = (TextView) findViewById(R.id.tv_my_history_dealer);
		ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
		pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
		iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
		tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);
		textViews = new TextView[] { tv_my_history_article, tv_my_history_video, tv_my_history_dealer };

		tv_title.showBack(this);
		tv_title.setTitleTextOrSize("浏览历史", 0);
		tv_title.setClearEmptyListener(this);
		nlAdapter = new NewsListAdapter(this, historyHashMaps);
		vlAdapter = new VideoListAdapter(this, historyHashMaps);
		dhlAdapter = new DealerHomeListAdapter(this, historyHashMaps);
		smlv_my_history_list.setOnMenuItemClickListener(this);
		smlv_my_history_list.setOnItemClickListener(this);
		historyCache = ACache.get(getApplicationContext(),
				GlobalVariable.HistoryCache);
		setHistory("news");
		tv_my_history_article.setOnClickListener(this);
		tv_my_history_video.setOnClickListener(this);
		tv_my_history_dealer.setOnClickListener(this);
		// Sizes the cursor bar; this must run before any tab click, since setTextStyle reads bmpW
		// and offset.
		InitImageView();
	}

	// 设置History文章、视频、经销商列表数据
	@SuppressWarnings("unchecked")
	private void setHistory(String key) {
		// Loads the list stored under key and, when it has at least one entry, makes it the shown
		// list and binds the adapter chosen by type rather than key, so callers set type first. A
		// null result or an empty list goes to the else branch and shows the 暂无浏览历史 prompt.
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> newHashMaps = (ArrayList<HashMap<String, Object>>) historyCache.getAsObject(key);
		if (newHashMaps != null && newHashMaps.size() > 0) {
			historyHashMaps = newHashMaps;
			ll_unusual.setVisibility(View.GONE);
			switch (type) {
			case 0: // 显示文章page
				smlv_my_history_list.setAdapter(nlAdapter);
				nlAdapter.setData(historyHashMaps);
				nlAdapter.notifyDataSetChanged();
				break;
			case 1: // 显示视频page
				smlv_my_history_list.setAdapter(vlAdapter);
				vlAdapter.setData(historyHashMaps);
				vlAdapter.notifyDataSetChanged();
				break;
			case 2: // 显示经销商page
				smlv_my_history_list.setAdapter(dhlAdapter);
				dhlAdapter.setData(historyHashMaps);
				dhlAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Installs the one-item delete menu on rows; repeated on each non-empty load.
			smlv_my_history_list.setMenuCreator(creator);
		} else {
			historyHashMaps = new ArrayList<HashMap<String, Object>>();
			// The list view gets an adapter holding the empty list, so no old row stays to be
			// tapped or swiped. An empty list shows the same in any of the three adapters.
			nlAdapter.setData(historyHashMaps);
			smlv_my_history_list.setAdapter(nlAdapter);
			ll_unusual.setVisibility(View.VISIBLE);
			pb_unusual_bar.setVisibility(View.GONE);
			iv_unusual_image.setVisibility(View.VISIBLE);
			tv_unusual_text.setText("暂无浏览历史");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen using the same animation pair as opening a detail screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			finish();
			overridePendingTransition(R.anim.animation_right_arrive_left,
					R.anim.animation_left_arrive_right);
		}

		// Returns false for every key, so the event is reported as not handled.
		return false;
	}

	/*
	 * 设置滑动动画
	 */
	private void setTextStyle() {
		// One tab step is offset * 2 + bmpW; for a 1080-pixel window that is 0 * 2 + 360 = 360, so
		// moving from tab 1 to tab 0 translates from 360 to 0 pixels.
		int one = offset * 2 + bmpW; // 页卡1 -> 页卡2 偏移量
		Animation animation = new TranslateAnimation(currIndex * one, type * one, 0, 0);
		// Updated right after the animation is built so the next slide begins at this tab's
		// position.
		currIndex = type;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		rl_view_cursor.startAnimation(animation);
		// Every label goes back to the normal color, then only the chosen one gets the focused
		// color.
		for (TextView textView : textViews) {
			textView.setTextColor(getResources().getColor(R.color.dealer_rank_text_normal));
		}
		textViews[type].setTextColor(getResources().getColor(R.color.dealer_rank_text_focused));
	}

	/*
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滚动的效果，在这里需要计算一些数据
	 */
	private void InitImageView() {

		rl_view_cursor = (RelativeLayout) findViewById(R.id.rl_view_cursor);

		ViewGroup.LayoutParams lp = rl_view_cursor.getLayoutParams();
		int screenW = (int) new ToolClass().getWindowWidthOrHeigh(this, true);// 获取分辨率宽度
		// Integer division drops the remainder, e.g. a 1082-pixel window still gives 360.
		bmpW = screenW / 3;
		lp.width = screenW / 3;
		rl_view_cursor.setLayoutParams(lp);
		offset = (screenW / 3 - bmpW) / 2;// 扣除图片的宽度，图片宽度是屏幕宽度的三分之一
	}

	// 我的History点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes historyHashMaps, the list the bound adapter shows, and type selects the
		// detail screen. Article and video entries have to carry an aid value, sent as a string;
		// each branch also sends the whole entry map as a Serializable HashMap.
		Intent intent = null;
		switch (type) {
		case 0: // 打开新闻详情
			intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("isVideo", false);
			intent.putExtra("aid", historyHashMaps.get(position).get("aid").toString());
			intent.putExtra("hashMap", historyHashMaps.get(position));
			break;
		case 1: // 打开视频详情
			intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("isVideo", true);
			intent.putExtra("aid", historyHashMaps.get(position).get("aid").toString());
			intent.putExtra("hashMap", historyHashMaps.get(position));
			break;
		case 2: // 打开经销商详情
			intent = new Intent(getApplicationContext(), DealerDetailActivity.class);
			intent.putExtra("hashMap", historyHashMaps.get(position));
			break;
		default:
			break;
		}
		// intent is null only when type is outside 0 to 2, and then nothing opens.
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.animation_right_arrive_left,
					R.anim.animation_left_arrive_right);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab sets type before setTextStyle and setHistory, since both read it. The clear id
		// opens a confirm dialog whose single listener gets both buttons and separates them by
		// view id.
		switch (v.getId()) {
		case R.id.tv_my_history_article: // History文章列表
			type = 0;
			setTextStyle();
			setHistory("news");
			break;
		case R.id.tv_my_history_video: // History视频列表
				type = 1;
				setTextStyle();
				setHistory("video");
			break;
		case R.id.tv_my_history_dealer: // History经销商列表
			type = 2;
			setTextStyle();
			setHistory("dealer");
			break;
		case R.id.tv_title_clear_empty: // 清空
			final CustomDialog customDialog = new CustomDialog(this, "清空",
					"确定清空全部浏览记录吗", "取消", "确定");
			customDialog.setOnClickConfirm(new CustomDialog.OnButtonListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_dialog_cancel: // 取消
						customDialog.dismiss();
						break;
					case R.id.btn_dialog_confirm: // 确定
						// Clears every entry in the history cache, not just the current tab's key.
						historyCache.clear();
						// Every key is empty now, so this empties the shown list and the list in
						// memory, which a later swipe delete would otherwise write back.
						setHistory("news");
						// type and the highlighted tab are left unchanged.
						ll_unusual.setVisibility(View.VISIBLE);
						pb_unusual_bar.setVisibility(View.GONE);
						iv_unusual_image.setVisibility(View.VISIBLE);
						tv_unusual_text.setText("暂无浏览历史");
						customDialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			customDialog.show();
			break;
		default:
			break;
		}
	}

	/*
	 * SwipeMenuCreator 滑动创建者
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		// Builds the menu for each row: one delete item whose width scales 90 by the window
		// density, e.g. 90 * 2.0 = 180 pixels at density 2.0.
		@Override
		public void create(SwipeMenu menu) {
			float density = new ToolClass().getWindowDensityOrDpi(
					MyHistoryActivity.this, true);// 获取分辨率密度
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			// set item background
			deleteItem.setBackground(R.color.back_left_delete);
			// set item width
			deleteItem.setWidth((int) (90 * density));
			// set item title
			deleteItem.setTitle("删除");
			// set item title fontsize
			deleteItem.setTitleSize(18);
			// set item title font color
			deleteItem.setTitleColor(getResources().getColor(
					R.color.main_title_text));
			// add to menu
			menu.addMenuItem(deleteItem);

		}
	};

	/**
	 * Removes the swiped row from the shown list, writes the shortened list back under the key for
	 * the current type, and reloads it through setHistory so the view follows the cache; removing
	 * the last row brings up the empty prompt. index is unused because the menu has one item.
	 */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		historyHashMaps.remove(position);
		switch (type) {
		case 0: // History文章page
			historyCache.put("news", historyHashMaps);
			setHistory("news");
			break;
		case 1: // History视频page
			historyCache.put("video", historyHashMaps);
			setHistory("video");
			break;
		case 2: // History经销商page
			historyCache.put("dealer", historyHashMaps);
			setHistory("dealer");
			break;

		default:
			break;
		}
		return true;
	}
}
