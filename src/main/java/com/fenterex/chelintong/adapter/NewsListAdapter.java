/*
 * Binds news items, each a string-keyed map, to list rows showing a rounded thumbnail, title, date
 * and an optional type badge. Rows are inflated only when no view is offered for reuse, with their
 * views cached in a holder kept as the row's tag, and are rebound on reuse. Binding reads
 * "subject", "createdate", "thumb" and "isyc". The createdate value goes through ToolClass with
 * the pattern yyyy-MM-dd, and isyc picks which badge, if any, is shown.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.RoundRectangleImageView;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row source; getCount, getItem and getView all index into it directly.
     */
    private ArrayList<HashMap<String, Object>> data;

    public NewsListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Swaps the reference only; notifyDataSetChanged must follow for the list to redraw.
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
        // The id is just the position and is not tied to a news item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if (convertView == null) {
            holde = new ViewHolde();
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // applied here.
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
            holde.rriv_news_list_image = (RoundRectangleImageView) convertView.findViewById(R.id.rriv_news_list_image);
            holde.tv_news_list_title = (TextView) convertView.findViewById(R.id.tv_news_list_title);
            holde.tv_news_list_date = (TextView) convertView.findViewById(R.id.tv_news_list_date);
            holde.iv_news_list_type = (ImageView) convertView.findViewById(R.id.iv_news_list_type);
            // The holder saved here is read back in the else branch when a row is recycled.
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        HashMap<String, Object> map = data.get(position);

        // subject and createdate must be present, or toString() throws a NullPointerException.
        holde.tv_news_list_title.setText(map.get("subject").toString());
        // A new ToolClass is created for each bound row, and it receives the raw createdate string
        // with the pattern yyyy-MM-dd.
        holde.tv_news_list_date.setText(new ToolClass().timeStampTurnDate(map.get("createdate").toString(), "yyyy-MM-dd"));

        // The news placeholder stays visible until Glide delivers the thumb.
        Glide.with(context)
                .load(map.get("thumb"))
                .placeholder(R.mipmap.placeholder_news)
                .into(holde.rriv_news_list_image);

        // isyc must parse as an integer, or parseInt throws NumberFormatException. 0 hides the
        // badge, while 1, 2 and 3 show the original, images or video icon. Any other value matches
        // no case, so the badge keeps the visibility and image the recycled row last had.
        switch (Integer.parseInt(map.get("isyc").toString())) {
            case 0:
                // GONE rather than INVISIBLE, so the badge takes no space in the row.
                holde.iv_news_list_type.setVisibility(View.GONE);
                break;
            case 1:
                holde.iv_news_list_type.setVisibility(View.VISIBLE);
                holde.iv_news_list_type.setImageResource(R.mipmap.ic_news_type_original);
                break;
            case 2:
                holde.iv_news_list_type.setVisibility(View.VISIBLE);
                holde.iv_news_list_type.setImageResource(R.mipmap.ic_news_type_images);
                break;
            case 3:
                holde.iv_news_list_type.setVisibility(View.VISIBLE);
                holde.iv_news_list_type.setImageResource(R.mipmap.ic_news_type_video);
                break;

        }

        return convertView;
    }

    private class ViewHolde {
        private RoundRectangleImageView rriv_news_list_image;
        private TextView tv_news_list_title, tv_news_list_date;
        private ImageView iv_news_list_type;
    }

}
