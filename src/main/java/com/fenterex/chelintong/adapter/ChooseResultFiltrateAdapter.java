/*
 * Lists filtered car series results, each row showing an image, the brand and series title, a
 * guide-price range and a model count. The constructor reads the display density once. getView
 * uses it for the 12-unit side padding of newly inflated rows, which recycled rows keep, and then
 * binds the values from the row's map.
 */
package com.fenterex.chelintong.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.RoundRectangleImageView;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseResultFiltrateAdapter extends BaseAdapter{
    private ArrayList<HashMap<String, Object>> data;
    private Context context;
    private float density;

    public ChooseResultFiltrateAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
        // The cast requires an Activity context; the value is cached so getView does not query it
        // for every row.
        density = new ToolClass().getWindowDensityOrDpi((Activity) context, true);
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for the list to
     * redraw.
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

    private class ViewHolde{
        private RoundRectangleImageView iv_choose_result_item_image;
        private TextView tv_choose_result_item_name;
        private TextView tv_choose_result_item_price;
        private TextView tv_choose_result_item_model;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if(convertView==null){
            holde = new ViewHolde();
            convertView= LayoutInflater.from(context).inflate(R.layout.choose_result_item_item,null);
            // Padding is set only on inflation because a reused view already carries it; a density
            // of 2.0 gives 24 pixels on each side.
            int padding = (int) (12*density);
            convertView.setPadding(padding,0,padding,0);
            holde.iv_choose_result_item_image= (RoundRectangleImageView) convertView.findViewById(R.id.iv_choose_result_item_image);
            holde.tv_choose_result_item_name= (TextView) convertView.findViewById(R.id.tv_choose_result_item_name);
            holde.tv_choose_result_item_price= (TextView) convertView.findViewById(R.id.tv_choose_result_item_price);
            holde.tv_choose_result_item_model= (TextView) convertView.findViewById(R.id.tv_choose_result_item_model);
            convertView.setTag(holde);
        }else{
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> map = data.get(position);

        // A fixed no-picture address is blanked in the data map itself before loading, so that
        // image is never requested. The map must hold "xitupian", or the equals call throws
        // NullPointerException.
        if (map.get("xitupian").equals("http://www.carsite.example/images/common/nopic.gif"))map.put("xitupian","");
        Glide.with(context).load(map.get("xitupian")).placeholder(R.mipmap.placeholder_choose_result).into(holde.iv_choose_result_item_image);
        holde.tv_choose_result_item_name.setText(map.get("brandname").toString() + "-" + map.get("title").toString());
        // For minguide 12.5 and maxguide 20 this builds "￥12.5 ~ ￥20\t万". 万 sits at index 12, so
        // both spans cover indexes 0 to 11, sizing the range at 14 dip and tinting it while the
        // unit keeps the view's own style.
        String price = "￥"+map.get("minguide") + " ~ ￥" + map.get("maxguide") + "\t万";
        SpannableString nSpan = new SpannableString(price);
        nSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, price.indexOf("万"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_choose_result_price)), 0, price.indexOf("万"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holde.tv_choose_result_item_price.setText(nSpan);
        holde.tv_choose_result_item_model.setText("共" + map.get("carcount") + "款车型");
        holde.tv_choose_result_item_model.setVisibility(View.VISIBLE);
        return convertView;
    }
}
