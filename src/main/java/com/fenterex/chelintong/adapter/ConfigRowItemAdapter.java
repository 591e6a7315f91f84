/*
 * Turns a list of strings into config_row_item cells, one string per cell. Cells are recycled
 * through a ViewHolde tag that holds the TextView, and getView sets the string at the position
 * exactly as given. An empty string gives a blank cell that still takes its place, so later values
 * keep their positions.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.chelintong.R;

import java.util.ArrayList;

/**
 * 配置表中一行参数值的格子适配器：每个值一个 100dp 宽、居中的 TextView。
 * 调用方传入 ApplicationContext，所以这里不依赖 Activity。
 */
public class ConfigRowItemAdapter extends BaseAdapter {

    private ArrayList<String> data;
    private Context context;

    public ConfigRowItemAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        return data.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolde holde;
        if (view == null) {//第一次绘制
            holde = new ViewHolde();
            view = LayoutInflater.from(context).inflate(R.layout.config_row_item, null);
            holde.tv_config_row_item_text = view.findViewById(R.id.tv_config_row_item_text);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        holde.tv_config_row_item_text.setText(data.get(i));
        return view;
    }

    private class ViewHolde {

        private TextView tv_config_row_item_text;
    }
}
