/*
 * Binds one item of a result group to a thumbnail, a title and a styled price range, with a
 * divider below. getView reads the row map's "xitupian", "title", "minguide" and "maxguide"
 * entries. Glide loads the image into a RoundRectangleImageView, and spans size and color the
 * price text.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.RoundRectangleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseResultItemItemAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String, Object>> data;

    public ChooseResultItemItemAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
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
        ViewHolde viewHolde;
        if (convertView == null) {
            viewHolde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_result_item_item, null);
            viewHolde.iv_choose_result_item_image = (RoundRectangleImageView) convertView.findViewById(R.id
                    .iv_choose_result_item_image);
            viewHolde.tv_choose_result_item_name = (TextView) convertView.findViewById(R.id.tv_choose_result_item_name);
            viewHolde.tv_choose_result_item_price = (TextView) convertView.findViewById(R.id
                    .tv_choose_result_item_price);
            viewHolde.v_choose_result_item_divide = convertView.findViewById(R.id.v_choose_result_item_divide);
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }

        HashMap<String, Object> temp_data = data.get(position);

        // A fixed no-picture URL is rewritten to an empty string in the row map itself, so Glide
        // falls back to the local placeholder, and later binds of the same row see the empty
        // value. A missing "xitupian" key throws NullPointerException here.
        if (temp_data.get("xitupian").equals("http://www.app-vendor.example/images/common/nopic.gif")) {
            temp_data.put("xitupian", "");
        }
        Glide.with(context).load(temp_data.get("xitupian")).placeholder(R.mipmap.placeholder_choose_result)
                .into(viewHolde.iv_choose_result_item_image);

        viewHolde.tv_choose_result_item_name.setText(temp_data.get("title").toString());

        // For minguide 10.5 and maxguide 15 the text is "￥10.5 ~ ￥15\t万". With numeric values, the
        // first occurrence of the unit is the one appended last, so it marks where the styled part
        // ends.
        String string = "￥" + temp_data.get("minguide") + " ~ ￥" + temp_data.get("maxguide") + "\t万";

        SpannableString spannableString = new SpannableString(string);
        // Both spans cover everything before the unit, tab included, at 14 dip in the price color;
        // the unit keeps the TextView's own size and color.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, string.indexOf("万"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_choose_result_price)),
                0, string.indexOf("万"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolde.tv_choose_result_item_price.setText(spannableString);

        // Set on every bind, so the divider shows on all rows, reused ones included.
        viewHolde.v_choose_result_item_divide.setVisibility(View.VISIBLE);
        return convertView;
    }

    private class ViewHolde {
        private RoundRectangleImageView iv_choose_result_item_image;
        private TextView tv_choose_result_item_name;
        private TextView tv_choose_result_item_price;
        private View v_choose_result_item_divide;
    }
}
