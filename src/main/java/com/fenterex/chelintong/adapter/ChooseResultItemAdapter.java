/*
 * Binds each group row of a result list to a title and a nested ListView of that group's items.
 * getView takes the title from the row map's "name" and parses its "list" value as JSON into a
 * list of maps. That list feeds a new ChooseResultItemItemAdapter on every bind and also backs the
 * click listener. A click on an inner row opens CarSeriesDetailActivity with that inner row's map,
 * so the Context passed in must be an Activity.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.detail.CarSeriesDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseResultItemAdapter extends BaseAdapter{
    private Context context;
    private Activity activity;
    private ArrayList<HashMap<String, Object>> data;

    public ChooseResultItemAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        // Throws ClassCastException at construction if the Context is not an Activity; the cast is
        // needed to call startActivity and overridePendingTransition on click.
        this.activity = (Activity) context;
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the reference; rows change on screen only once the caller notifies the adapter.
     */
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
        ViewHolde viewHolde;
        if (convertView == null) {
            viewHolde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_result_item, null);
            viewHolde.tv_choose_result_item_title = (TextView) convertView.findViewById(R.id
                    .tv_choose_result_item_title);
            viewHolde.lv_choose_result_item_list = (ListView) convertView.findViewById(R.id
                    .lv_choose_result_item_list);
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }

        HashMap<String, Object> temp_data = data.get(position);
        // The "list" entry is turned into a String and parsed again on every bind, so it must
        // print as a JSON array of objects; a missing "list" or "name" key throws
        // NullPointerException.
        ArrayList<HashMap<String, Object>> temp_list = JSON.parseObject(temp_data.get("list").toString(),
                new TypeReference<ArrayList<HashMap<String, Object>>>() {});

        viewHolde.tv_choose_result_item_title.setText(temp_data.get("name").toString());
        viewHolde.lv_choose_result_item_list.setAdapter(new ChooseResultItemItemAdapter(context, temp_list));
        // Runs after setAdapter, so the helper works on the inner list once it holds this group's
        // rows.
        new ToolClass().setListViewHeightBasedOnChildren(viewHolde.lv_choose_result_item_list);
        // The listener captures the same parsed list the inner adapter shows, so the clicked
        // position indexes the row that was displayed.
        viewHolde.lv_choose_result_item_list.setOnItemClickListener(new CarListOnItemClickListener(temp_list));
        return convertView;
    }

    private class ViewHolde {
        private TextView tv_choose_result_item_title;
        private ListView lv_choose_result_item_list;
    }

    private class CarListOnItemClickListener implements AdapterView.OnItemClickListener {

        private ArrayList<HashMap<String, Object>> temp_list;

        private CarListOnItemClickListener(ArrayList<HashMap<String, Object>> temp_list) {
            this.temp_list = temp_list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, CarSeriesDetailActivity.class);
            intent.putExtra("hashMap", temp_list.get(position));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.animation_right_arrive_left,
                    R.anim.animation_left_arrive_right);
        }
    }
}
