/*
 * Feeds a grid of new cars from a list of string-keyed maps, one map per cell. A cell is inflated
 * only when no view is offered for reuse; its image and two text views are cached in a holder
 * stored as the view's tag, and recycled views are rebound from that holder. Binding loads "thumb"
 * through Glide, shows "title" as the name, and builds a price label from "guideprice" whose
 * number part is recolored and enlarged.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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

public class NewCarAdapter extends BaseAdapter {

    private Context context;
    /**
     * One map per grid cell; getCount, getItem and getView index straight into it, so it must not
     * be null.
     */
    private ArrayList<HashMap<String, Object>> data;

    public NewCarAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the grid keeps drawing
     * old cells until the adapter is notified.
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
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if (convertView == null) {
            holde = new ViewHolde();
            // Inflated with a null parent, so the root layout parameters in the item layout are
            // not applied here.
            convertView = LayoutInflater.from(context).inflate(R.layout.new_car_grid_item, null);
            holde.iv_new_car_grid_image = (ImageView) convertView.findViewById(R.id.iv_new_car_grid_image);
            holde.tv_new_car_grid_name = (TextView) convertView.findViewById(R.id.tv_new_car_grid_name);
            holde.tv_new_car_grid_price = (TextView) convertView.findViewById(R.id.tv_new_car_grid_price);
            // The else branch reads this holder back when the grid hands in a recycled view.
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> map = data.get(position);
        // The placeholder shows while the thumb loads.
        Glide.with(context)
                .load(map.get("thumb"))
                .placeholder(R.mipmap.placeholder_home_new_car)
                .into(holde.iv_new_car_grid_image);
        // Example: guideprice 12.98 gives "指导价：12.98元"; the full-width colon is at 3 and 元 at 9,
        // so both spans cover indices 4 to 9, the digits only.
        String text = "指导价：" + map.get("guideprice") + "元";
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_car_price_focused)),
                text.indexOf('：') + 1, text.indexOf('元'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With dip set to true the 13 is in density-independent pixels.
        span.setSpan(new AbsoluteSizeSpan(13, true),
                text.indexOf('：') + 1, text.indexOf('元'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // toString() throws a NullPointerException if the map has no title entry.
        holde.tv_new_car_grid_name.setText(map.get("title").toString());
        holde.tv_new_car_grid_price.setText(span);
        return convertView;

    }

    private class ViewHolde {
        private ImageView iv_new_car_grid_image;
        private TextView tv_new_car_grid_name, tv_new_car_grid_price;
    }

}
