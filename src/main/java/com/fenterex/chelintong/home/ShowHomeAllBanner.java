package com.fenterex.chelintong.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.HomeAllBannerAdapter;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 展现全部首页的轮播图
 * 
 * @Package com.fenterex.chelintong.home
 * @ClassName ShowHomeAllBanner
 */
public class ShowHomeAllBanner {
	private View view;
	private Activity activity;

	// 轮播图
	private ViewPager vp_home_all_banner; // banner
	private View[] views;
	private HomeAllBannerAdapter avpAdapter;
	private ArrayList<HashMap<String, Object>> banners; // banner图片数据
	private int count = 0;
	private Timer timer; // 自动轮播的计时器，界面关闭时停止
	int time = 3; // 计数器(3秒轮播一次)

	/**
	 * Views are looked up on the first showBanner call, not here.
	 */
	public ShowHomeAllBanner(View view, Activity activity) {
		super();
		this.view = view;
		this.activity = activity;
	}

	/**
	 * 展现轮播图的方法
	 * 
	 * @param banners
	 *            图片信息
	 * @param isOne
	 *            判断是否是第一次运行
	 */
	public void showBanner(ArrayList<HashMap<String, Object>> banners,
			boolean isOne) {
		this.banners = banners;
		if (isOne) {
			vp_home_all_banner = (ViewPager) view
					.findViewById(R.id.vp_home_all_banner);
			// One dot per banner, not per adapter page.
			views = new View[banners.size()];

			// dot
			LinearLayout ll_home_all_banner_dot = (LinearLayout) view
					.findViewById(R.id.ll_home_all_banner_dot);
			ll_home_all_banner_dot.removeAllViews();
			// desity 设置显示点宽高和间距
			float dpi = new ToolClass().getWindowDensityOrDpi(activity, true);
			for (int i = 0; i < banners.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						7 * (int) dpi, 7 * (int) dpi);
				View v = new View(activity);
				v.setLayoutParams(lp);

				if (i == 0) {
					// 第一个
					v.setBackgroundResource(R.drawable.dot_focused);
				} else {
					v.setBackgroundResource(R.drawable.dot_normal);
					// The first dot has no left margin, so spacing only appears between dots.
					lp.leftMargin = (int) (10 * dpi);
				}
				ll_home_all_banner_dot.addView(v);
				views[i] = v;
			}
			// 按屏幕宽度动态设置轮播图大小
			ToolClass toolClass = new ToolClass();
			double width = toolClass.getWindowWidthOrHeigh(activity, true);
			toolClass.setDynamicImage(vp_home_all_banner, 0, width, 750, 360);

			// Adapter
			avpAdapter = new HomeAllBannerAdapter(activity, banners);
			// The listener treats positions 1..banners.size() as real banners; position 0 and any
			// position past banners.size() are wrap-around pages.
			count = avpAdapter.getCount(); // 轮播页数

			vp_home_all_banner.setAdapter(avpAdapter);
			// Set, not added, so a later call replaces the listener instead of adding another.
			vp_home_all_banner.setOnPageChangeListener(new MyOnPageChangeListener());

			if (count > 1) {
				// 默认定在第一张图上
				vp_home_all_banner.setCurrentItem(1);

				// 自动轮播
				// The timer ticks every second; the time counter turns every third tick into a
				// page change. It starts on the first call with more than one page; later calls
				// keep it.
				if (timer == null) {
					timer = new Timer();
					timer.schedule(task, 1000, 1000);
				}
			}
		} else {
			// A refresh may bring other or more banners, so the dots, pages and count are built
			// again as on the first call.
			showBanner(banners, true);
		}
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Once the screen is closed the timer stops, so its thread ends and lets the activity go.
			if (activity.isFinishing()) {
				timer.cancel();
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread, the same thread as the listener that resets time.
					time--;
					if (time <= 0) {
						time = 3;
						if (count > 2) {
							int index = vp_home_all_banner.getCurrentItem();
							// Example: with count 5 (3 banners) the sequence is 1 to 2, 2 to 3,
							// then 3 % 3 + 1 = 1, which jumps back without animation.
							index = index % (count - 2) + 1;
							if (index == 1) {
								// 回到第一张不使用动画
								vp_home_all_banner.setCurrentItem(index, false);
							} else {
								vp_home_all_banner.setCurrentItem(index, true);
							}
						}
					}
				}
			});
		}
	};

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (count > 1) {// 多于1，才会循环跳转
				if (position < 1) {// 首位之前，跳转到末尾（N）
					// Landing on a wrap-around page jumps without animation to the matching real
					// banner.
					position = banners.size();
				} else if (position > banners.size()) {// 末位之后，跳转到首位（1）
					position = 1;
				}
				setIndicator(position - 1);// 小圆点，注意position-1是小圆点实际的位置
				vp_home_all_banner.setCurrentItem(position, false);// 再切换，注意position是当前实际位置
				// Restarts the 3-tick countdown so a manual swipe gets a full interval.
				time = 3; // 可以理解为将时间重置
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		private void setIndicator(int position) {
			for (View v : views) { // 非当前页
				v.setBackgroundResource(R.drawable.dot_normal);
			}
			views[position].setBackgroundResource(R.drawable.dot_focused); // 当前页
		}
	}

}
