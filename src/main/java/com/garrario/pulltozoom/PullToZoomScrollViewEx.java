/*
 * Wraps a ScrollView whose first child is a header frame, and grows that frame's height when the
 * user drags down while the scroll is at the top. onInterceptTouchEvent decides when to take over
 * a gesture, onTouchEvent maps finger travel to extra header height, and on release a
 * ValueAnimator shrinks the header back to headerHeight. During normal scrolling the inner
 * ScrollView's onScrollChanged shifts the header content for parallax. The resting height comes
 * only from setHeaderLayoutParams, so that call must give a pixel height before zooming or
 * parallax is used.
 */
package com.garrario.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉放大头部的 ScrollView。结构：
 * this(LinearLayout) → ScrollView → rootContainer(LinearLayout) → [headerContainer(FrameLayout: 缩放View + 头部View), 内容View]
 * 在顶部（scrollY 为 0）下拉时头部变高，松手后动画恢复到 setHeaderLayoutParams 给出的高度；
 * 向上滚动时头部内容以一半速度移动（视差）。
 */
public class PullToZoomScrollViewEx extends LinearLayout implements IPullToZoom<ScrollView> {
    private static final float FRICTION = 2.0f;   //阻尼：头部增高 = 手指下拉距离 / 2

    private ScrollView scrollView;
    private LinearLayout rootContainer;
    private FrameLayout headerContainer;
    private View zoomView, headerView;
    private int headerHeight;                      //头部静止高度
    private boolean isZoomEnabled = true;
    private boolean isZooming, isBeingDragged;
    private float initY, lastY, lastX;
    private int touchSlop;
    private ValueAnimator backAnimator;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 调用方会先 setZoomView / setHeaderView / setScrollContentView，所以容器在这里就建好
        scrollView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                //视差：头部内容向下回移一半的滚动距离
                if (isParallax()) {
                    // With headerHeight 300 and scroll 200 the header content is scrolled to -100,
                    // so it rises 100 px instead of 200; past headerHeight it stays at -150.
                    headerContainer.scrollTo(0, -Math.min(t, headerHeight) / 2);
                }
            }
        };
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(VERTICAL);
        headerContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer);
        scrollView.addView(rootContainer);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 放大的 View（铺满头部，头部变高时随之缩放/裁剪）
     */
    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
        // Index 0 puts the zoom view beneath the header view, which is added later and so drawn on
        // top.
        headerContainer.addView(zoomView, 0);
    }

    /**
     * 盖在缩放 View 上面的头部 View
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        headerContainer.addView(headerView);
    }

    public void setScrollContentView(View contentView) {
        // Added after headerContainer, so the content sits below the header inside the scrolling
        // column.
        rootContainer.addView(contentView);
    }

    /**
     * 头部容器大小；其高度就是头部的静止高度
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        // Kept as a raw number for later sums, so it must be a pixel height rather than
        // MATCH_PARENT or WRAP_CONTENT.
        headerHeight = layoutParams.height;
        headerContainer.setLayoutParams(layoutParams);
    }

    public void setZoomEnabled(boolean isZoomEnabled) {
        this.isZoomEnabled = isZoomEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isZoomEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                lastX = ev.getX();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the ACTION_DOWN point, since lastY is not updated on moves that
                // are not taken over.
                float dy = ev.getY() - lastY;
                //在顶部、向下、以竖直方向为主，才接管手势
                if (scrollView.getScrollY() == 0 && dy > touchSlop && dy > Math.abs(ev.getX() - lastX)) {
                    // Restarting from the current point makes the zoom grow from zero instead of
                    // jumping by the slop already travelled.
                    initY = lastY = ev.getY();
                    isBeingDragged = true;
                }
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isZoomEnabled && isBeingDragged) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    lastY = ev.getY();
                    // FRICTION halves the travel: 120 px down adds 60 px to the header, and
                    // dragging back above initY clamps to 0.
                    pullHeaderToZoom(Math.round(Math.max(lastY - initY, 0) / FRICTION));
                    isZooming = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isBeingDragged = false;
                    // Only a gesture that reached a MOVE here has grown the header, so only then
                    // is it animated back.
                    if (isZooming) {
                        smoothScrollToTop();
                        isZooming = false;
                    }
                    return true;
            }
        }
        return false;
    }

    //头部增高 pull 像素
    private void pullHeaderToZoom(int pull) {
        // Cancelling a running shrink keeps its next frame from overwriting the height set by a
        // new drag.
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = headerHeight + pull;
        headerContainer.setLayoutParams(lp);
    }

    //松手后动画恢复头部高度
    private void smoothScrollToTop() {
        final ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // Animates from the current height, e.g. 360 back to 300, over 200 ms; the same
        // LayoutParams object is reassigned each frame so a layout pass is requested.
        backAnimator = ValueAnimator.ofInt(lp.height, headerHeight).setDuration(200);
        backAnimator.setInterpolator(new DecelerateInterpolator());
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                headerContainer.setLayoutParams(lp);
            }
        });
        backAnimator.start();
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public View getZoomView() {
        return zoomView;
    }

    @Override
    public ScrollView getPullRootView() {
        return scrollView;
    }

    @Override
    public boolean isParallax() {
        return true;
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return isZoomEnabled;
    }

    @Override
    public boolean isHideHeader() {
        return false;
    }

    @Override
    public void handleStyledAttributes(TypedArray a) {
        // 没有自定义属性（styleable），全部在代码里设置
    }
}
