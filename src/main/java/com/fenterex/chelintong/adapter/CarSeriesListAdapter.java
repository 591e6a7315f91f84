/*
 * Shows car series grouped by displacement, each group row holding a nested ListView of models.
 * Every getView parses the row's "carlist" JSON string with fastjson into a list of maps. It
 * passes that list to a fresh CarSeriesModelAdapter along with the shared TitleView and the
 * current ccid. ccid is supplied only through setData; until that is called the nested adapters
 * receive null.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.TitleView;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车型系列里面嵌套型号数据适配器
 */

public class CarSeriesListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> data;
    private Context context;
    /**
     * Holds only the nested adapter made by the latest getView call; earlier ones stay attached to
     * their own rows.
     */
    private CarSeriesModelAdapter csmAdapter;
    private String ccid;
    private TitleView titleView;

    public CarSeriesListAdapter(Context context, ArrayList<HashMap<String, Object>> data, TitleView titleView) {
        this.context = context;
        this.data = data;
        this.titleView = titleView;
    }

    /**
     * Replaces the list and ccid together; the adapter is not refreshed here.
     */
    public void setData(ArrayList<HashMap<String, Object>> data, String ccid) {
        this.data = data;
        this.ccid = ccid;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.car_series_list_item, null);
            holde.tv_series_list_title = (TextView) convertView.findViewById(R.id.tv_series_list_title);
            holde.lv_series_list = (ListView) convertView.findViewById(R.id.lv_series_list);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> hashMap = data.get(position);
        holde.tv_series_list_title.setText(hashMap.get("displacement").toString());
        // A new nested adapter is built on every call, so its constructor re-reads the comparison
        // cache and the 已加入 states are current.
        csmAdapter = new CarSeriesModelAdapter(context, titleView, JSON.parseObject(hashMap.get("carlist").toString(), new TypeReference<ArrayList<HashMap<String, Object>>>() {
        }), ccid);//（上下文，标题标识，数据，ccid）
        holde.lv_series_list.setAdapter(csmAdapter);
        ToolClass tc=new ToolClass();
        // The nested list's height is set after its adapter is attached, so it reflects this row's
        // models.
        tc.setListViewHeightBasedOnChildren(holde.lv_series_list);
        return convertView;
    }

    private class ViewHolde {
        private TextView tv_series_list_title;
        private ListView lv_series_list;
    }
}
