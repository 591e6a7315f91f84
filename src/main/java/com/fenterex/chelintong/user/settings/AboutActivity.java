package com.fenterex.chelintong.user.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.TitleView;

/**
 * 关于车林通：应用图标、名称和版本号。
 */
public class AboutActivity extends Activity {
    private TitleView tv_title;
    private TextView tv_about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        /*-------------获取控件的引用-------------*/
        tv_title = (TitleView) findViewById(R.id.tv_title);
        tv_about_version = (TextView) findViewById(R.id.tv_about_version);

        tv_title.showBack(this);
        tv_title.setTitleTextOrSize("关于车林通", 0);

        // 版本号取自清单的 versionName
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_about_version.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //监听手机上的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();      //关闭当前页面
            //执行退场动画
            overridePendingTransition(R.anim.animation_right_arrive_left, R.anim.animation_left_arrive_right);
        }
        return false;
    }
}
