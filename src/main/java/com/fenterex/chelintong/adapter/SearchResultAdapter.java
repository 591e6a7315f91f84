/*
 * Builds the rows of a search result list in which each row shows one of three sections (article,
 * video or dealer), chosen by the row map's "type" value. getView inflates or reuses a row, then
 * hands the map and the cached views to the fill method for that type. The rows live in the data
 * list, which the caller can swap through setData. All views a row may need are found once and
 * kept in the private holder stored as the view's tag.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.RoundRectangleImageView;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Row maps, each holding a "type" key plus the keys its fill method reads; the caller's list
     * is kept by reference.
     */
    private ArrayList<HashMap<String, Object>> data;
    private Context context;

    public SearchResultAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
        this.context = context;
        this.data = hashMaps;
    }

    //设置数据
    public void setData(ArrayList<HashMap<String, Object>> data) {
        // Only replaces the reference, so rows already drawn change after notifyDataSetChanged is
        // called on this adapter.
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        return data.get(i);
    }

    public long getItemId(int i) {
        // The position is used as the id, so ids follow the row order rather than the row content.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolde holde;
        // A null view means nothing can be recycled, so the layout is inflated and all fourteen
        // child views are looked up once.
        if (view == null) {//第一次绘制
            holde = new ViewHolde();
            // Inflated without a parent, so layout parameters set on the layout's root element are
            // not applied.
            view = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);

            holde.ll_search_result_article = view.findViewById(R.id.ll_search_result_article);
            holde.rriv_news_list_image = view.findViewById(R.id.rriv_news_list_image);
            holde.tv_news_list_title = view.findViewById(R.id.tv_news_list_title);
            holde.tv_news_list_date = view.findViewById(R.id.tv_news_list_date);
            holde.iv_news_list_type = view.findViewById(R.id.iv_news_list_type);

            holde.ll_search_result_video = view.findViewById(R.id.ll_search_result_video);
            holde.iv_video_list_image = view.findViewById(R.id.iv_video_list_image);
            holde.tv_video_list_title = view.findViewById(R.id.tv_video_list_title);
            holde.tv_video_list_number = view.findViewById(R.id.tv_video_list_number);

            holde.ll_search_result_dealer = view.findViewById(R.id.ll_search_result_dealer);
            holde.tv_dealer_list_type = view.findViewById(R.id.tv_dealer_list_type);
            holde.tv_dealer_list_name = view.findViewById(R.id.tv_dealer_list_name);
            holde.tv_dealer_list_scope = view.findViewById(R.id.tv_dealer_list_scope);
            holde.tv_dealer_list_address = view.findViewById(R.id.tv_dealer_list_address);

            // Storing the holder as the tag lets the else branch skip every findViewById call on
            // recycled rows.
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        // One layout holds all three sections, so each branch shows its own and hides the other
        // two; a reused row that showed a video must have that section hidden again. A map with a
        // type matching no branch leaves the row as it was last drawn.
        if (hashMap.get("type").equals("articlelist")) {
            holde.ll_search_result_article.setVisibility(View.VISIBLE);
            holde.ll_search_result_video.setVisibility(View.GONE);
            holde.ll_search_result_dealer.setVisibility(View.GONE);
            articleListItem(hashMap, holde);
        } else if (hashMap.get("type").equals("videolist")) {
            holde.ll_search_result_video.setVisibility(View.VISIBLE);
            holde.ll_search_result_dealer.setVisibility(View.GONE);
            holde.ll_search_result_article.setVisibility(View.GONE);
            videoListItem(hashMap, holde);
        } else if (hashMap.get("type").equals("distributorlist")) {
            holde.ll_search_result_dealer.setVisibility(View.VISIBLE);
            holde.ll_search_result_video.setVisibility(View.GONE);
            holde.ll_search_result_article.setVisibility(View.GONE);
            dealerListItem(hashMap, holde);
        }
        return view;
    }

    private void articleListItem(HashMap<String, Object> hashMap, ViewHolde holde) {
        // subject, createdate, thumb and isyc must all be present, since toString and parseInt are
        // called on them directly.
        holde.tv_news_list_title.setText(hashMap.get("subject").toString());
        // The createdate string goes to ToolClass.timeStampTurnDate with the yyyy-MM-dd pattern,
        // and the returned text is shown.
        holde.tv_news_list_date.setText(new ToolClass().timeStampTurnDate(hashMap.get("createdate").toString(), "yyyy-MM-dd"));
        // Glide loads the thumb value into the rounded image view, and the load is tied to the
        // adapter's context.
        Glide.with(context).load(hashMap.get("thumb")).into(holde.rriv_news_list_image);
        // isyc 0 hides the marker icon, while 1, 2 and 3 show the original, images or video
        // marker; any other value leaves the icon as the recycled row had it.
        switch (Integer.parseInt(hashMap.get("isyc").toString())) {
            case 0:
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
    }

    private void videoListItem(HashMap<String, Object> hashMap, ViewHolde holde) {
        Glide.with(context).load(hashMap.get("thumb")).into(holde.iv_video_list_image);
        holde.tv_video_list_title.setText(hashMap.get("subject").toString());
        // The plays value is shown before a ten-thousand-plays suffix, so a plays value of 12
        // displays as 12万播放.
        holde.tv_video_list_number.setText(hashMap.get("plays") + "万播放");
    }

    private void dealerListItem(HashMap<String, Object> hashMap, ViewHolde holde) {
        // A jiebei value that is empty or only whitespace hides the tag, so " " counts as absent.
        if (hashMap.get("jiebei").toString().trim().length() > 0) {
            holde.tv_dealer_list_type.setText(hashMap.get("jiebei").toString());
            holde.tv_dealer_list_type.setVisibility(View.VISIBLE);
        } else {
            holde.tv_dealer_list_type.setVisibility(View.GONE);
        }
        if (hashMap.get("shouzt").toString().trim().length() > 0) {
            holde.tv_dealer_list_scope.setText(hashMap.get("shouzt").toString());
            holde.tv_dealer_list_scope.setVisibility(View.VISIBLE);
        } else {
            holde.tv_dealer_list_scope.setVisibility(View.GONE);
        }
        // A blank address is replaced with a fixed note saying no detailed company address is
        // available.
        if (hashMap.get("address").toString().trim().length() <= 0) {
            holde.tv_dealer_list_address.setText("暂无公司详细地址");
        } else {
            holde.tv_dealer_list_address.setText(hashMap.get("address").toString());
        }
        holde.tv_dealer_list_name.setText(hashMap.get("company").toString());
    }

    /**
     * Holds the views of all three sections so that getView can switch between sections on a
     * recycled row without new lookups.
     */
    private class ViewHolde {

        private LinearLayout ll_search_result_article;
        private RoundRectangleImageView rriv_news_list_image;
        private TextView tv_news_list_title;
        private TextView tv_news_list_date;
        private ImageView iv_news_list_type;

        private LinearLayout ll_search_result_video;
        private ImageView iv_video_list_image;
        private TextView tv_video_list_title;
        private TextView tv_video_list_number;

        private LinearLayout ll_search_result_dealer;
        private TextView tv_dealer_list_type;
        private TextView tv_dealer_list_name;
        private TextView tv_dealer_list_scope;
        private TextView tv_dealer_list_address;
    }
}
