/*
 * Serves a fixed list of prebuilt views as ViewPager pages. instantiateItem adds the view at a
 * position to the container and returns that view as the page key, and destroyItem removes it
 * again.
 */
package com.fenterex.chelintong.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 固定页面的 ViewPager 适配器（首页十个导航页等），页面在调用方一次性生成。
 */
public class TabHostHomeAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public TabHostHomeAdapter(ArrayList<View> views) {
        this.views = views;
    }

    /**
     * 得到页卡的数量
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * 判断是否是由对象生成页卡
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Comparing by identity works because instantiateItem returns the View itself as the key.
        return view == object;
    }

    /**
     * 移除页卡，之后 instantiateItem 可以再次添加同一个 View
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must leave the container before the pager asks for this page again, because
        // addView throws for a view that still has a parent.
        container.removeView(views.get(position));
    }

    /**
     * 添加页卡
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
}
