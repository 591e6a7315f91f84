/*
 * Shows city choices grouped under titles, each row holding a nested list parsed from the
 * "chidlist" JSON string of its map. Tapping a nested city returns that group's title and the
 * city's map as the activity result and closes the screen, so the context must be an Activity.
 * setData swaps the group list, which is shown on the next redraw.
 */
package com.fenterex.chelintong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCityAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public SelectCityAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
        this.context = context;
        this.data = hashMaps;
    }

    //设置数据
    public void setData(ArrayList<HashMap<String, Object>> data) {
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
            // Reuses the car picker row layout: a title above an inner list.
            view = LayoutInflater.from(context).inflate(R.layout.select_car_item, null);
            holde.ll_select_car_item = view.findViewById(R.id.ll_select_car_item);
            holde.tv_select_car_item_title = view.findViewById(R.id.tv_select_car_item_title);
            holde.lv_select_car_item_list = view.findViewById(R.id.lv_select_car_item_list);
            holde.ll_select_car_item.setVisibility(View.VISIBLE);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        holde.tv_select_car_item_title.setText(hashMap.get("title").toString());
        // Parsed on every bind, so the nested rows always match the group at position i, even when
        // the row view is recycled.
        ArrayList<HashMap<String, Object>> hashMaps = JSON.parseObject(hashMap.get("chidlist").toString(), new TypeReference<ArrayList<HashMap<String, Object>>>() {
        });
        CityItemAdapter ciAdapter = new CityItemAdapter(context, hashMaps);
        holde.lv_select_car_item_list.setAdapter(ciAdapter);
        new ToolClass().setListViewHeightBasedOnChildren(holde.lv_select_car_item_list);
        // The group title is captured with the list, so the result carries the heading the tapped
        // city was shown under.
        holde.lv_select_car_item_list.setOnItemClickListener(new ListItemClickListener(hashMaps, hashMap.get("title")));
        return view;
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {

        private ArrayList<HashMap<String, Object>> hashMaps;
        private String title;

        /**
         * title must not be null, since toString is called on it here when the listener is built.
         */
        private ListItemClickListener(ArrayList<HashMap<String, Object>> hashMaps, Object title) {
            this.hashMaps = hashMaps;
            this.title = title.toString();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The result holds "title" (group heading) and "hashMaps" (one city map), sent with
            // result code 0 before finish.
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("hashMaps", hashMaps.get(i));
            ((Activity) context).setResult(0, intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
    }

    private class ViewHolde {

        private LinearLayout ll_select_car_item;
        private TextView tv_select_car_item_title;
        private ListView lv_select_car_item_list;
    }
}
