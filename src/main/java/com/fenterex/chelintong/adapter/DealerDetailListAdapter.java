/*
 * Binds each row of a dealer's model list to a logo, a title, a displacement line and a two-part
 * price. getView builds the price text from "minguide" and "maxguide". Color and size spans
 * highlight the two numbers while the unit text stays plain. Glide loads "logo" with a
 * placeholder, and setData only replaces the list reference.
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

public class DealerDetailListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String, Object>> data;

    public DealerDetailListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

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
            convertView = LayoutInflater.from(context).inflate(R.layout.dealer_detail_list_item, null);
            viewHolde.iv_dealer_detail_list_image = (ImageView) convertView
                    .findViewById(R.id.iv_dealer_detail_list_image);
            viewHolde.tv_dealer_detail_name = (TextView) convertView.findViewById(R.id.tv_dealer_detail_name);
            viewHolde.tv_dealer_detail_letout = (TextView) convertView.findViewById(R.id.tv_dealer_detail_letout);
            viewHolde.tv_dealer_detail_price = (TextView) convertView.findViewById(R.id.tv_dealer_detail_price);
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }

        HashMap<String, Object> temp_data = data.get(position);

        // For minguide "12.8" and maxguide "20.5" the text is "12.8 万 ~ 20.5 万", 15 characters
        // long.
        String price = temp_data.get("minguide") + " 万 ~ " + temp_data.get("maxguide") + " 万";

        int start_price = 0;
        // The first number runs from 0 to its own printed length, here [0,4) for "12.8"; this
        // matches because the same toString output was concatenated above.
        int end_price = temp_data.get("minguide").toString().length();
        // The second number begins two characters after the tilde, past the tilde and a space: '~'
        // sits at 7, so the start is 9.
        int start_price_max = price.indexOf('~') + 2;
        // Dropping the trailing space and unit gives the end, 15 - 2 = 13, so [9,13) covers
        // "20.5".
        int end_price_max = price.length() - 2;
        SpannableString spannableString = new SpannableString(price);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_car_price_focused)),
                start_price,  end_price, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_car_price_focused)),
                start_price_max,  end_price_max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both numbers also get 13 dip, while " 万 ~ " and the last unit keep the TextView
        // defaults.
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), start_price,
                end_price, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), start_price_max,
                end_price_max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The no-picture URL is replaced with an empty string in the shared row map, so the
        // placeholder image is shown; a missing "logo" key throws NullPointerException.
        if (temp_data.get("logo").equals("http://www.app-vendor.example/images/common/nopic.gif")) {
            temp_data.put("logo", "");
        }

        Glide.with(context).load(temp_data.get("logo")).placeholder(R.mipmap.placeholder_news)
                .into(viewHolde.iv_dealer_detail_list_image);
        viewHolde.tv_dealer_detail_name.setText(temp_data.get("title").toString());
        viewHolde.tv_dealer_detail_letout.setText("排量: " + temp_data.get("outvol").toString());
        viewHolde.tv_dealer_detail_price.setText(spannableString);
        return convertView;
    }

    private class ViewHolde {
        private ImageView iv_dealer_detail_list_image;
        private TextView tv_dealer_detail_name;
        private TextView tv_dealer_detail_letout;
        private TextView tv_dealer_detail_price;
    }
}
