package com.fenterex.chelintong.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新容器：XML 中包住一个 ScrollView（直接子控件），setPullDownElastic 把头部加在最上面。
 * 只有内部 ScrollView 滚动到顶部（scrollY 为 0）时才拦截向下的拖动并拉出头部。
 */
public class PullDownScrollView extends LinearLayout {

    // 手指移动距离与头部露出高度的比例
    private static final int RATIO = 2;

    private PullDownElasticImp elastic;
    private RefreshListener refreshListener;
    private ScrollView scrollView;      // 被包住的滚动区域
    private boolean isStayShow;         // 悬浮条当前是否显示
    private int startY;
    private int touchSlop;

    public interface RefreshListener {
        void onRefresh(PullDownScrollView view);
    }

    public interface StayViewListener {
        void onStayViewShow();

        void onStayViewGone();
    }

    public PullDownScrollView(Context context) {
        super(context);
        init(context);
    }

    public PullDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullDownScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof ScrollView)
                scrollView = (ScrollView) getChildAt(i);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 设置下拉头部，加在最上面（隐藏状态）
     */
    public void setPullDownElastic(PullDownElasticImp elastic) {
        this.elastic = elastic;
        addView(elastic.getElasticLayout(), 0, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 监听 scrollView 的滚动：stayView（原位置的悬浮条）顶部滚出可见区时回调 onStayViewShow，
     * 回到可见区时回调 onStayViewGone；只在状态变化时回调
     */
    public void setStayView(final View stayView, final ScrollView scrollView,
                            final StayViewListener stayViewListener) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // stayView 在滚动内容中的位置
                        int top = 0;
                        for (View v = stayView; v != scrollView; v = (View) v.getParent())
                            top += v.getTop();
                        boolean show = scrollView.getScrollY() > top;
                        if (show == isStayShow)
                            return;
                        isStayShow = show;
                        if (show)
                            stayViewListener.onStayViewShow();
                        else
                            stayViewListener.onStayViewGone();
                    }
                });
    }

    /**
     * 进入刷新状态（显示"正在刷新"头部）并回调监听器：首页有缓存时靠它刷新数据
     */
    public void onRefreshIng() {
        elastic.setVisibleHeight(elastic.getElasticHeight());
        elastic.changeElasticState(PullDownElasticImp.REFRESHING);
        refreshListener.onRefresh(this);
    }

    /**
     * 是否正在刷新（即现在可以调用 finishRefresh 结束它）
     */
    public boolean isRefreshOver() {
        return elastic.getState() == PullDownElasticImp.REFRESHING;
    }

    /**
     * 刷新结束：隐藏头部，回到空闲状态
     */
    public void finishRefresh() {
        elastic.setVisibleHeight(0);
        elastic.changeElasticState(PullDownElasticImp.DONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 内部 ScrollView 在顶部、没在刷新、且向下拖过 touchSlop 时接管手势
                if (!isRefreshOver() && scrollView.getScrollY() == 0
                        && ev.getY() - startY > touchSlop) {
                    startY += touchSlop;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (isRefreshOver())
                    break;
                int dy = Math.max(0, ((int) ev.getY() - startY) / RATIO);
                elastic.setVisibleHeight(dy);
                elastic.changeElasticState(dy >= elastic.getElasticHeight()
                        ? PullDownElasticImp.RELEASE_TO_REFRESH
                        : dy > 0 ? PullDownElasticImp.PULL_TO_REFRESH : PullDownElasticImp.DONE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isRefreshOver())
                    break;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && elastic.getState() == PullDownElasticImp.RELEASE_TO_REFRESH) {
                    onRefreshIng();
                } else {
                    finishRefresh();
                }
                break;
        }
        return true;
    }
}
