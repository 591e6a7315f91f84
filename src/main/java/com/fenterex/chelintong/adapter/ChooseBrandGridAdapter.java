/*
 * Supplies the cells of the hot-brand grid, one per Brand, each showing the brand's logo through
 * Glide with a placeholder and its title. Child views are looked up only for a new cell and cached
 * in a tag holder, so recycled cells only rebind the image and text.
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
import com.fenterex.chelintong.custom.Brand;

import java.util.ArrayList;

public class ChooseBrandGridAdapter extends BaseAdapter{

    /**
     * Shared by reference with the caller, whose grid click listener uses the same list to resolve
     * tapped positions.
     */
    private ArrayList<Brand> hotBrand;
    private Context context;

    public ChooseBrandGridAdapter(ArrayList<Brand> hotBrand, Context context) {
        this.hotBrand = hotBrand;
        this.context = context;
    }

    @Override
    public int getCount() {
        return hotBrand.size();
    }

    @Override
    public Object getItem(int position) {
        return hotBrand.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolde{
        private ImageView iv_choose_brand_grid_icon;
        private TextView tv_choose_brand_grid_name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if (convertView==null){
            holde = new ViewHolde();
            convertView= LayoutInflater.from(context).inflate(R.layout.choose_brand_grid_item,null);
            holde.iv_choose_brand_grid_icon= (ImageView) convertView.findViewById(R.id.iv_choose_brand_grid_icon);
            holde.tv_choose_brand_grid_name= (TextView) convertView.findViewById(R.id.tv_choose_brand_grid_name);
            convertView.setTag(holde);
        }else{
            holde = (ViewHolde) convertView.getTag();
        }
        // Glide is handed the reused ImageView each time, so a pending load for the cell's earlier
        // brand is replaced by this one.
        Glide.with(context).load(hotBrand.get(position).getLogo()).placeholder(R.mipmap.placeholder_brand).into(holde.iv_choose_brand_grid_icon);
        holde.tv_choose_brand_grid_name.setText(hotBrand.get(position).getTitle());
        return convertView;
    }
}
