/*
 * Adds no behaviour of its own; every page method comes from TabHostHomeAdapter, using the views
 * the caller supplies.
 */
package com.fenterex.chelintong.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 大图浏览的 ViewPager 适配器，每张图片一个已生成的页面，与首页的相同。
 */
public class CarSeriesImageBigAdapter extends TabHostHomeAdapter {

    public CarSeriesImageBigAdapter(ArrayList<View> views) {
        super(views);
    }
}
