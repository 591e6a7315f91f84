/*
 * Fills a grid with images, one per URL string in the list. getView recycles each cell through a
 * ViewHolde tag and hands the URL to Glide, which shows placeholder_car_series_detail until the
 * image arrives. Glide replaces any load still pending on a reused cell, so a fast scroll leaves
 * no stale picture. setData replaces the list that the count and view methods read.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;

import java.util.ArrayList;

/**
 * 车系图片网格：每格一张图片地址。点击由 Activity 处理。
 */
public class CarSeriesImageAdapter extends BaseAdapter {

    private ArrayList<String> data;
    private Context context;

    public CarSeriesImageAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    //设置数据
    public void setData(ArrayList<String> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.car_series_image_grid_item, null);
            holde.iv_car_series_image_grid = view.findViewById(R.id.iv_car_series_image_grid);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        Glide.with(context).load(data.get(i)).placeholder(R.mipmap.placeholder_car_series_detail).into(holde.iv_car_series_image_grid);
        return view;
    }

    private class ViewHolde {

        private ImageView iv_car_series_image_grid;
    }
}
