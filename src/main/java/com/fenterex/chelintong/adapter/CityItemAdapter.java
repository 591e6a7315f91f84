/*
 * Binds city rows to city_item, showing each map's title in one TextView. getView inflates only
 * when no recycled view is passed, keeps the TextView in a ViewHolde tag, and sets the text for
 * the position. The code calls toString on the title value, so every map needs a title key, and a
 * numeric title is shown as its digits.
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
import java.util.HashMap;

/**
 * 一个省份下的城市列表（"chidlist" 解析后的行），显示 "title"。点击由 SelectCityAdapter 处理。
 */
public class CityItemAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public CityItemAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
        this.context = context;
        this.data = hashMaps;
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
            view = LayoutInflater.from(context).inflate(R.layout.city_item, null);
            holde.tv_city_item_title = view.findViewById(R.id.tv_city_item_title);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        holde.tv_city_item_title.setText(data.get(i).get("title").toString());
        return view;
    }

    private class ViewHolde {

        private TextView tv_city_item_title;
    }
}
