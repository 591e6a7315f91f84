/*
 * Fills a grid of navigation cells, each from a map with "image", "title", "number" and "text".
 * The icon is loaded with Glide and the title is set directly. The count line is built as number,
 * a tab, then text, with the number part tinted.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车型详情中导航数据适配器
 */

public class CarSeriesDetailGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> data;

    public CarSeriesDetailGridAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde = null;
        if (convertView == null) {
            holde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.car_series_menu_type_item, null);
            holde.iv_series_menu_type_icon= (ImageView) convertView.findViewById(R.id.iv_series_menu_type_icon);
            holde.tv_series_menu_type_title = (TextView) convertView.findViewById(R.id.tv_series_menu_type_title);
            holde.tv_series_menu_type_number = (TextView) convertView.findViewById(R.id.tv_series_menu_type_number);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> hashMap = data.get(position);
        Glide.with(context).load(hashMap.get("image")).into(holde.iv_series_menu_type_icon);
        holde.tv_series_menu_type_title.setText(hashMap.get("title").toString());
        // Both values go through string concatenation, so a missing key shows as "null" rather
        // than throwing.
        SpannableString ss = new SpannableString(hashMap.get("number") + "\t" + hashMap.get("text"));
        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.text_dealer_number));//数字部分的颜色
        // The span ends where the text first appears in the joined string, so the number and the
        // tab are colored. For example, number "12" and text "家" give "12\t家"; indexOf finds "家"
        // at 3, so characters 0 to 3 ("12\t") take the color. substring(0) yields the whole text.
        int numberIndex = (hashMap.get("number") + "\t" + hashMap.get("text")).indexOf(hashMap.get("text").toString().substring(0));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span uncolored.
        ss.setSpan(fcs, 0, numberIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置颜色
        holde.tv_series_menu_type_number.setText(ss);
        return convertView;
    }

    private class ViewHolde {
        private ImageView iv_series_menu_type_icon;
        private TextView tv_series_menu_type_title;
        private TextView tv_series_menu_type_number;
    }
}
