/*
 * Builds a list-loading footer and switches it among four states: pull up for more, loading, all
 * loaded and no data. InitView must run first, because it inflates the layout and caches the
 * progress bar and text view that each state method uses. Only the loading state shows the
 * spinner; every state keeps the text visible and changes only its wording.
 */
package com.fenterex.chelintong.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenterex.chelintong.R;

public class LoadView {
    private View loadView;
    private ProgressBar footer_loading;
    private TextView footview_text;

    /**
     * 初始化加载View
     *
     * @param context
     * @return
     */
    public View InitView(Context context) {
        // Inflated with a null parent, so the returned view is not attached anywhere until the
        // caller adds it.
        loadView = LayoutInflater.from(context).inflate(R.layout.load_list_item, null);
        footer_loading = (ProgressBar) loadView.findViewById(R.id.footer_loading);
        footview_text = (TextView) loadView.findViewById(R.id.footview_text);
        return loadView;
    }

    /**
     * 上拉加载更多
     */
    public void PullUp() {
        footer_loading.setVisibility(View.GONE);
        footview_text.setVisibility(View.VISIBLE);
        footview_text.setText("上拉加载更多");
    }

    /**
     * 正在加载
     */
    public void Loading() {
        footer_loading.setVisibility(View.VISIBLE);
        footview_text.setVisibility(View.VISIBLE);
        footview_text.setText("正在加载...");
    }

    /**
     * 加载完成
     */
    public void Loaded() {
        footer_loading.setVisibility(View.GONE);
        footview_text.setVisibility(View.VISIBLE);
        footview_text.setText("全部加载完毕");
    }

    /**
     * 没有数据
     */
    public void notData() {
        footer_loading.setVisibility(View.GONE);
        footview_text.setVisibility(View.VISIBLE);
        footview_text.setText("没有数据");
    }
}
