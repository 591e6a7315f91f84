/*
 * Feeds a list view with one row per map in the supplied list, showing its title, privilege and
 * price strings. getView inflates car_store_item only for a new row view, caches the child views
 * it finds in a ViewHolde stored as the view's tag, and reads that tag back on reuse, so recycled
 * rows only rebind their text.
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

public class CarStoreAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public CarStoreAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.data = data;
        this.context = context;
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
        // The row id is just the position, so ids change whenever rows are inserted or reordered.
        return position;
    }


    private class ViewHolde{
        private ImageView iv_car_store_inage;
        private TextView tv_car_store_title;
        private TextView tv_car_store_privilege;
        private TextView tv_car_store_price;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.car_store_item,null);
            holde = new ViewHolde();
            holde.iv_car_store_inage= (ImageView) convertView.findViewById(R.id.iv_car_store_inage);
            holde.tv_car_store_title= (TextView) convertView.findViewById(R.id.tv_car_store_title);
            holde.tv_car_store_privilege= (TextView) convertView.findViewById(R.id.tv_car_store_privilege);
            holde.tv_car_store_price= (TextView) convertView.findViewById(R.id.tv_car_store_price);
            convertView.setTag(holde);
        }else{
            holde = (ViewHolde) convertView.getTag();
        }

        // Each map must hold non-null "title", "privilege" and "price" values, because toString is
        // called on each; a missing key throws NullPointerException.
        HashMap<String, Object> map = data.get(position);
        holde.tv_car_store_title.setText(map.get("title").toString());
        holde.tv_car_store_privilege.setText(map.get("privilege").toString());
        holde.tv_car_store_price.setText(map.get("price").toString());
        return convertView;
    }
}
