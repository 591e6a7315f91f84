/*
 * Binds video entries to rows with a thumbnail, a title and a play count. getView recycles rows
 * through a ViewHolde tag, loads thumb through Glide with placeholder_news until it arrives, sets
 * subject, and appends 万播放 to plays. setData replaces the list reference so a refreshed list can
 * go through the same adapter.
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
 * 视频列表适配器：每行为缩略图 "thumb"、标题 "subject" 和播放量 "plays"（显示为 N万播放）。
 */
public class VideoListAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public VideoListAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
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
            view = LayoutInflater.from(context).inflate(R.layout.video_list_item, null);
            holde.iv_video_list_image = view.findViewById(R.id.iv_video_list_image);
            holde.tv_video_list_title = view.findViewById(R.id.tv_video_list_title);
            holde.tv_video_list_number = view.findViewById(R.id.tv_video_list_number);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        // A reused row shows the placeholder until its own thumbnail loads, because Glide drops
        // the earlier request on that ImageView.
        Glide.with(context).load(hashMap.get("thumb")).placeholder(R.mipmap.placeholder_news).into(holde.iv_video_list_image);
        holde.tv_video_list_title.setText(hashMap.get("subject").toString());
        // plays is joined with no scaling, so a value of 3.5 shows as 3.5万播放; the data must
        // already be in units of ten thousand.
        holde.tv_video_list_number.setText(hashMap.get("plays") + "万播放");
        return view;
    }

    private class ViewHolde {

        private ImageView iv_video_list_image;
        private TextView tv_video_list_title;
        private TextView tv_video_list_number;
    }
}
