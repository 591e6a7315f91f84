package com.fenterex.chelintong.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 下拉刷新列表。构造时加入唯一的头部（PullDownElasticImp 的头部），所以调用者的条目位置都要减 1。
 * 下拉检测放在 onTouchEvent 里（调用者会用 setOnScrollListener 替换滚动监听），
 * 是否允许下拉由调用者在 onScroll 里通过 setIsRefreshable 决定。
 */
public class PullDownListView extends ListView {

    // 手指移动距离与头部露出高度的比例
    private static final int RATIO = 2;

    private PullDownElasticImp elastic;
    private OnRefreshListener refreshListener;
    private boolean isRefreshable = true;   // 是否允许下拉（调用者在 onScroll 里设置）
    private boolean isRecord;               // 本次手势是否已记下起点
    private boolean isPulling;              // 本次手势是否正在拉头部
    private int startY;
    private int touchSlop;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullDownListView(Context context) {
        super(context);
        init(context);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        elastic = new PullDownElasticImp(context);
        // 唯一的头部，不可点击
        addHeaderView(elastic.getElasticLayout(), null, false);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setIsRefreshable(boolean isRefreshable) {
        this.isRefreshable = isRefreshable;
    }

    /**
     * 进入刷新状态（显示"正在刷新"头部），不回调监听器：调用者自己发请求
     */
    public void onRefreshIng() {
        elastic.setVisibleHeight(elastic.getElasticHeight());
        elastic.changeElasticState(PullDownElasticImp.REFRESHING);
    }

    /**
     * 是否正在刷新（即现在可以调用 onRefreshComplete 结束它）
     */
    public boolean isRefreshOver() {
        return elastic.getState() == PullDownElasticImp.REFRESHING;
    }

    /**
     * 刷新结束：隐藏头部，回到空闲状态
     */
    public void onRefreshComplete() {
        elastic.setVisibleHeight(0);
        elastic.changeElasticState(PullDownElasticImp.DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isPulling = false;
                isRecord = isRefreshable && getFirstVisiblePosition() == 0;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshOver())
                    break;
                // 手势中途滚到顶部时再记录起点
                if (!isRecord && isRefreshable && getFirstVisiblePosition() == 0) {
                    isRecord = true;
                    startY = y;
                }
                if (!isRecord)
                    break;
                if (!isPulling) {
                    if (y - startY <= touchSlop)
                        break;
                    // 开始拉头部：取消列表自己的触摸处理（按下态、点击）
                    isPulling = true;
                    superTouch(ev, MotionEvent.ACTION_CANCEL);
                }
                int dy = (y - startY) / RATIO;
                if (dy <= 0) {
                    // 推回原位：收起头部，把手势交还给列表
                    isPulling = false;
                    elastic.setVisibleHeight(0);
                    elastic.changeElasticState(PullDownElasticImp.DONE);
                    superTouch(ev, MotionEvent.ACTION_DOWN);
                    return true;
                }
                elastic.setVisibleHeight(dy);
                elastic.changeElasticState(dy >= elastic.getElasticHeight()
                        ? PullDownElasticImp.RELEASE_TO_REFRESH : PullDownElasticImp.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRecord = false;
                if (!isPulling)
                    break;
                isPulling = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && elastic.getState() == PullDownElasticImp.RELEASE_TO_REFRESH) {
                    onRefreshIng();
                    refreshListener.onRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    // 以另一个动作把本事件交给 ListView 自己处理
    private void superTouch(MotionEvent ev, int action) {
        MotionEvent event = MotionEvent.obtain(ev);
        event.setAction(action);
        super.onTouchEvent(event);
        event.recycle();
    }
}
