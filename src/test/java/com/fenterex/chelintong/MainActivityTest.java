/*
 * Robolectric tests of MainActivity: tab clicks switch the visible page, a result returned from
 * the login page fills the user header, and tab menus, paging and the store filter still respond
 * after the activity is recreated. Each test starts the local backend first and runs the main
 * Looper until pages have loaded.
 */
package com.fenterex.chelintong;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenterex.chelintong.user.login.UserRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnHomeAndEachTabShowsItsPage() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.vp_home_pager).isShown());

        // Each pair is a tab button and the view that must become shown after clicking it; home
        // comes last, so the loop ends back on the home pager.
        int[][] tabs = {{R.id.tv_main_choose_car, R.id.vp_choose_pager}, {R.id.tv_main_car_store, R.id.pdsv_store_pull_down_scroll},
                {R.id.tv_main_my, R.id.lv_my_list}, {R.id.tv_main_home, R.id.vp_home_pager}};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            Backend.waitUntil(() -> activity.findViewById(tab[1]).isShown());
        }
        // Checks that switching away hides the previous tab's page.
        assertFalse(activity.findViewById(R.id.lv_my_list).isShown());
    }

    @Test
    public void theLoginResultFillsTheMyHeader() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_main_my).performClick();
        Backend.waitUntil(() -> activity.findViewById(R.id.ll_my_user_message).isShown());
        activity.findViewById(R.id.ll_my_user_message).performClick();

        // The click must launch UserRegisterActivity; that intent is then answered through
        // receiveResult with code 0 and name and phone extras.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserRegisterActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, 0, new Intent().putExtra("name", "小林").putExtra("phone", "13800138000"));
        assertEquals("小林", ((TextView) activity.findViewById(R.id.tv_my_user_name)).getText().toString());
        assertEquals("13800138000", ((TextView) activity.findViewById(R.id.tv_my_user_phone)).getText().toString());
    }

    /** 界面重建（如旋转屏幕）后，三个 Tab 的菜单、翻页和筛选条仍然可用 */
    @Test
    public void afterTheScreenIsRecreatedTheTabsStillWork() throws Exception {
        Backend.start();
        // The controller is kept because recreate() needs it; every tab is clicked once, ending on
        // home, before the activity is recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tab : new int[]{R.id.tv_main_choose_car, R.id.tv_main_car_store, R.id.tv_main_home})
            controller.get().findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys this instance and builds a new one, so controller.get() is read
        // again and all later lookups use the new activity.
        controller.recreate();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager home = activity.findViewById(R.id.vp_home_pager);
        activity.findViewById(R.id.tv_home_menu_information).performClick();
        // Clicking the second menu entry must move the home pager to page 1.
        assertEquals(1, home.getCurrentItem());
        home.setCurrentItem(5);     // 翻页同样改菜单的样式
        assertEquals(activity.getResources().getColor(R.color.home_menu_text_focused),
                ((TextView) activity.findViewById(R.id.tv_home_menu_evaluating)).getCurrentTextColor());

        activity.findViewById(R.id.tv_main_choose_car).performClick();
        Backend.waitUntil(() -> activity.findViewById(R.id.vp_choose_pager).isShown());
        activity.findViewById(R.id.tv_choose_menu_condition).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_choose_pager)).getCurrentItem());

        activity.findViewById(R.id.tv_main_car_store).performClick();
        Backend.waitUntil(() -> activity.findViewById(R.id.pdsv_store_pull_down_scroll).isShown());
        activity.findViewById(R.id.car_store_filtrate_top).findViewById(R.id.rv_store_filtrate_price).performClick();
        // The price filter opens a PopupWindow; the application shadow's latest popup must be
        // showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
