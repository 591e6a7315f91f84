/*
 * Builds a fixed two-row list in its constructor from parallel icon and title arrays, and binds it
 * to my_list_item rows. Each map holds an Integer mipmap id under icon and a String under title.
 * getView recycles rows through a ViewHolde tag, loads the icon through Glide with dontAnimate so
 * a rebound row does not fade in, and sets the title. The list is private and has no setter, so
 * the rows never change after construction.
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
 * “我的”页面的固定列表，在构造时生成。行的顺序与 TabHostMyActivity.onItemClick 对应：
 * 0 我的收藏，1 浏览历史。
 */
public class MyListAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data = new ArrayList<>();
    private Context context;

    public MyListAdapter(Context context) {
        this.context = context;
        int[] icon = {R.mipmap.ic_my_collect, R.mipmap.ic_my_history};
        String[] title = {"我的收藏", "浏览历史"};
        // The loop runs over title, so icon needs at least as many entries; row i pairs icon[i]
        // with title[i], so row 0 gets ic_my_collect.
        for (int i = 0; i < title.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("icon", icon[i]);
            hashMap.put("title", title[i]);
            data.add(hashMap);
        }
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
            view = LayoutInflater.from(context).inflate(R.layout.my_list_item, null);
            holde.iv_my_list_item_icon = view.findViewById(R.id.iv_my_list_item_icon);
            holde.tv_my_list_item_text = view.findViewById(R.id.tv_my_list_item_text);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        // 与“个人账户”一行相同，用 Glide 加载 mipmap 图标
        Glide.with(context).load(hashMap.get("icon")).dontAnimate().into(holde.iv_my_list_item_icon);
        holde.tv_my_list_item_text.setText(hashMap.get("title").toString());
        return view;
    }

    private class ViewHolde {

        private ImageView iv_my_list_item_icon;
        private TextView tv_my_list_item_text;
    }
}
