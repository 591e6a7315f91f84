/*
 * Binds each dealer row to a company name, an address and two optional labels. getView hides the
 * labels read from "jiebei" and "shouzt" when their values are blank after trimming. It fills the
 * name and address from "company" and "address" as given. Every key must be present, since each
 * value is read with toString.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenterex.chelintong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DealerHomeListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String, Object>> data;

    public DealerHomeListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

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
        // The holder stored as the view's tag lets a recycled row skip the findViewById lookups.
        ViewHolde viewHolde;
        if (convertView == null) {
            viewHolde = new ViewHolde();
            convertView = LayoutInflater.from(context).inflate(R.layout.dealer_home_list_item, null);
            viewHolde.tv_dealer_list_type = (TextView) convertView.findViewById(R.id.tv_dealer_list_type);
            viewHolde.tv_dealer_list_name = (TextView) convertView.findViewById(R.id.tv_dealer_list_name);
            viewHolde.tv_dealer_list_scope = (TextView) convertView.findViewById(R.id.tv_dealer_list_scope);
            viewHolde.tv_dealer_list_address = (TextView) convertView.findViewById(R.id.tv_dealer_list_address);
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }

        HashMap<String, Object> temp_dealer = data.get(position);

        // Both branches set visibility because a recycled row keeps the state of the dealer it
        // showed before; without the VISIBLE call, a label hidden once would stay hidden.
        // Whitespace-only text counts as empty.
        if (temp_dealer.get("jiebei").toString().trim().length() > 0) {
            viewHolde.tv_dealer_list_type.setText(temp_dealer.get("jiebei").toString());
            viewHolde.tv_dealer_list_type.setVisibility(View.VISIBLE);
        } else {
            viewHolde.tv_dealer_list_type.setVisibility(View.GONE);
        }
        // Same rule as the first label: when hidden, the old text is left in place, which has no
        // effect while the view is GONE.
        if (temp_dealer.get("shouzt").toString().trim().length() > 0) {
            viewHolde.tv_dealer_list_scope.setText(temp_dealer.get("shouzt").toString());
            viewHolde.tv_dealer_list_scope.setVisibility(View.VISIBLE);
        } else {
            viewHolde.tv_dealer_list_scope.setVisibility(View.GONE);
        }
        viewHolde.tv_dealer_list_name.setText(temp_dealer.get("company").toString());
        // The address is shown as is, even when empty.
        viewHolde.tv_dealer_list_address.setText(temp_dealer.get("address").toString());
        return convertView;
    }

    private class ViewHolde {
        private TextView tv_dealer_list_type;
        private TextView tv_dealer_list_name;
        private TextView tv_dealer_list_scope;
        private TextView tv_dealer_list_address;
    }
}
