/*
 * Lists comparison entries, each with a model name, a guide price in 万 and a state icon. getView
 * recycles rows through a ViewHolde tag, sets both texts, and picks a system drawable based on the
 * Integer stored under state. A state other than 0, 1 or 2 sets no image, so the row keeps
 * whatever icon it already had. setData swaps the list so the owner can refresh through the same
 * adapter.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.chelintong.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 对比列表（缓存 "cHashMaps"）。每行显示车款名 "subject" 与指导价 "prices"，
 * 左侧图标随 Integer "state" 变化：0 已选，1 未选，2 删除模式。点击由 Activity 处理。
 */
public class CarSeriesContrastAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public CarSeriesContrastAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
        this.context = context;
        this.data = hashMaps;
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
            view = LayoutInflater.from(context).inflate(R.layout.car_series_contrast_item, null);
            holde.iv_car_series_contrast_state = view.findViewById(R.id.iv_car_series_contrast_state);
            holde.tv_car_series_contrast_name = view.findViewById(R.id.tv_car_series_contrast_name);
            holde.tv_car_series_contrast_price = view.findViewById(R.id.tv_car_series_contrast_price);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        holde.tv_car_series_contrast_name.setText(hashMap.get("subject").toString());
        // The price is joined as stored with no formatting, so a value of 12.98 shows as
        // 指导价：12.98万.
        holde.tv_car_series_contrast_price.setText("指导价：" + hashMap.get("prices") + "万");
        // 图标使用系统自带的勾选框和删除图标
        switch ((Integer) hashMap.get("state")) {
            case 0:
                holde.iv_car_series_contrast_state.setImageResource(android.R.drawable.checkbox_on_background);
                break;
            case 1:
                holde.iv_car_series_contrast_state.setImageResource(android.R.drawable.checkbox_off_background);
                break;
            case 2:
                holde.iv_car_series_contrast_state.setImageResource(android.R.drawable.ic_delete);
                break;
        }
        return view;
    }

    private class ViewHolde {

        private ImageView iv_car_series_contrast_state;
        private TextView tv_car_series_contrast_name;
        private TextView tv_car_series_contrast_price;
    }
}
