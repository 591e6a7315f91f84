/*
 * Builds a brand picker list whose first row is a grid of hot brands and whose other rows are
 * single brands grouped under letter headers. getView binds row 0 to a nested
 * ChooseBrandGridAdapter over hotBrands. It binds every later row to the allBrands entry at the
 * same index and uses PingYinUtil.getAlpha on each brand's letter to decide whether a header
 * starts there. Tapping a hot-brand cell or a brand row opens ChooseResultActivity with the
 * brand's ccid under "ccid1" and a slide transition; only the brand-row path also sends "type" 0.
 */
package com.fenterex.chelintong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.choose.ChooseResultActivity;
import com.fenterex.chelintong.custom.Brand;
import com.fenterex.chelintong.custom.MyGridView;
import com.fenterex.chelintong.custom.PingYinUtil;

import java.util.ArrayList;

public class ChooseBrandAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Brand> allBrands;
    private ArrayList<Brand> hotBrands;
    private Activity activity;
    private PingYinUtil pyu;
    private Toast toast;

    public ChooseBrandAdapter(Context context, ArrayList<Brand> allBrands, ArrayList<Brand> hotBrands) {
        // The cast makes an Activity context a precondition, since any other Context throws
        // ClassCastException here; the activity is later used to start screens and set
        // transitions.
        this.activity = (Activity) context;
        this.context = context;
        this.allBrands = allBrands;
        this.hotBrands = hotBrands;
        pyu = new PingYinUtil();
        toast = new Toast(context);
    }

    @Override
    public int getCount() {
        // Counts allBrands, yet row 0 renders the hot-brand grid, so allBrands' entry at index 0
        // is never drawn as a brand row.
        return allBrands.size();
    }

    @Override
    public Object getItem(int position) {
        return allBrands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolde {
        private ImageView iv_choose_brand_icon;
        private TextView tv_choose_brand_title;
        private LinearLayout ll_choose_brand;
        private LinearLayout ll_choose_brand_top;
        private TextView tv_choose_brand_name;
        private View v_choose_brand_bottom;
        private MyGridView mgv_choose_brand_grid;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolde holde;
        // One layout serves both row kinds; its views are found once and kept in the tag holder
        // for reuse.
        if (convertView == null) {
            holde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_brand_item, null);
            holde.tv_choose_brand_title = (TextView) convertView.findViewById(R.id.tv_choose_brand_title);
            holde.ll_choose_brand = (LinearLayout) convertView.findViewById(R.id.ll_choose_brand);
            holde.iv_choose_brand_icon = (ImageView) convertView.findViewById(R.id.iv_choose_brand_icon);
            holde.tv_choose_brand_name = (TextView) convertView.findViewById(R.id.tv_choose_brand_name);
            holde.mgv_choose_brand_grid = (MyGridView) convertView.findViewById(R.id.mgv_choose_brand_grid);
            holde.ll_choose_brand_top = (LinearLayout) convertView.findViewById(R.id.ll_choose_brand_top);
            holde.v_choose_brand_bottom = convertView.findViewById(R.id.v_choose_brand_bottom);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        Log.e("p", position + "");
        // Each branch sets the visibility of the parts it relies on, because a recycled view may
        // have been the other kind of row before.
        switch (position) {
            case 0:
                holde.tv_choose_brand_title.setVisibility(View.VISIBLE);
                holde.mgv_choose_brand_grid.setVisibility(View.VISIBLE);
                holde.v_choose_brand_bottom.setVisibility(View.VISIBLE);
                holde.ll_choose_brand.setVisibility(View.GONE);
                holde.ll_choose_brand_top.setVisibility(View.GONE);
                holde.tv_choose_brand_title.setText("热门品牌");
                // A new grid adapter and listener are made each time row 0 is bound, so the grid
                // reflects hotBrands as it stands at that moment.
                holde.mgv_choose_brand_grid.setAdapter(new ChooseBrandGridAdapter(hotBrands,context));
                holde.mgv_choose_brand_grid.setOnItemClickListener(new HotOnItemClickListener());
                break;
            default:
                holde.tv_choose_brand_name.setVisibility(View.VISIBLE);
                holde.ll_choose_brand.setVisibility(View.VISIBLE);
                holde.mgv_choose_brand_grid.setVisibility(View.GONE);
                // The position is used directly as the index, with no offset for the hot-brand
                // row.
                Brand brand = allBrands.get(position);
                Glide.with(context).load(brand.getLogo()).placeholder(R.mipmap.placeholder_brand).into(holde.iv_choose_brand_icon);
                holde.tv_choose_brand_name.setText(brand.getTitle());
                holde.ll_choose_brand.setOnClickListener(new BrandOnClickListener(brand));

                // A header shows when this row's getAlpha group differs from the previous row's.
                // If rows 1 and 2 map to "A" and row 3 to "B", row 2 gets no header and row 3
                // shows "B"; row 1 shows "A" unless allBrands' entry 0 also maps to "A".
                String currentStr= pyu.getAlpha(brand.getLetter());
                String previousStr = position - 1 >= 0 ? pyu.getAlpha(allBrands.get(position - 1).getLetter()) : " ";
                if (!previousStr.equals(currentStr)) {
                    holde.ll_choose_brand_top.setVisibility(View.VISIBLE);
                    holde.v_choose_brand_bottom.setVisibility(View.VISIBLE);
                    holde.tv_choose_brand_title.setVisibility(View.VISIBLE);
                    holde.tv_choose_brand_title.setText(currentStr);
                } else {
                    holde.tv_choose_brand_title.setVisibility(View.GONE);
                    holde.ll_choose_brand_top.setVisibility(View.GONE);
                    // The bottom divider stays visible in both cases; only the title and the top
                    // block toggle.
                    holde.v_choose_brand_bottom.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Handles taps inside the hot-brand grid; the tapped position indexes hotBrands, the same list
     * and order the grid adapter draws from.
     */
    private class HotOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, ChooseResultActivity.class);
            intent.putExtra("ccid1", hotBrands.get(position).getCcid());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
    }

    /**
     * Holds the brand given when the row was bound, and getView sets a fresh listener on every
     * bind, so a tap always opens results for the brand the row currently shows.
     */
    private class BrandOnClickListener implements View.OnClickListener{
        private Brand brand;

        private BrandOnClickListener(Brand brand) {
            this.brand = brand;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ChooseResultActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("ccid1", brand.getCcid());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
    }
}
