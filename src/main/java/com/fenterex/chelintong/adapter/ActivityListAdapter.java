/*
 * Shows a list of activity rows, each a map with "img", "title", "starttime" and "finishtime". The
 * constructor works out one image width from the screen, and every getView reuses it to size the
 * banner. getView then loads the picture with Glide and prints the date range as two yyyy-MM-dd
 * strings joined by " ~ ". setData only swaps the list reference, so the caller must trigger the
 * refresh.
 */
package com.fenterex.chelintong.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动列表数据适配器
 */

public class ActivityListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> data;
    private Context context;
    private ToolClass toolClass;
    private int w;

    /**
     * The context is cast to Activity to read screen metrics, so passing any other kind of Context
     * fails with a ClassCastException.
     */
    public ActivityListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
        toolClass = new ToolClass();
        //图片宽度 = 屏幕宽度减去边距 12+9（按屏幕密度换算）
        double screenWidth = toolClass.getWindowWidthOrHeigh((Activity) context,true);
        float density = toolClass.getWindowDensityOrDpi((Activity) context,true);
        // For example, a 1080-pixel screen at density 3.0 gives 1080 - 36 - 27 = 1017 pixels.
        w = (int) (screenWidth - 12 * density - 9 * density);
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, null);
            holde.iv_activity_list_image = (ImageView) convertView.findViewById(R.id.iv_activity_list_image);
            holde.tv_activity_list_name = (TextView) convertView.findViewById(R.id.tv_activity_list_name);
            holde.tv_activity_list_time = (TextView) convertView.findViewById(R.id.tv_activity_list_time);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> hashMap = data.get(position);
        // Each map must hold non-null starttime and finishtime values, since toString is called on
        // them before formatting.
        String starttime = toolClass.timeStampTurnDate(hashMap.get("starttime").toString(), "yyyy-MM-dd");//开始时间
        String finishtime = toolClass.timeStampTurnDate(hashMap.get("finishtime").toString(), "yyyy-MM-dd");//结束时间
        // The placeholder shows until the image arrives, and the "img" value is handed to Glide as
        // it is.
        Glide.with(context).load(hashMap.get("img")).placeholder(R.mipmap.placeholder_home_activity).into(holde.iv_activity_list_image);
        holde.tv_activity_list_name.setText(hashMap.get("title").toString());
        holde.tv_activity_list_time.setText(starttime + " ~ " + finishtime);
        toolClass.setDynamicImage(holde.iv_activity_list_image, 0.0, w, 714.0, 332.0);//按图片宽高比动态设置图片控件尺寸
        return convertView;
    }

    private class ViewHolde {
        private ImageView iv_activity_list_image;
        private TextView tv_activity_list_name;
        private TextView tv_activity_list_time;
    }
}
