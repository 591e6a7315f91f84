/*
 * Push-notification settings screen built from two included rows that share one item layout. The
 * new-message row shows a title and a status text, and the night do-not-disturb row shows a title
 * and a toggle. Back closes the screen with a slide animation.
 */
package com.fenterex.chelintong.user.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.TitleView;

public class SettingsPushActivity extends Activity {
    private TitleView tv_title;
    /**
     * Each view is looked up inside its own include, because both rows reuse the same child ids
     * and a plain findViewById would return only the first match.
     */
    private TextView tv_settings_item_text, tv_settings_receive_title, tv_settings_aaronli_title;
    private ToggleButton tb_settings_item_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_push);

        /*-------------获取控件的引用-------------*/
        tv_title=(TitleView)findViewById(R.id.tv_title);

        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("推送通知", 0);

        /*------------------------------接收新消息的通知设置------------------------------*/
        //获取布局中的控件
        tv_settings_receive_title=(TextView)findViewById(R.id.in_settings_push_receive).findViewById(R.id.tv_settings_item_title);
        tv_settings_item_text=(TextView)findViewById(R.id.in_settings_push_receive).findViewById(R.id.tv_settings_item_text);
        tv_settings_receive_title.setText("接收新消息通知");
        // Each row turns on only the optional widget it needs: the status text here, the toggle in
        // the second row.
        tv_settings_item_text.setText("未开启");
        tv_settings_item_text.setVisibility(View.VISIBLE);  //tv显示

        /*------------------------------夜间勿扰模式------------------------------*/
        tv_settings_aaronli_title=(TextView)findViewById(R.id.in_settings_push_aaronli).findViewById(R.id.tv_settings_item_title);
        tb_settings_item_check=(ToggleButton)findViewById(R.id.in_settings_push_aaronli).findViewById(R.id.tb_settings_item_check);
        tv_settings_aaronli_title.setText("夜间勿扰模式");
        tb_settings_item_check.setVisibility(View.VISIBLE);  //tb显示
    }

    //监听手机上的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Unlike SettingsActivity, no result is set, since the settings screen opens this one with
        // startActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();      //关闭当前页面
            //执行退场动画
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }
}
