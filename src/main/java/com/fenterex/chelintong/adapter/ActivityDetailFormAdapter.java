/*
 * Renders a small sign-up form from one map whose values are two-element String arrays, with the
 * hint at index 0 and the current text at index 1. The row count is the number of map entries.
 * getView picks each row's content by position: row 0 reads "name", row 1 reads "phone" and row 2
 * reads "city". The first two rows use the editable field and hide the label, and row 2 does the
 * reverse, so a map with those three keys yields two editable rows and one read-only city row.
 */
package com.fenterex.chelintong.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fenterex.chelintong.R;

import java.util.HashMap;

/**
 * 活动详情-表单EditText列表
 */

public class ActivityDetailFormAdapter extends BaseAdapter {
    private Context context;
    private HashMap<String, Object> hashMap;

    public ActivityDetailFormAdapter(Context context, HashMap<String, Object> hashMap) {
        this.context = context;
        this.hashMap = hashMap;
    }

    @Override
    public int getCount() {
        return hashMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the same whole map, because rows are looked up by position into
        // it rather than stored as a list.
        return hashMap;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_detail_form_list, null);
            holde.et_activity_detail_form_edit = (EditText) convertView.findViewById(R.id.et_activity_detail_form_edit);
            holde.tv_activity_detail_form_text = (TextView) convertView.findViewById(R.id.tv_activity_detail_form_text);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        // Both views' visibility is set in each handled branch because a recycled row may last
        // have been shown as the other kind.
        switch (position) {
            case 0:
            case 1:
                holde.et_activity_detail_form_edit.setVisibility(View.VISIBLE);
                holde.tv_activity_detail_form_text.setVisibility(View.GONE);
                if (position == 0) {
                    holde.et_activity_detail_form_edit.setHint(((String[]) hashMap.get("name"))[0]);
                    holde.et_activity_detail_form_edit.setText(((String[]) hashMap.get("name"))[1]);
                    // Next moves focus from the name field on to the phone field, and the phone
                    // row uses Done because it is the last editable row.
                    holde.et_activity_detail_form_edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    holde.et_activity_detail_form_edit.setInputType(InputType.TYPE_CLASS_TEXT);   //名字类型
                    // The new filter array replaces any filters left on a recycled field, capping
                    // a name at 5 characters; the phone row caps input at 11.
                    InputFilter[] filters = {new InputFilter.LengthFilter(5)};
                    holde.et_activity_detail_form_edit.setFilters(filters);
                }
                if (position == 1) {
                    holde.et_activity_detail_form_edit.setHint(((String[]) hashMap.get("phone"))[0]);
                    holde.et_activity_detail_form_edit.setText(((String[]) hashMap.get("phone"))[1]);
                    holde.et_activity_detail_form_edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    holde.et_activity_detail_form_edit.setInputType(InputType.TYPE_CLASS_NUMBER);    //电话
                    InputFilter[] filters = {new InputFilter.LengthFilter(11)};
                    holde.et_activity_detail_form_edit.setFilters(filters);
                }
                break;
            case 2:
                holde.et_activity_detail_form_edit.setVisibility(View.GONE);
                holde.tv_activity_detail_form_text.setVisibility(View.VISIBLE);
                holde.tv_activity_detail_form_text.setHint(((String[]) hashMap.get("city"))[0]);
                holde.tv_activity_detail_form_text.setText(((String[]) hashMap.get("city"))[1]);
                break;
        }
        return convertView;
    }

    private class ViewHolde {
        private EditText et_activity_detail_form_edit;
        private TextView tv_activity_detail_form_text;
    }
}
