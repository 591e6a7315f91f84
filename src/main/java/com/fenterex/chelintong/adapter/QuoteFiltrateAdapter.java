/*
 * Renders a single-choice filter list in which each row is a plain TextView built in code, and the
 * row whose position equals the stored index is drawn as selected. A new row gets a height of 40
 * times a factor from ToolClass, is styled, and keeps a holder in its tag. Reuse only rebinds the
 * text and the selected or normal look. getView casts the context to Activity, so the adapter must
 * be built with one.
 */
package com.fenterex.chelintong.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class QuoteFiltrateAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Position of the highlighted row. A value outside 0 to size-1, such as -1, leaves every row
     * unhighlighted.
     */
    private int index;

    public QuoteFiltrateAdapter(Context context, ArrayList<HashMap<String, Object>> data, int index) {
        this.context = context;
        this.data = data;
        this.index = index;
    }

    /**
     * Sets the list and the selection in one call, but neither shows until notifyDataSetChanged is
     * called.
     */
    public void setDataIndex(ArrayList<HashMap<String, Object>> data, int index) {
        this.data = data;
        this.index = index;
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
            // The TextView is the whole row, so the holder's single field and convertView are the
            // same object.
            holde.textView = new TextView(context);
            convertView = holde.textView;

            // The cast throws ClassCastException for a non-Activity context. The result scales the
            // 40-unit row height; a factor of 3 gives a row 120 pixels tall.
            float density = new ToolClass().getWindowDensityOrDpi((Activity) context,
                    true);

            android.widget.AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * density));

            holde.textView.setLayoutParams(layoutParams);
            // The text size is in sp, while the 30-pixel side padding is raw pixels and is not
            // scaled.
            holde.textView.setTextSize(12);
            holde.textView.setBackgroundColor(Color.WHITE);
            holde.textView.setGravity(Gravity.CENTER_VERTICAL);
            holde.textView.setPadding(30, 0, 30, 0);

            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> map = data.get(position);

        holde.textView.setText(map.get("title").toString());
        // Both branches set the color and the drawable, so a recycled row that was selected loses
        // its tick when rebound to another position.
        if (index == position) {
            holde.textView.setTextColor(context.getResources().getColor(R.color.quote_filtrate_focused));
            Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_filtrate_checked_tick);
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set
            // first or the tick has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holde.textView.setCompoundDrawables(null, null, drawable, null);
        } else {
            holde.textView.setTextColor(context.getResources().getColor(R.color.quote_filtrate_text));
            holde.textView.setCompoundDrawables(null, null, null, null);
        }


        return convertView;
    }

    private class ViewHolde {
        private TextView textView;
    }
}
