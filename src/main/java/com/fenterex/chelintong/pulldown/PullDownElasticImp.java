package com.fenterex.chelintong.pulldown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenterex.chelintong.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新头部（箭头、进度圈、提示文字、最近更新时间），来自 R.layout.pull_down_head。
 * PullDownScrollView 通过 setPullDownElastic 使用它；PullDownListView 在构造函数里自己创建一个，
 * 所以两种下拉控件共用同一个头部布局。
 * 头部的隐藏与拉出都通过根布局的 paddingTop 实现（见 setVisibleHeight）。
 */
public class PullDownElasticImp {

    // 头部状态
    public static final int DONE = 0;               // 隐藏，空闲
    public static final int PULL_TO_REFRESH = 1;    // 下拉中，未到头部高度
    public static final int RELEASE_TO_REFRESH = 2; // 已超过头部高度，松开即刷新
    public static final int REFRESHING = 3;         // 正在刷新

    private View headView;
    private ImageView pull_down_arrow;
    private ProgressBar pull_down_progress;
    private TextView pull_down_tip;
    private TextView pull_down_last_update;
    private int headHeight;
    private int state = DONE;

    public PullDownElasticImp(Context context) {
        headView = LayoutInflater.from(context).inflate(R.layout.pull_down_head, null);
        pull_down_arrow = (ImageView) headView.findViewById(R.id.pull_down_arrow);
        pull_down_progress = (ProgressBar) headView.findViewById(R.id.pull_down_progress);
        pull_down_tip = (TextView) headView.findViewById(R.id.pull_down_tip);
        pull_down_last_update = (TextView) headView.findViewById(R.id.pull_down_last_update);
        // 先测量一次得到头部的完整高度，再把它整个藏到上方
        headView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        setVisibleHeight(0);
    }

    /**
     * 头部View
     */
    public View getElasticLayout() {
        return headView;
    }

    /**
     * 头部完整高度（px）
     */
    public int getElasticHeight() {
        return headHeight;
    }

    /**
     * 设置头部露出的高度：0 为完全隐藏，headHeight 为完整显示，更大时下方留白（继续下拉的效果）
     */
    public void setVisibleHeight(int height) {
        headView.setPadding(0, height - headHeight, 0, 0);
    }

    public int getState() {
        return state;
    }

    /**
     * 切换头部状态，只在状态改变时刷新界面；从"正在刷新"回到空闲时记下最近更新时间
     */
    public void changeElasticState(int newState) {
        if (newState == state)
            return;
        switch (newState) {
            case PULL_TO_REFRESH:
                pull_down_progress.setVisibility(View.GONE);
                pull_down_arrow.setVisibility(View.VISIBLE);
                pull_down_arrow.animate().rotation(0).setDuration(200);
                pull_down_tip.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                pull_down_progress.setVisibility(View.GONE);
                pull_down_arrow.setVisibility(View.VISIBLE);
                pull_down_arrow.animate().rotation(180).setDuration(200);
                pull_down_tip.setText("松开刷新");
                break;
            case REFRESHING:
                pull_down_arrow.animate().cancel();
                pull_down_arrow.setVisibility(View.GONE);
                pull_down_progress.setVisibility(View.VISIBLE);
                pull_down_tip.setText("正在刷新…");
                break;
            default: // DONE
                if (state == REFRESHING) {
                    pull_down_last_update.setText("最近更新：" + new SimpleDateFormat(
                            "MM-dd HH:mm", Locale.CHINA).format(new Date()));
                    pull_down_last_update.setVisibility(View.VISIBLE);
                }
                pull_down_arrow.animate().cancel();
                pull_down_arrow.setRotation(0);
                pull_down_arrow.setVisibility(View.VISIBLE);
                pull_down_progress.setVisibility(View.GONE);
                pull_down_tip.setText("下拉刷新");
                break;
        }
        state = newState;
    }
}
