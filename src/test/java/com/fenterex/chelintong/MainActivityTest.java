package com.fenterex.chelintong;

import android.content.Intent;
import android.widget.TextView;

import com.fenterex.chelintong.user.login.UserRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        int[][] tabs = {{R.id.tv_main_choose_car, R.id.vp_choose_pager}, {R.id.tv_main_car_store, R.id.pdsv_store_pull_down_scroll},
                {R.id.tv_main_my, R.id.lv_my_list}, {R.id.tv_main_home, R.id.vp_home_pager}};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            Backend.waitUntil(() -> activity.findViewById(tab[1]).isShown());
        }
        assertFalse(activity.findViewById(R.id.lv_my_list).isShown());
    }

    @Test
    public void theLoginResultFillsTheMyHeader() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_main_my).performClick();
        Backend.waitUntil(() -> activity.findViewById(R.id.ll_my_user_message).isShown());
        activity.findViewById(R.id.ll_my_user_message).performClick();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserRegisterActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, 0, new Intent().putExtra("name", "小林").putExtra("phone", "13800138000"));
        assertEquals("小林", ((TextView) activity.findViewById(R.id.tv_my_user_name)).getText().toString());
        assertEquals("13800138000", ((TextView) activity.findViewById(R.id.tv_my_user_phone)).getText().toString());
    }
}
