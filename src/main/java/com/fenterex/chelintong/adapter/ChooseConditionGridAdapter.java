/*
 * Renders one condition's options as plain TextViews built in code, highlighting the option whose
 * position equals the index given at construction. A new cell gets a height of 35 scaled by the
 * value from ToolClass, centered text of size 12, and a ViewHolde tag; recycled cells only get new
 * text and colors.
 */
package com.fenterex.chelintong.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ToolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseConditionGridAdapter extends BaseAdapter {
    /**
     * Position of the selected option; -1, which the list adapter's unlimited action stores,
     * matches no cell, so every cell looks unselected.
     */
    private int index;
    private Context context;
    private ArrayList<HashMap<String, Object>> data;

    public ChooseConditionGridAdapter(int index, Context context, ArrayList<HashMap<String, Object>> data) {
        this.index = index;
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the grid to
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if (convertView == null) {
            holde = new ViewHolde();
            holde.textView = new TextView(context);
            convertView = holde.textView;
            // The cast requires an Activity context. The row height is 35 times the returned
            // value, so 3.0 gives 105 pixels.
            float density=new ToolClass().getWindowDensityOrDpi((Activity) context,true);
            Log.i("i","density:"+density);
            holde.textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (35*density)));
            holde.textView.setTextSize(12);
            holde.textView.setGravity(Gravity.CENTER);

            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> map = data.get(position);
        holde.textView.setText(map.get("name").toString());
        // Both color pairs are set on every bind because a recycled cell may have been the
        // selected one.
        if(index==position){
            holde.textView.setTextColor(context.getResources().getColor(R.color.text_choose_condition_focused));
            holde.textView.setBackgroundColor(context.getResources().getColor(R.color.btn_choose_condition_focused));
        }else{
            holde.textView.setTextColor(context.getResources().getColor(R.color.text_choose_condition_normal));
            holde.textView.setBackgroundColor(context.getResources().getColor(R.color.btn_choose_condition_normal));
        }

        return convertView;
    }


    private class ViewHolde{
        private TextView textView;
    }
}
