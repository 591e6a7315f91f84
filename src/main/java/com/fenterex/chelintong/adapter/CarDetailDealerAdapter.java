/*
 * Lists dealers for one car model, each row built from a map with "company", "address", "jiebei"
 * and "shouzt", plus a call button and an enquiry button. The model identifiers aid, subject and
 * ccid are fixed at construction and shared by every row. As a result, each enquiry button opens
 * the same floor-price enquiry screen whichever dealer it sits on. Each getView creates new
 * listeners, which replace those on a recycled row.
 */
package com.fenterex.chelintong.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.cardetail.InquiryFloorPriceActivity;
import com.fenterex.chelintong.custom.DrawableCenterTextView;
import com.fenterex.chelintong.custom.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车型详情经销商数据适配器
 */

public class CarDetailDealerAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> data;
    private Context context;
    private String aid;
    private String subject;
    private String ccid;

    /**
     * aid, subject and ccid are only held here and are copied into the enquiry Intent on click.
     */
    public CarDetailDealerAdapter(Context context, ArrayList<HashMap<String, Object>> data, String aid, String subject, String ccid) {
        this.data = data;
        this.context = context;
        this.aid = aid;
        this.subject = subject;
        this.ccid = ccid;
    }

    /**
     * Only the reference changes, so call notifyDataSetChanged afterwards to redraw.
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
        ViewHolde holde = null;
        if (convertView == null) {
            holde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.dealer_car_detail_list_item, null);
            holde.tv_dealer_car_detail_item_type = (TextView) convertView.findViewById(R.id.tv_dealer_car_detail_item_type);
            holde.tv_dealer_car_detail_item_name = (TextView) convertView.findViewById(R.id.tv_dealer_car_detail_item_name);
            holde.tv_dealer_car_detail_item_scope = (TextView) convertView.findViewById(R.id.tv_dealer_car_detail_item_scope);
            holde.tv_dealer_car_detail_item_address = (TextView) convertView.findViewById(R.id.tv_dealer_car_detail_item_address);
            holde.dctv_dealer_car_detail_item_phone = (DrawableCenterTextView) convertView.findViewById(R.id.dctv_dealer_car_detail_item_phone);
            holde.dctv_dealer_car_detail_item_enquiry = (DrawableCenterTextView) convertView.findViewById(R.id.dctv_dealer_car_detail_item_enquiry);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        HashMap<String, Object> hashMap = data.get(position);
        // A "jiebei" value of 未知 or an empty string hides the tag. Any other value is shown, and
        // VISIBLE is set again because a recycled row may have hidden it. For example, "" hides
        // it, while any non-empty label other than 未知 shows it.
        if (hashMap.get("jiebei").equals("未知") || (hashMap.get("jiebei").toString()).isEmpty()) {
            holde.tv_dealer_car_detail_item_type.setVisibility(View.GONE);
        } else {
            holde.tv_dealer_car_detail_item_type.setText(hashMap.get("jiebei").toString());
            holde.tv_dealer_car_detail_item_type.setVisibility(View.VISIBLE);
        }
        // The scope label follows the same rule using "shouzt".
        if (hashMap.get("shouzt").equals("未知") || (hashMap.get("shouzt").toString()).isEmpty()) {
            holde.tv_dealer_car_detail_item_scope.setVisibility(View.GONE);
        } else {
            holde.tv_dealer_car_detail_item_scope.setText(hashMap.get("shouzt").toString());
            holde.tv_dealer_car_detail_item_scope.setVisibility(View.VISIBLE);
        }
        holde.tv_dealer_car_detail_item_name.setText(hashMap.get("company").toString());
        holde.tv_dealer_car_detail_item_address.setText(hashMap.get("address").toString());
        holde.dctv_dealer_car_detail_item_phone.setOnClickListener(new PhoneClickListener());
        holde.dctv_dealer_car_detail_item_enquiry.setOnClickListener(new EnquiryClickListener());
        return convertView;
    }

    /**
     * 拨打电话按钮监听器
     */
    private class PhoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialer opens only when CALL_PHONE has been granted; otherwise the tap does
            // nothing and no permission request is made here. The number comes from
            // GlobalVariable.tel, not from the dealer row.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(GlobalVariable.tel));
                context.startActivity(intent);
            }
        }
    }

    /**
     * 询底价按钮监听器
     */
    private class EnquiryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The extras carry the model identifiers given to the constructor, not values from the
            // tapped dealer row.
            Intent intent = new Intent(context, InquiryFloorPriceActivity.class);
            intent.putExtra("ccid", ccid);
            intent.putExtra("aid", aid);
            intent.putExtra("subject", subject);
            // context must be an Activity, since it is cast to apply the slide transition after
            // starting the screen.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right); //切换动画
        }
    }

    private class ViewHolde {
        private TextView tv_dealer_car_detail_item_type, tv_dealer_car_detail_item_name, tv_dealer_car_detail_item_scope, tv_dealer_car_detail_item_address;
        private DrawableCenterTextView dctv_dealer_car_detail_item_phone, dctv_dealer_car_detail_item_enquiry;
    }


}
