/*
 * Shows a list of filter conditions, each a titled grid of options, and records which option is
 * chosen for each condition. Each data map carries a title, an Integer "index" of the selected
 * option, and an "optionHashMap" list whose entries hold "name" and "ccid". An option tap writes
 * the new index into the row's map and its ccid into hashMap, while the unlimited button resets
 * both. Each then calls notifyDataSetChanged, so getView rebuilds that row's grid adapter with the
 * new highlight.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.chelintong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseConditionListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> data;
    private Context context;
    private ChooseConditionGridAdapter ccgAdapter;
    /**
     * Maps each condition's position to the chosen option's ccid, with "0" meaning no choice. Only
     * keys 0 to 3 are preset, so a later row has no entry until one of its options or its
     * unlimited button is tapped.
     */
    private HashMap<Integer, String> hashMap = new HashMap<>();

    public ChooseConditionListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
        hashMap.put(0, "0");
        hashMap.put(1, "0");
        hashMap.put(2, "0");
        hashMap.put(3, "0");
    }

    /**
     * Returns the live map, not a copy, so the caller sees later taps.
     */
    public HashMap<Integer, String> getHashMap() {
        return hashMap;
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

    private class ViewHolde{
        private GridView gv_condition_grid;
        private TextView tv_condition_title;
        private TextView tv_condition_unlimited;
        private LinearLayout ll_condition_price;
        private EditText et_condition_price_min;
        private EditText et_condition_price_max;
        private View view_divider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.choose_condition_list_item,null);
            holde = new ViewHolde();
            holde.view_divider=convertView.findViewById(R.id.view_divider);
            holde.tv_condition_title= (TextView) convertView.findViewById(R.id.tv_condition_title);
            holde.tv_condition_unlimited= (TextView) convertView.findViewById(R.id.tv_condition_unlimited);
            holde.ll_condition_price= (LinearLayout) convertView.findViewById(R.id.ll_condition_price);
            holde.et_condition_price_min= (EditText) convertView.findViewById(R.id.et_condition_price_min);
            holde.et_condition_price_max= (EditText) convertView.findViewById(R.id.et_condition_price_max);
            holde.gv_condition_grid= (GridView) convertView.findViewById(R.id.gv_condition_grid);
            convertView.setTag(holde);
        }else{
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> map = data.get(position);
        // Only row 0 keeps the divider and price-range inputs. A recycled view may come from
        // another row, so both are set either way.
        if (position!=0){
            holde.view_divider.setVisibility(View.GONE);
            holde.ll_condition_price.setVisibility(View.GONE);
        }else{
            holde.view_divider.setVisibility(View.VISIBLE);
            holde.ll_condition_price.setVisibility(View.VISIBLE);
        }
        holde.tv_condition_title.setText(map.get("title").toString());
        // These casts are unchecked: "index" must be an Integer and "optionHashMap" a list of
        // maps, or a ClassCastException is thrown. The field keeps only the adapter of the last
        // row bound.
        ccgAdapter=new ChooseConditionGridAdapter((Integer)map.get("index"),context,(ArrayList<HashMap<String,Object>>)map.get("optionHashMap"));
        holde.gv_condition_grid.setAdapter(ccgAdapter);
        // The last condition lays out its options in two columns, the others in the layout's four.
        if (position==data.size()-1){
            holde.gv_condition_grid.setNumColumns(2);
        }else{
            holde.gv_condition_grid.setNumColumns(4);
        }

        // Both listeners carry this row's position, so their taps update the matching data entry
        // and hashMap key.
        holde.gv_condition_grid.setOnItemClickListener(new ConditionOnItemClickListener(position));
        holde.tv_condition_unlimited.setOnClickListener(new UnlimitedOnClickListener(position));
        return convertView;
    }

    private class ConditionOnItemClickListener implements AdapterView.OnItemClickListener {
        private int index;
        private ArrayList<HashMap<String, Object>> hashMaps;

        private ConditionOnItemClickListener(int index) {
            this.index = index;
            // The option list is read once here, so if the row's "optionHashMap" is later
            // replaced, this listener keeps reading the old list.
            this.hashMaps = (ArrayList<HashMap<String, Object>>) data.get(index).get("optionHashMap");
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            data.get(index).put("index",position);
            // The ccid is stored as text, so an option with ccid 12 makes hashMap hold "12" for
            // this condition.
            hashMap.put(index,hashMaps.get(position).get("ccid").toString());
            notifyDataSetChanged();
        }
    }

    private class UnlimitedOnClickListener implements View.OnClickListener{
        private int position;

        private UnlimitedOnClickListener( int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // -1 matches no grid position, so after the redraw no option is highlighted.
            data.get(position).put("index",-1);
            hashMap.put(position,"0");
            notifyDataSetChanged();
        }
    }
}
