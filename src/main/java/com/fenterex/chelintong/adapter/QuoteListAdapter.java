/*
 * Lists car series for a quote screen; each row is a string-keyed map with an image, title, min
 * and max guide price and a dealer count. Rows are inflated only when no view is offered for
 * reuse, with their views held in a holder tagged onto the row, and are rebound on reuse. Binding
 * first swaps an "xitupian" equal to one fixed no-picture URL for an empty string in the map
 * itself. It then builds a price range with both numbers recolored and enlarged, and a dealer line
 * with the count recolored.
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

public class QuoteListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row source shared with the caller; a null list makes getCount throw.
     */
    private ArrayList<HashMap<String, Object>> data;

    public QuoteListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Swaps the reference only, so the list redraws only after notifyDataSetChanged.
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
        ViewHolde holde;
        if (convertView == null) {
            holde = new ViewHolde();
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // applied here.
            convertView = LayoutInflater.from(context).inflate(R.layout.quote_list_item, null);
            holde.iv_quote_list_image = (ImageView) convertView.findViewById(R.id.iv_quote_list_image);
            holde.tv_quote_list_name = (TextView) convertView.findViewById(R.id.tv_quote_list_name);
            holde.tv_quote_list_price = (TextView) convertView.findViewById(R.id.tv_quote_list_price);
            holde.tv_quote_list_number = (TextView) convertView.findViewById(R.id.tv_quote_list_number);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        HashMap<String, Object> map = data.get(position);

        // equals runs on the xitupian value, so a row without one throws NullPointerException. The
        // empty string is written back into the caller's map, so the check matches only once per
        // map.
        if (map.get("xitupian").equals("http://www.autosite.example/images/common/nopic.gif")) {
            map.put("xitupian", "");
        }

        // The news placeholder is shown until Glide finishes loading.
        Glide.with(context)
                .load(map.get("xitupian"))
                .placeholder(R.mipmap.placeholder_news)
                .into(holde.iv_quote_list_image);

        //价格
        String text = map.get("minguide") + " 万 ~ " + map.get("maxguide") + " 万";
        // Example: minguide 8 and maxguide 12 give "8 万 ~ 12 万", length 11. index2 is 1 and covers
        // "8"; '~' is at 4, so index3 is 6; index4 is 11 - 2 = 9, so the second span covers "12".
        int index1 = 0;
        // The first span ends at the length of minguide's text, which must be non-null.
        int index2 = map.get("minguide").toString().length();
        // +2 steps over the '~' and the space after it, and -2 below drops the trailing " 万".
        int index3 = text.indexOf('~') + 2;
        int index4 = text.length() - 2;

        SpannableString priceSpan = new SpannableString(text);
        priceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_car_price_focused)),
                index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_car_price_focused)),
                index3, index4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the two numbers get the 13 density-independent pixel size.
        priceSpan.setSpan(new AbsoluteSizeSpan(13, true), index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new AbsoluteSizeSpan(13, true), index3, index4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        //经销商
        text = "共" + map.get("distributorcount") + "家经销商";
        // Example: distributorcount 15 gives "共15家经销商"; the span covers index 1 up to 家 at 3,
        // which is just "15".
        SpannableString dealerSpan = new SpannableString(text);
        dealerSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dealer_number)),
                text.indexOf('共') + 1, text.indexOf('家'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // A missing title makes toString() throw a NullPointerException.
        holde.tv_quote_list_name.setText(map.get("title").toString());
        holde.tv_quote_list_price.setText(priceSpan);
        holde.tv_quote_list_number.setText(dealerSpan);
        return convertView;
    }

    private class ViewHolde {
        private ImageView iv_quote_list_image;
        private TextView tv_quote_list_name, tv_quote_list_price, tv_quote_list_number;
    }

}
