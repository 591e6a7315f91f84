/*
 * Builds the pages of a home banner ViewPager once, in the constructor, as cached ImageViews whose
 * images Glide loads from each banner's "thumb" URL. With more than one banner, the page list
 * wraps the banners with a copy of the last at the front and of the first at the end, so n banners
 * give n + 2 pages. Each page keeps the index of the banner it shows. A click opens a web page for
 * banners whose "isyc" is "ad" and a news detail screen for the rest.
 */
package com.fenterex.chelintong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.detail.NewsDetailActivity;
import com.fenterex.chelintong.detail.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeAllBannerAdapter extends PagerAdapter {
    private ArrayList<HashMap<String, Object>> banners;
    private List<ImageView> imageViews = new ArrayList<>();
    private Activity activity;
    private ViewGroup.LayoutParams layoutParams;

    public HomeAllBannerAdapter(Activity activity, ArrayList<HashMap<String, Object>> banners) {
        this.banners = banners;
        this.activity = activity;

        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // the last and first banners are added again at both ends for wrap-around paging
        if (banners != null && banners.size() > 0) {
            // For 3 banners the pages show banner indices [2, 0, 1, 2, 0] for pages 0 to 4. A
            // single banner yields one page and no copies; a null or empty list yields none.
            addImageView(banners.get(banners.size() - 1).get("thumb").toString(), banners.size() - 1);
            if (banners.size() > 1) {
                int count = 0;
                for (HashMap<String, Object> temp_banner : banners) {
                    addImageView(temp_banner.get("thumb").toString(), count);
                    count++;
                }
                addImageView(banners.get(0).get("thumb").toString(), 0);
            }
        }
    }

    /**
     * Only the click lookups use the new list; the pages, their images and the count stay as the
     * constructor built them, and each page still looks up the index it was given.
     */
    public void setBanners(ArrayList<HashMap<String, Object>> banners) {
        this.banners = banners;
    }

    /**
     * 得到页卡的数量
     */
    @Override
    public int getCount() {
        // Counts the built pages, not the banners, so the wrap-around copies are included.
        return imageViews.size();
    }

    /**
     * 判断是否是由对象生成页卡
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only detaches the cached view; it stays in imageViews for reuse.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(imageViews.get(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same cached instance comes back each time, so destroyItem must have detached it
        // first; addView throws IllegalStateException for a view that still has a parent.
        ImageView imageView = imageViews.get(position);
        container.addView(imageView);
        return imageView;
    }

    /**
     * position is the banners index that this page's click listener will use, and the order of
     * calls fixes the page order.
     */
    private void addImageView(String url, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new ImageClickListener(position));

        Glide.with(activity).load(url).placeholder(R.mipmap.placeholder_car_series_detail).dontAnimate()
                .into(imageView);

        imageViews.add(imageView);
    }

    private class ImageClickListener implements View.OnClickListener {
        private int position;

        private ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, Object> temp_banner = banners.get(position);
            // Banners marked "ad" open WebViewActivity with "subject" as the title and "aid" as
            // the URL; any other value opens NewsDetailActivity with the whole banner map. A
            // missing "isyc" throws NullPointerException.
            if (temp_banner.get("isyc").equals("ad")) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", banners.get(position).get("subject").toString());
                intent.putExtra("url", banners.get(position).get("aid").toString());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.animation_right_arrive_left,
                        R.anim.animation_left_arrive_right);
            } else {
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                intent.putExtra("isVideo", false);
                intent.putExtra("aid", temp_banner.get("aid").toString());
                intent.putExtra("hashMap", temp_banner);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.animation_right_arrive_left,
                        R.anim.animation_left_arrive_right);
            }
        }
    }
}
