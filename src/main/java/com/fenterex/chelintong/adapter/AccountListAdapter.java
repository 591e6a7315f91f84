/*
 * Binds a list of maps to account_list_item rows, each with an icon, a title and a content text.
 * getView inflates a row only when the list offers no recycled view. It keeps the row's three
 * child views in a ViewHolde stored as the view's tag, then fills them from the map at the
 * position. The list reference passed in is stored as it is, so edits to that list appear once the
 * owner notifies the adapter.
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
 * 个人账户列表：图标 "icon"（mipmap id）、标题 "title"、右侧内容 "content"（可为空）和箭头。
 */
public class AccountListAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public AccountListAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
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
        // The position doubles as the id, so ids stay the same only while the list order does not
        // change.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolde holde;
        if (view == null) {//第一次绘制
            holde = new ViewHolde();
            view = LayoutInflater.from(context).inflate(R.layout.account_list_item, null);
            holde.iv_account_list_icon = view.findViewById(R.id.iv_account_list_icon);
            holde.tv_account_list_title = view.findViewById(R.id.tv_account_list_title);
            holde.tv_account_list_content = view.findViewById(R.id.tv_account_list_content);
            view.setTag(holde);
        } else {
            // A recycled row brings back the holder made when it was first inflated, which skips
            // the findViewById calls.
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        // The icon value must be an Integer resource id, because the cast unboxes it.
        holde.iv_account_list_icon.setImageResource((int) hashMap.get("icon"));
        holde.tv_account_list_title.setText(hashMap.get("title").toString());
        holde.tv_account_list_content.setText(hashMap.get("content").toString());
        return view;
    }

    private class ViewHolde {

        private ImageView iv_account_list_icon;
        private TextView tv_account_list_title;
        private TextView tv_account_list_content;
    }
}
