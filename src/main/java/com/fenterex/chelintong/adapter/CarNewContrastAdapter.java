/*
 * Shows one text list for the brand, series or model step, with the step chosen by the type given
 * at construction. getView recycles rows through a ViewHolde tag. Then, depending on type, it
 * either shows a Glide-loaded logo with the title, or hides the logo and shows the title or the
 * subject. setData swaps the list that the count, item and view methods all read.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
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
 * 对比选车的文字列表。type 0：品牌（"logo" + "title"）；type 1：车系（"title"）；
 * type 2：车款（"subject"）。点击由调用方处理。
 */
public class CarNewContrastAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data;
    private Context context;
    private int type;

    public CarNewContrastAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps, int type) {
        this.context = context;
        this.data = hashMaps;
        // The type is fixed for the adapter's life, and only 0, 1 and 2 bind a row; any other
        // value leaves the inflated or recycled row unchanged.
        this.type = type;
    }

    //设置数据
    public void setData(ArrayList<HashMap<String, Object>> data) {
        // 只替换引用，调用方随后调用 notifyDataSetChanged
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
            view = LayoutInflater.from(context).inflate(R.layout.car_new_contrast_item, null);
            holde.iv_car_new_contrast_logo = view.findViewById(R.id.iv_car_new_contrast_logo);
            holde.tv_car_new_contrast_name = view.findViewById(R.id.tv_car_new_contrast_name);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        // Each case sets the logo's visibility itself, so the result does not depend on the
        // layout's default visibility.
        switch (type) {
            case 0:
                // 品牌：显示标志和名称
                holde.iv_car_new_contrast_logo.setVisibility(View.VISIBLE);
                // placeholder_brand shows until the logo arrives, and Glide replaces any request
                // still pending on this ImageView, so a recycled row does not end up with an
                // earlier row's logo.
                Glide.with(context).load(hashMap.get("logo")).placeholder(R.mipmap.placeholder_brand).into(holde.iv_car_new_contrast_logo);
                holde.tv_car_new_contrast_name.setText(hashMap.get("title").toString());
                break;
            case 1:
                // 车系
                holde.iv_car_new_contrast_logo.setVisibility(View.GONE);
                holde.tv_car_new_contrast_name.setText(hashMap.get("title").toString());
                break;
            case 2:
                // 车款
                holde.iv_car_new_contrast_logo.setVisibility(View.GONE);
                // Models are keyed by subject rather than title, so maps for type 2 need that key.
                holde.tv_car_new_contrast_name.setText(hashMap.get("subject").toString());
                break;
        }
        return view;
    }

    private class ViewHolde {

        private ImageView iv_car_new_contrast_logo;
        private TextView tv_car_new_contrast_name;
    }
}
