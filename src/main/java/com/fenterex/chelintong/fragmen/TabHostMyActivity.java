/*
 * Shows the user tab: a header with the user's name and phone taken from a cached user map, a
 * fixed account row, and a list whose first two rows open other screens. On creation the map is
 * read from ACache; a non-null map counts as logged in. In that case the header shows name and
 * phone with a phone icon and the arrow is hidden. Taps open the login, settings or account
 * screens with request codes 0, 1 and 2, and onActivityResult refreshes the header from the
 * returned extras or the cache, chosen by that code.
 */
package com.fenterex.chelintong.fragmen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.adapter.MyListAdapter;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.RoundImageView;
import com.fenterex.chelintong.custom.ToolClass;
import com.fenterex.chelintong.user.MyCollectActivity;
import com.fenterex.chelintong.user.MyHistoryActivity;
import com.fenterex.chelintong.user.account.MyAccountActivity;
import com.fenterex.chelintong.user.login.UserRegisterActivity;
import com.fenterex.chelintong.user.settings.SettingsActivity;

import java.util.HashMap;

/**
 * 我的页面
 */

public class TabHostMyActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RoundImageView riv_my_head_image;
    private ImageView iv_my_setting, iv_my_arrow_left, iv_my_list_item_icon;
    private TextView tv_my_user_name, tv_my_user_phone, tv_my_list_item_text;
    private LinearLayout ll_my_user_message;
    private ListView lv_my_list;

    /**
     * Opened once in onCreateView and reused by onActivityResult to re-read the user entry after
     * another screen may have changed it.
     */
    private ACache UserCache;
    /**
     * Null means no user is cached; onClick uses this to choose between the login screen and the
     * account screen.
     */
    private HashMap<String, Object> hashMap = null;   //  存储用户信息的map

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.activity_tabhost_my, container, false);
        iv_my_setting = (ImageView) view.findViewById(R.id.iv_my_setting);
        riv_my_head_image = (RoundImageView) view.findViewById(R.id.riv_my_head_image);
        tv_my_user_name = (TextView) view.findViewById(R.id.tv_my_user_name);
        tv_my_user_phone = (TextView) view.findViewById(R.id.tv_my_user_phone);
        iv_my_arrow_left = (ImageView) view.findViewById(R.id.iv_my_arrow_left);
        ll_my_user_message = (LinearLayout) view.findViewById(R.id.ll_my_user_message);
        iv_my_list_item_icon = (ImageView) view.findViewById(R.id.iv_my_list_item_icon);
        tv_my_list_item_text = (TextView) view.findViewById(R.id.tv_my_list_item_text);
        lv_my_list = (ListView) view.findViewById(R.id.lv_my_list);

        UserCache = ACache.get(getActivity(), GlobalVariable.UserMessage);
        // The entry is read under the key "UserMessage" and cast unchecked to a map; a null result
        // leaves the header as inflated.
        hashMap = (HashMap<String, Object>) UserCache.getAsObject("UserMessage");

        if (hashMap != null) {
            tv_my_user_name.setText(hashMap.get("mname").toString());
            tv_my_user_phone.setText(hashMap.get("mobile").toString());
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first, or the icon would have no area to draw in.
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_my_phone);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_my_user_phone.setCompoundDrawables(drawable, null, null, null);
            // Hiding the arrow also acts as the logged-in flag for the header: onClick opens login
            // from the header only while the arrow is visible.
            iv_my_arrow_left.setVisibility(View.GONE);
        }

        lv_my_list.setAdapter(new MyListAdapter(getActivity()));
        new ToolClass().setListViewHeightBasedOnChildren(lv_my_list);

        // Fills the account row's icon and label, found by id in this view tree; dontAnimate shows
        // the image without Glide's default fade-in.
        Glide.with(getActivity()).load(R.mipmap.ic_my_account).dontAnimate().into(iv_my_list_item_icon);
        tv_my_list_item_text.setText("个人账户");

        iv_my_setting.setOnClickListener(this);// 设置
        ll_my_user_message.setOnClickListener(this);// 用户信息
        view.findViewById(R.id.in_my_account).setOnClickListener(this); // 用户账户
        lv_my_list.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored whatever the request code, so the header changes only
        // when the launched screen returned data.
        if (data != null) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                // Back from login: name and phone come from the "name" and "phone" extras. hashMap
                // is reloaded so the account row now opens the account screen instead of login.
                case 0:
                    hashMap = (HashMap<String, Object>) UserCache.getAsObject("UserMessage");
                    tv_my_user_name.setText(bundle.getString("name"));
                    tv_my_user_phone.setText(bundle.getString("phone"));
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_my_phone);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_my_user_phone.setCompoundDrawables(drawable, null, null, null);
                    iv_my_arrow_left.setVisibility(View.GONE);
                    break;
                // Back from settings: the header is reset only if the cache entry is gone. Showing
                // the arrow again re-enables login from the header.
                case 1:
                    // 判断是否退出登录
                    hashMap = (HashMap<String, Object>) UserCache.getAsObject("UserMessage");
                    if (hashMap == null) {
                        tv_my_user_name.setText("立即登录");
                        tv_my_user_phone.setText("立即登录享受更多专属服务");
                        tv_my_user_phone.setCompoundDrawables(null, null, null, null);
                        iv_my_arrow_left.setVisibility(View.VISIBLE);
                    }
                    break;
                // Back from the account screen: the map is reloaded and name and phone are
                // rewritten from its "mname" and "mobile" entries.
                case 2:
                    hashMap = (HashMap<String, Object>) UserCache.getAsObject("UserMessage");
                    tv_my_user_name.setText(hashMap.get("mname").toString());
                    tv_my_user_phone.setText(hashMap.get("mobile").toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 设置
            case R.id.iv_my_setting:
                intent = new Intent(getContext(), SettingsActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,
                        R.anim.animation_left_arrive_right);
                break;
            // 登录
            case R.id.ll_my_user_message:
                // The arrow is visible only in the logged-out state, so tapping the header while
                // logged in does nothing.
                if (iv_my_arrow_left.getVisibility() == View.VISIBLE) {
                    intent = new Intent(getContext(), UserRegisterActivity.class);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,
                            R.anim.animation_left_arrive_right);
                }
                break;
            // 用户账户，如果登录不成功就进到登录页
            case R.id.in_my_account:
                // Login is started with request code 0, so a successful login updates the header
                // through onActivityResult just as a header tap does.
                if (hashMap == null) {
                    intent = new Intent(getContext(), UserRegisterActivity.class);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,
                            R.anim.animation_left_arrive_right);
                } else {
                    intent = new Intent(getContext(), MyAccountActivity.class);
                    startActivityForResult(intent, 2);
                    getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,
                            R.anim.animation_left_arrive_right);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Only rows 0 and 1 open a screen; taps on any other row do nothing. Neither screen is
        // started for a result.
        switch (position) {
            case 0:
                intent = new Intent(getContext(), MyCollectActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,
                        R.anim.animation_left_arrive_right);
                break;
            case 1:
                intent = new Intent(getContext(), MyHistoryActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_right_arrive_left,
                        R.anim.animation_left_arrive_right);
                break;
        }
    }
}
