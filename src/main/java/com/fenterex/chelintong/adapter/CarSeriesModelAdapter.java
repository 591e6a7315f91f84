/*
 * Lists car models with a guide price and two buttons, one to add to comparison and one to ask for
 * the floor price. The comparison list is kept in an ACache under "cHashMaps". It is read in the
 * constructor and again on every add click, so entries added from other adapter instances are seen
 * before writing. getView marks a row as added when its "aid" matches a cached entry. The add
 * click stores the row map, writes the list back, updates the count on the TitleView and redraws.
 */
package com.fenterex.chelintong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.cardetail.InquiryFloorPriceActivity;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.DrawableCenterTextView;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车型型号数据适配器
 */

public class CarSeriesModelAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Current comparison list, replaced from the cache in the constructor and in each add click,
     * and read by getView.
     */
    private ArrayList<HashMap<String, Object>> cHashMaps = new ArrayList<>();  //车型对比临时集合
    private Context context;
    private String ccid;
    private TitleView titleView;
    private ACache contrastCache;//车型对比缓存
    private Toast toast;

    public CarSeriesModelAdapter(Context context, TitleView titleView, ArrayList<HashMap<String, Object>> data, String ccid) {
        this.context = context;
        this.data = data;
        this.titleView = titleView;
        this.ccid = ccid;
        //车型对比集合保存
        contrastCache = ACache.get(context, GlobalVariable.CarSeriesContrast);
        // A missing or empty cached list becomes a new empty list, so getView can always loop over
        // it.
        cHashMaps = (ArrayList<HashMap<String, Object>>) contrastCache.getAsObject("cHashMaps");
        if (cHashMaps == null || cHashMaps.size() <= 0) {
            cHashMaps = new ArrayList<>();
        }
        // An initial Toast exists so the first cancel call in the add listener has an object to
        // act on.
        toast = new Toast(context);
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
        ViewHolde holde = null;
        if (convertView == null) {
            holde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.car_series_model_item, null);
            holde.tv_model_name = (TextView) convertView.findViewById(R.id.tv_model_name);
            holde.tv_model_guide = (TextView) convertView.findViewById(R.id.tv_model_guide);
            holde.tv_model_refer = (TextView) convertView.findViewById(R.id.tv_model_refer);
            holde.dctv_model_contrast = (DrawableCenterTextView) convertView.findViewById(R.id.dctv_model_contrast);
            holde.dctv_model_enquiry = (DrawableCenterTextView) convertView.findViewById(R.id.dctv_model_enquiry);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> hashMap = data.get(position);
        holde.tv_model_name.setText(hashMap.get("subject").toString());//名字
        holde.tv_model_guide.setText("指导价：" + hashMap.get("prices") + "万");
        holde.tv_model_refer.setVisibility(View.GONE);
        holde.dctv_model_contrast.setOnClickListener(new ContrastOnClickListener(position));
        holde.dctv_model_enquiry.setOnClickListener(new EnquiryOnClickListener(position));
        //是否可以加入对比
        boolean contrast_state = true;
        for (HashMap<String, Object> cHashMap : cHashMaps) {
            if (cHashMap.get("aid").equals(hashMap.get("aid"))) {
                contrast_state = false;
                holde.dctv_model_contrast.setText("已加入");
                holde.dctv_model_contrast.setTextColor(context.getResources().getColor(R.color.not_button_back));
                holde.dctv_model_contrast.setEnabled(false);
            }
        }
        if (contrast_state) {
            holde.dctv_model_contrast.setText("加入对比");
            holde.dctv_model_contrast.setTextColor(context.getResources().getColor(R.color.assist_button_text));
            holde.dctv_model_contrast.setEnabled(true);
        }
        return convertView;
    }

    /**
     * 加入对比按钮监听器
     */
    private class ContrastOnClickListener implements View.OnClickListener {
        private int position;

        private ContrastOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The cache is reread rather than trusting the field, so the size check and the write
            // both see entries added elsewhere.
            cHashMaps = (ArrayList<HashMap<String, Object>>) contrastCache.getAsObject("cHashMaps");
            // At 9 or more entries the add is refused with a message, and any earlier toast is
            // canceled first. For example, with 8 stored entries one more add succeeds and the
            // count becomes "9", and the next tap is refused.
            if (cHashMaps != null && cHashMaps.size() >= 9) {
                toast.cancel();
                toast = Toast.makeText(context, GlobalVariable.ContrastMaxNumber, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                if (cHashMaps == null || cHashMaps.size() <= 0) {
                    cHashMaps = new ArrayList<>();
                }
                HashMap<String, Object> hm = data.get(position);
                // The row map itself is marked with state 1 and added, so the same object sits
                // both in this adapter's data and in the stored list.
                hm.put("state", 1);
                cHashMaps.add(hm);
                contrastCache.put("cHashMaps", cHashMaps);
                titleView.setContrastNumber(String.valueOf(cHashMaps.size()));
                // The redraw lets getView find the new aid and switch the button to 已加入.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 询价按钮监听器
     */
    private class EnquiryOnClickListener implements View.OnClickListener {
        private int position;

        private EnquiryOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, InquiryFloorPriceActivity.class);
            intent.putExtra("ccid", ccid);
            // aid and subject come from the tapped model row, while ccid is the one given to the
            // constructor.
            intent.putExtra("aid", data.get(position).get("aid").toString());
            intent.putExtra("subject", data.get(position).get("subject").toString());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right); //切换动画
        }
    }

    private class ViewHolde {
        private TextView tv_model_name, tv_model_guide, tv_model_refer;
        private DrawableCenterTextView dctv_model_contrast, dctv_model_enquiry;
    }
}
