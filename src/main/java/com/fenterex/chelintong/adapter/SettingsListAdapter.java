/*
 * Builds the settings screen list from four fixed rows made in the constructor, each a title plus
 * a display type. Type 0 shows a toggle whose state is read from and written to an ACache opened
 * with GlobalVariable.IsThrift. Type 1 shows the cache text supplied by the caller. Type 2 shows
 * an arrow. The toggle listener writes the cache, and getView reads it back each time the row is
 * drawn.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsListAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data = new ArrayList<>();
    private Context context;
    private String cache;

    public SettingsListAdapter(String cache, Context context) {
        this.cache = cache;
        this.context = context;
        // The two arrays are parallel and are walked by title.length, so type needs at least as
        // many entries as title. The rows are: data-saving toggle (0), clear-cache text (1), and
        // push settings and about rows with arrows (2, 2).
        String[] title = {"省流量模式", "清除缓存", "推送设置", "关于车林通"};
        int[] type = {0, 1, 2, 2};
        for (int i = 0; i < title.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("title", title[i]);
            hashMap.put("type", type[i]);
            data.add(hashMap);
        }
    }

    //设置缓存的值
    public void setCache(String cache) {
        // Only the type 1 row shows this value, so new text appears after notifyDataSetChanged
        // redraws the rows.
        this.cache = cache;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        return data.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolde holde;
        if (view == null) {//第一次绘制
            holde = new ViewHolde();
            view = LayoutInflater.from(context).inflate(R.layout.settings_list_item, null);
            holde.tv_settings_item_title = view.findViewById(R.id.tv_settings_item_title);
            holde.iv_settings_item_arrows = view.findViewById(R.id.iv_settings_item_arrows);
            holde.tv_settings_item_text = view.findViewById(R.id.tv_settings_item_text);
            holde.tb_settings_item_check = view.findViewById(R.id.tb_settings_item_check);
            view.setTag(holde);
        } else {
            holde = (ViewHolde) view.getTag();
        }

        //绘制
        HashMap<String, Object> hashMap = data.get(i);
        holde.tv_settings_item_title.setText(hashMap.get("title").toString());
        // Each branch sets all three trailing views, so a recycled row from another type never
        // keeps a toggle, text or arrow it should not show.
        if (((int) hashMap.get("type")) == 0) {
            ACache thriftCache = ACache.get(context, GlobalVariable.IsThrift);
            String thrift = thriftCache.getAsString("thrift");
            // Any stored "thrift" value, not only "1", counts as on; a missing value counts as
            // off.
            if (thrift == null) {
                holde.tb_settings_item_check.setChecked(false);
            } else {
                holde.tb_settings_item_check.setChecked(true);
            }
            holde.tb_settings_item_check.setVisibility(View.VISIBLE);
            holde.iv_settings_item_arrows.setVisibility(View.GONE);
            holde.tv_settings_item_text.setVisibility(View.GONE);
            // A click listener is used instead of a checked-change listener, so the setChecked
            // calls above never write to the cache while rows are being drawn.
            holde.tb_settings_item_check.setOnClickListener(new ToBtnOnCheckedListener(thriftCache));
        } else if (((int) hashMap.get("type")) == 1) {
            holde.tv_settings_item_text.setText(cache);
            holde.tv_settings_item_text.setVisibility(View.VISIBLE);
            holde.tb_settings_item_check.setVisibility(View.GONE);
            holde.iv_settings_item_arrows.setVisibility(View.GONE);
        } else if (((int) hashMap.get("type")) == 2) {
            holde.iv_settings_item_arrows.setVisibility(View.VISIBLE);
            holde.tv_settings_item_text.setVisibility(View.GONE);
            holde.tb_settings_item_check.setVisibility(View.GONE);
        }

        return view;
    }

    private class ToBtnOnCheckedListener implements View.OnClickListener {

        private ACache thriftCache;

        private ToBtnOnCheckedListener(ACache thriftCache) {
            this.thriftCache = thriftCache;
        }

        @Override
        public void onClick(View view) {
            // onClick runs after the ToggleButton has flipped itself, so isChecked already gives
            // the new state.
            if (((ToggleButton) view).isChecked()) {
                thriftCache.put("thrift", "1");
            } else {
                // Turning the toggle off calls clear on this cache; getView then treats the null
                // "thrift" value as off on the next draw.
                thriftCache.clear();
            }
        }
    }

    private class ViewHolde {

        private TextView tv_settings_item_title;
        private ImageView iv_settings_item_arrows;
        private TextView tv_settings_item_text;
        private ToggleButton tb_settings_item_check;
    }
}
