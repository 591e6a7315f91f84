// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no package registry
// serves: only what MyCollectActivity and MyHistoryActivity call, written from those callers.
package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * One button of a swipe menu. It only holds the settings; SwipeMenuListView builds the view.
 */
public class SwipeMenuItem {

    int background;  // 背景资源 id（调用方传的是颜色资源）
    int width;       // 宽度 px
    String title;
    int titleSize;   // 字号 sp
    int titleColor;  // 颜色值（不是资源 id）

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        this.background = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
