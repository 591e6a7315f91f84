/*
 * Shows one grouped level of a three-step car picker in which each row has a title and a nested
 * list of entries parsed from JSON in the row map. The type value given to the constructor (0, 1
 * or 2) picks which keys the row reads, and the same value is passed on to the nested
 * CarNewContrastAdapter. Tapping a nested entry at type 0 or 1 opens SelectCarActivity again with
 * the next type. At type 2 the entry is returned as the activity result. The context must be an
 * Activity, because the click handler casts it to start and finish screens.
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
import com.fenterex.chelintong.contrast.SelectCarActivity;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCarAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data;
    private Context context;
    /**
     * Picker level: 0 groups by the "szm" key, 1 by "name" and 2 by "displacement"; it also
     * decides what a nested click does.
     */
    private int type;

    public SelectCarAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps, int type) {
        this.context = context;
        this.data = hashMaps;
        this.type = type;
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
            view = LayoutInflater.from(context).inflate(R.layout.select_car_item, null);
            holde.ll_select_car_item = view.findViewById(R.id.ll_select_car_item);
            holde.tv_select_car_item_title = view.findViewById(R.id.tv_select_car_item_title);
            holde.lv_select_car_item_list = view.findViewById(R.id.lv_select_car_item_list);
            // Made visible only when the row is inflated; recycled rows keep that state.
            holde.ll_select_car_item.setVisibility(View.VISIBLE);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        // Every bind parses the nested JSON again and attaches a new inner adapter and listener,
        // so a recycled row never shows the entries of its old group.
        switch (type) {
            case 0:
                holde.tv_select_car_item_title.setText(hashMap.get("szm").toString());
                // fastjson turns the "list" string into a list of maps; at type 2 the entries come
                // from "carlist" instead.
                ArrayList<HashMap<String, Object>> hmBrand = JSON.parseObject(hashMap.get("list").toString(), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                });
                CarNewContrastAdapter cncAdapter = new CarNewContrastAdapter(context, hmBrand, 0);
                holde.lv_select_car_item_list.setAdapter(cncAdapter);
                // Runs after setAdapter, so the height helper works with the new inner adapter
                // rather than the old one.
                new ToolClass().setListViewHeightBasedOnChildren(holde.lv_select_car_item_list);
                // The listener gets the same parsed list that the inner adapter shows, so a click
                // at inner position i maps to hashMaps.get(i).
                holde.lv_select_car_item_list.setOnItemClickListener(new ListItemClickListener(hmBrand));
                break;
            case 1:
                holde.tv_select_car_item_title.setText(hashMap.get("name").toString());
                ArrayList<HashMap<String, Object>> hmSeries = JSON.parseObject(hashMap.get("list").toString(), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                });
                CarNewContrastAdapter cncAdapter1 = new CarNewContrastAdapter(context, hmSeries, 1);
                holde.lv_select_car_item_list.setAdapter(cncAdapter1);
                new ToolClass().setListViewHeightBasedOnChildren(holde.lv_select_car_item_list);
                holde.lv_select_car_item_list.setOnItemClickListener(new ListItemClickListener(hmSeries));
                break;
            case 2:
                holde.tv_select_car_item_title.setText(hashMap.get("displacement").toString());
                ArrayList<HashMap<String, Object>> hmModel = JSON.parseObject(hashMap.get("carlist").toString(), new TypeReference<ArrayList<HashMap<String, Object>>>() {
                });
                CarNewContrastAdapter cncAdapter2 = new CarNewContrastAdapter(context, hmModel, 2);
                holde.lv_select_car_item_list.setAdapter(cncAdapter2);
                new ToolClass().setListViewHeightBasedOnChildren(holde.lv_select_car_item_list);
                holde.lv_select_car_item_list.setOnItemClickListener(new ListItemClickListener(hmModel));
                break;
        }

        return view;
    }

    /**
     * Reads the outer type field to decide whether a tap moves to the next picker step or ends the
     * picker with a result.
     */
    private class ListItemClickListener implements AdapterView.OnItemClickListener {

        private ArrayList<HashMap<String, Object>> hashMaps;

        private ListItemClickListener(ArrayList<HashMap<String, Object>> hashMaps) {
            this.hashMaps = hashMaps;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Stays null when the tap returns a result instead of opening a screen, which skips
            // the start block below.
            Intent intent = null;
            switch (type) {
                case 0:
                    intent = new Intent(context, SelectCarActivity.class);
                    // Level 0 sends the chosen id as "ccid1", while level 1 sends it as "ccid";
                    // the next screen receives type 1 or 2 to show the following step.
                    intent.putExtra("ccid1", hashMaps.get(i).get("ccid").toString());
                    intent.putExtra("type", 1);
                    intent.putExtra("title", hashMaps.get(i).get("title").toString());
                    break;
                case 1:
                    intent = new Intent(context, SelectCarActivity.class);
                    intent.putExtra("ccid", hashMaps.get(i).get("ccid").toString());
                    intent.putExtra("type", 2);
                    intent.putExtra("title", hashMaps.get(i).get("title").toString());
                    break;
                case 2:
                    intent = new Intent();
                    // The chosen map is changed in place, so the state value 1 is also set in the
                    // list the inner adapter still holds.
                    HashMap<String, Object> hm = hashMaps.get(i);
                    hm.put("state", 1);
                    // HashMap is Serializable, so the map goes into the intent whole; every value
                    // in it must be serializable for the intent to be delivered.
                    intent.putExtra("contrastHM", hm);
                    ((Activity) context).setResult(0, intent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
                    // Reset after finishing so that no new screen is started from an activity that
                    // is closing.
                    intent = null;
                    break;
            }
            if (intent != null) {
                ((Activity) context).startActivityForResult(intent, 0);
                ((Activity) context).overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
            }
        }
    }

    private class ViewHolde {

        private LinearLayout ll_select_car_item;
        private TextView tv_select_car_item_title;
        private ListView lv_select_car_item_list;
    }
}
