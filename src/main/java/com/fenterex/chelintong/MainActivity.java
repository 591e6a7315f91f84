/*
 * Hosts four fragments in one container and switches among them from four tab TextViews. onCreate
 * finds the tabs, stores each tab's position as its tag and shows position 0. onClick reads the
 * tag back and passes it to showTab. showTab hides the fragment at nowIndex, shows or adds the
 * chosen one, recolours every tab and then records the new index. nowIndex is the only state
 * shared between calls, and the fragments array is fixed for the activity's life.
 */
package com.fenterex.chelintong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.fenterex.chelintong.fragmen.TabHostCarStoreActivity;
import com.fenterex.chelintong.fragmen.TabHostChooseCarActivity;
import com.fenterex.chelintong.fragmen.TabHostHomeActivity;
import com.fenterex.chelintong.fragmen.TabHostMyActivity;

/**
 * 主界面：底部四个菜单（首页/车指南/车商城/我的），四个Fragment在界面存活期间只创建一次，用show/hide切换
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The order here must match the ids array in onCreate, because tab i carries tag i and selects
     * fragments[i].
     */
    private Fragment[] fragments = {new TabHostHomeActivity(), new TabHostChooseCarActivity(),
            new TabHostCarStoreActivity(), new TabHostMyActivity()};
    private TextView[] tabs = new TextView[4];
    /**
     * A value of -1 means no fragment is shown yet, so the first showTab call hides nothing.
     */
    private int nowIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复系统保存的Fragment：四个Fragment总是由本界面新建并加入，避免进程重建后重叠
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        int[] ids = {R.id.tv_main_home, R.id.tv_main_choose_car, R.id.tv_main_car_store, R.id.tv_main_my};
        for (int i = 0; i < ids.length; i++) {
            tabs[i] = (TextView) findViewById(ids[i]);
            // The int is boxed to an Integer here, which is the type onClick casts the tag back
            // to.
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        showTab((Integer) v.getTag());
    }

    //显示第index个菜单的Fragment，第一次显示时才加入
    private void showTab(int index) {
        // Tapping the tab that is already selected does nothing, so no empty transaction is
        // committed.
        if (index == nowIndex)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (nowIndex >= 0)
            transaction.hide(fragments[nowIndex]);
        // isAdded is false only before a fragment's first add, so each fragment goes into
        // fl_main_content once and is only shown after that.
        if (fragments[index].isAdded())
            transaction.show(fragments[index]);
        else
            transaction.add(R.id.fl_main_content, fragments[index]);
        transaction.commit();
        // Every tab is recoloured, not just the old and new ones, so exactly one tab shows the
        // focused colour.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.home_menu_text_focused : R.color.home_menu_text_normal));
        }
        // This is updated only after the commit, so the next call hides the fragment just shown.
        nowIndex = index;
    }
}
