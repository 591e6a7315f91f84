/*
 * Takes all page handling from TabHostHomeAdapter unchanged; the caller supplies the page views.
 */
package com.fenterex.chelintong.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 选车页（品牌、条件）两个页面的 ViewPager 适配器，与首页的相同。
 */
public class TabHostChooseAdapter extends TabHostHomeAdapter {

    public TabHostChooseAdapter(ArrayList<View> views) {
        super(views);
    }
}
