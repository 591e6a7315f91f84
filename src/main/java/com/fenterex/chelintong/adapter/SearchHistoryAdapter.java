/*
 * Shows saved search keywords with a delete button per row, for two screens chosen by isChoose in
 * the constructor: ChooseSearchActivity when true, otherwise SearchActivity. Rows are inflated
 * only when no view is offered for reuse, with a holder in the tag. Each bind sets the keyword
 * from "name" and attaches a fresh delete listener for that row's position. A tap removes the
 * entry from the list, refreshes the view and passes the shortened list to the owning activity
 * through setHistoryCache.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.SearchActivity;
import com.fenterex.chelintong.choose.ChooseSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    private SearchActivity searchActivity;
    private ChooseSearchActivity chooseSearchActivity;
    /**
     * The constructor overwrites this empty list, so a null argument leaves data null.
     */
    private ArrayList<HashMap<String, Object>> data = new ArrayList<>();
    /**
     * Decides which activity field is set and later called; the other field stays null.
     */
    private boolean isChoose;

    public SearchHistoryAdapter(Context context, ArrayList<HashMap<String, Object>> data, boolean isChoose) {
        this.context = context;
        this.data = data;
        this.isChoose = isChoose;
        // The cast throws ClassCastException if the context is not the activity type isChoose
        // implies.
        if (isChoose) {
            chooseSearchActivity = (ChooseSearchActivity) context;
        } else {
            searchActivity = (SearchActivity) context;
        }
    }

    /**
     * Replaces the list without notifying; the delete listener removes entries from whatever list
     * is current.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.search_history_item, null);
            holde.tv_search_history_keyword = (TextView) convertView.findViewById(R.id.tv_search_history_keyword);
            holde.iv_search_history_delete = (ImageView) convertView.findViewById(R.id.iv_search_history_delete);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        HashMap<String, Object> map = data.get(position);
        holde.tv_search_history_keyword.setText(map.get("name").toString());
        // A new listener on each bind captures the current position, so a recycled row's button
        // deletes the row it now shows.
        holde.iv_search_history_delete.setOnClickListener(new HistoryDeleteClickListener(position));
        return convertView;
    }

    private class ViewHolde {
        private TextView tv_search_history_keyword;
        private ImageView iv_search_history_delete;
    }

    private class HistoryDeleteClickListener implements View.OnClickListener {

        /**
         * The position captured when the row was last bound.
         */
        private int position;

        private HistoryDeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // remove(Object) drops the first element equal to the map at this position; HashMap
            // equality compares contents, so with duplicate entries the earliest one goes.
            data.remove(data.get(position));
            // Rows below the removed one move up a position and get new listeners when they are
            // rebound.
            notifyDataSetChanged();
            // The same list the adapter holds, already shortened, is handed to the activity.
            if (isChoose) {
                chooseSearchActivity.setHistoryCache(data);
            } else {
                searchActivity.setHistoryCache(data);
            }
        }
    }

}
