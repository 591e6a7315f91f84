/*
 * Binds share choices to grid cells with an image above a name. Each map holds a mipmap id under
 * image and a label under name. getView recycles cells through a ViewHolde tag, loads the image,
 * and sets the label. The list given to the constructor is read directly by every method.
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
 * 分享方式网格（GlobalVariable.getShareType）：图标 "image"（mipmap id）在上，名称 "name" 在下。
 */
public class ShareGridAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public ShareGridAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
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
            view = LayoutInflater.from(context).inflate(R.layout.share_grid_item, null);
            holde.iv_share_grid_image = view.findViewById(R.id.iv_share_grid_image);
            holde.tv_share_grid_name = view.findViewById(R.id.tv_share_grid_name);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        // Glide takes the Integer resource id as its model, so local mipmaps go through the same
        // call as URLs, and dontAnimate shows the icon at once instead of fading it in.
        Glide.with(context).load(hashMap.get("image")).dontAnimate().into(holde.iv_share_grid_image);
        holde.tv_share_grid_name.setText(hashMap.get("name").toString());
        return view;
    }

    private class ViewHolde {

        private ImageView iv_share_grid_image;
        private TextView tv_share_grid_name;
    }
}
