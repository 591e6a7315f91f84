/*
 * Builds a static detail screen around a pull-to-zoom scroll view. The view gets a zoomable head
 * image, a header strip and a content body, each inflated from its own layout and handed to it.
 * The header is sized from the screen width at a fixed 1000:600 ratio. The back key closes the
 * screen with a slide transition. No request or cache is used here; everything shown comes from
 * the layouts.
 */
package com.fenterex.chelintong.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;
import com.garrario.pulltozoom.PullToZoomScrollViewEx;

public class CarStoreDetailActivity extends Activity {
    //基础UI类
    private TitleView tv_title;
    private PullToZoomScrollViewEx pzsv_car_store_detail_scroll;
    private TextView tv_car_series_detail_image_all;
    private ImageView iv_car_series_detail_image;
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private ImageView iv_unusual_image;
    private TextView tv_unusual_text;

    //基础变量类
    private Bundle bundle;
    private Toast toast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_store_detail);
        bundle = getIntent().getExtras();
        toast = new Toast(CarStoreDetailActivity.this);
        // The three views are inflated with a null parent so the pull-to-zoom view can attach them
        // below: headView becomes the zoomed view, imageView the header and contentView the
        // scrolling body.
        View headView = LayoutInflater.from(this).inflate(R.layout.car_series_detail_head,null);
        View imageView = LayoutInflater.from(this).inflate(R.layout.car_series_detail_image,null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.car_store_detail_content,null);
        tv_title = (TitleView) findViewById(R.id.tv_title);
        pzsv_car_store_detail_scroll = (PullToZoomScrollViewEx) findViewById(R.id.pzsv_car_store_detail_scroll);
        tv_car_series_detail_image_all = (TextView) imageView.findViewById(R.id.tv_car_series_detail_image_all);
        iv_car_series_detail_image = (ImageView) headView.findViewById(R.id.iv_car_series_detail_image);
        ///////////////////////////////////////////////////////////////////
        ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView) findViewById(R.id.tv_unusual_text);
        ///////////////////////////////////////////////////////////////////
        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("详情",0f);
        pzsv_car_store_detail_scroll.setZoomView(headView);
        pzsv_car_store_detail_scroll.setHeaderView(imageView);
        pzsv_car_store_detail_scroll.setScrollContentView(contentView);
        ToolClass toolClass = new ToolClass();
        // Whatever getWindowWidthOrHeigh returns for true is used as the width. The header height
        // is width / 1000 × 600, so 1080 px wide gives 648 px high, both cast to int.
        double windowWidth = toolClass.getWindowWidthOrHeigh(this,true);
        LinearLayout.LayoutParams headerLayoutParams =
                new LinearLayout.LayoutParams((int)windowWidth,(int)(windowWidth / 1000f * 600f));
        pzsv_car_store_detail_scroll.setHeaderLayoutParams(headerLayoutParams);
        pzsv_car_store_detail_scroll.setZoomEnabled(true);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide animation pair the dealer screen uses; every key, back
        // included, returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.animation_right_arrive_left,R.anim.animation_left_arrive_right);
        }
        return false;
    }
}
