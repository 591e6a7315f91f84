/*
 * Callback receiving the scrolling HScrollView with its new and previous scroll offsets.
 */
package com.fenterex.chelintong.custom;

/**
 * 获取横向到底页面的顶部横向滚动的监听
 */
public interface LinkageHScrollListener {
    public void onScrollChanged(HScrollView w, int l, int t, int oldl, int oldt);
}
