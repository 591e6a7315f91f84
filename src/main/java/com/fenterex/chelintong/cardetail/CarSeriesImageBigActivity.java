/*
 * Full-screen swipeable viewer for the images picked in the grid screen. onCreate reads the
 * starting position from the intent and the URL list from the "ImgList" cache entry. It then
 * builds one inflated page per URL, loaded through Glide, and opens the pager at that position. A
 * "current/total" counter in the title bar follows page changes, and tapping an image slides the
 * title bar out of view or back in.
 */
package com.fenterex.chelintong.cardetail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.CarSeriesImageBigAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;

/**
 * 车系大图页面
 */
public class CarSeriesImageBigActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private RelativeLayout rl_title;
    private ImageView iv_title_back;
    private TextView tv_title_text;

    private ViewPager vp_car_series_image;
    private CarSeriesImageBigAdapter csibAdapter;

    /**
     * Filled from the cache in onCreate, its size is both the page count and the counter's
     * denominator.
     */
    private ArrayList<String> lists = new ArrayList<>();
    private int index = 0;

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_series_image_big);

        bundle = getIntent().getExtras();
        // The position within lists counts from 0, and the counter shows it counting from 1, so
        // index 2 of 7 shows "3/7".
        index = bundle.getInt("index");
        ACache imgCache = ACache.get(this, "ImgList");
        lists = (ArrayList<String>) imgCache.getAsObject("lists");
        // A null result from the cache becomes an empty list, so the size checks and the page loop
        // below still work.
        if (lists == null) {
            lists = new ArrayList<>();
        }

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        vp_car_series_image = (ViewPager) findViewById(R.id.vp_car_series_image);

        if (lists.size() <= 0) {
            // With no images, "0/0" is shown instead of the "1/0" the general formula would
            // produce.
            tv_title_text.setText("0/0");
        } else {
            tv_title_text.setText((index + 1) + "/" + lists.size());
        }

        iv_title_back.setOnClickListener(this);
        vp_car_series_image.addOnPageChangeListener(this);

        //为每张图片生成分页内容
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            View view = LayoutInflater.from(CarSeriesImageBigActivity.this).inflate(R.layout.car_series_image_item, null);
            ImageView iv_car_series_image_big = (ImageView) view.findViewById(R.id.iv_car_series_image_big);
            iv_car_series_image_big.setVisibility(View.VISIBLE);
            // The placeholder covers the wait, and thumbnail(0.2f) first shows a copy at a fifth
            // of the size while the full image loads.
            Glide.with(CarSeriesImageBigActivity.this).load(lists.get(i))
                    .placeholder(R.mipmap.placeholder_car_series_detail)
                    .dontAnimate()
                    .thumbnail(0.2f)
                    .into(iv_car_series_image_big);
            // Every page's image shares this listener and the same view id, so tapping any page
            // goes to the same onClick branch.
            iv_car_series_image_big.setOnClickListener(this);
            views.add(view);
        }

        csibAdapter = new CarSeriesImageBigAdapter(views);
        vp_car_series_image.setAdapter(csibAdapter);
        // Passing false jumps straight to the tapped image without a scroll animation.
        vp_car_series_image.setCurrentItem(index, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                break;

            case R.id.iv_car_series_image_big:
                // The title bar slides vertically by 44 times this factor; with a factor of 3.0 it
                // moves 132 px up to hide and back down to show, each over 300 ms.
                float ratio = new ToolClass().getWindowDensityOrDpi(this, true);
                if (rl_title.getVisibility() == View.VISIBLE) {
                    Animation animation = new TranslateAnimation(0, 0, 0, (int) (-44 * ratio));
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    rl_title.startAnimation(animation);
                    rl_title.setVisibility(View.GONE);
                    // setFillAfter holds the bar at its end position, and the back icon is
                    // disabled while the bar is hidden so it does not respond off-screen.
                    iv_title_back.setEnabled(false);
                } else if (rl_title.getVisibility() == View.GONE) {
                    Animation animation = new TranslateAnimation(0, 0, (int) (-44 * ratio), 0);
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    rl_title.startAnimation(animation);
                    rl_title.setVisibility(View.VISIBLE);
                    iv_title_back.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the counter in step with swipes; landing on position 4 of 9 shows "5/9".
        tv_title_text.setText((position + 1) + "/" + lists.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
