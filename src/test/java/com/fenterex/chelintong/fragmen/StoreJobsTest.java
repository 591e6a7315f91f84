/*
 * Drives the car store tab of MainActivity through Robolectric against the Backend test server: it
 * opens filter popups, picks rows, scrolls the page until the suspended filter bar shows, and taps
 * a store row into its detail screen. Each test calls openStore first, which starts Backend and
 * stores the activity in the main field that openFilter reads. openFilter clicks an item on one of
 * the two filter bars and returns the ListView inside the latest popup. row and ticked then read
 * that ListView by building row views straight from its adapter. The last test also reads the
 * brand list back from the FiltrateBrand ACache entry.
 */
package com.fenterex.chelintong.fragmen;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenterex.chelintong.Backend;
import com.fenterex.chelintong.MainActivity;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.detail.CarStoreDetailActivity;
import com.garrario.pulltozoom.PullToZoomScrollViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 车商城 Tab：筛选、吸顶的筛选条、列表点进详情 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Set by openStore; openFilter looks its bars up here, so it cannot work before openStore has
     * run.
     */
    private MainActivity main;

    @Test
    public void aChosenBrandOrPriceIsTickedWhenItsListOpensAgain() throws Exception {
        openStore();
        ListView brands = openFilter(R.id.car_store_filtrate_top, R.id.rv_store_filtrate_brand);
        // Until the brand reply arrives the list holds at most one row, so counts are checked only
        // after it grows.
        Backend.waitUntil(() -> brands.getAdapter().getCount() > 1);
        assertEquals(14, brands.getAdapter().getCount());   // “全部” + 13 个品牌（find/getppallaz）
        assertTrue(ticked(brands, 0));
        String chosen = row(brands, 2).getText().toString();
        // performItemClick with a null view, position 2 and id 2 picks the third row; a pick
        // closes the popup, as the next line checks.
        brands.performItemClick(null, 2, 2);
        assertFalse(popup().isShowing());

        ListView again = openFilter(R.id.car_store_filtrate_top, R.id.rv_store_filtrate_brand);   // FiltrateBrand 缓存里读
        assertEquals(14, again.getAdapter().getCount());
        assertEquals(chosen, row(again, 2).getText().toString());
        assertTrue(ticked(again, 2));
        assertFalse(ticked(again, 0));
        again.performItemClick(null, 2, 2);

        ListView prices = openFilter(R.id.car_store_filtrate_top, R.id.rv_store_filtrate_price);
        assertEquals("10万-15万", row(prices, 3).getText().toString());
        prices.performItemClick(null, 3, 3);
        assertTrue(ticked(openFilter(R.id.car_store_filtrate_top, R.id.rv_store_filtrate_price), 3));
    }

    @Test
    public void theFilterBarSticksUnderTheTitleOnceThePageScrollsPastIt() throws Exception {
        openStore();
        ScrollView scroll = (ScrollView) main.findViewById(R.id.sv_store_pull_down_scroll);
        View sticky = main.findViewById(R.id.car_store_filtrate_suspend);
        assertFalse(sticky.isShown());
        // Scrolling to the store list's top offset goes past the in-place bar, so the suspended
        // bar must show from here on.
        scrollTo(scroll, main.findViewById(R.id.lv_buy_car_list).getTop());
        assertTrue(sticky.isShown());
        ListView levels = openFilter(R.id.car_store_filtrate_suspend, R.id.rv_store_filtrate_level);
        assertEquals("紧凑型车", row(levels, 3).getText().toString());
        levels.performItemClick(null, 3, 3);
        scrollTo(scroll, 0);
        assertFalse(sticky.isShown());
        // The pick was made on the suspended bar but is checked on the in-place one, so both bars
        // must share one selection with row 3 ticked.
        assertTrue(ticked(openFilter(R.id.car_store_filtrate_top, R.id.rv_store_filtrate_level), 3));
    }

    @Test
    public void aTappedStoreRowOpensTheDetailWhoseHeaderZoomsWhenPulled() throws Exception {
        openStore();
        ListView list = (ListView) main.findViewById(R.id.lv_buy_car_list);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2015款 本田锋范CVT舒适版", ((TextView) first.findViewById(R.id.tv_car_store_title)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CarStoreDetailActivity.class.getName(), started.getComponent().getClassName());

        CarStoreDetailActivity detail = Robolectric.buildActivity(CarStoreDetailActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Backend.shownTexts(detail.getWindow().getDecorView()).contains("车源详情"));
        PullToZoomScrollViewEx zoom = (PullToZoomScrollViewEx) detail.findViewById(R.id.pzsv_car_store_detail_scroll);
        int width = detail.getResources().getDisplayMetrics().widthPixels;
        // The header rests at 600/1000 of the screen width; for example a 480 px wide screen gives
        // 480 / 1000 * 600 = 288 px, truncated to an int.
        int rest = (int) (width / 1000f * 600f);
        assertEquals(rest, zoom.getZoomView().getHeight());
        float x = width / 2f;
        long t = 0;
        // Each pair is an action and a y coordinate; t += 10 stamps the events at 10, 20 and 30
        // ms, all with down time 0 and the same x at mid screen.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 140}, {MotionEvent.ACTION_MOVE, 340}})
            zoom.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, (int) e[0], x, e[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rest + 100, zoom.getZoomView().getHeight());   // 下拉 200，头部增高一半
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, x, 340, 0));
        // Advancing the main looper clock by a second lets the release animation run out, after
        // which the header is back at its rest height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(rest, zoom.getZoomView().getHeight());
    }

    private void openStore() throws Exception {
        Backend.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_car_store).performClick();
        Backend.waitUntil(() -> main.findViewById(R.id.pdsv_store_pull_down_scroll).isShown());
    }

    /** 点筛选条（bar：原位或吸顶的那条）上的一项，返回弹出的选项列表 */
    private ListView openFilter(int bar, int item) {
        main.findViewById(bar).findViewById(item).performClick();
        assertTrue(popup().isShowing());
        return (ListView) popup().getContentView().findViewById(R.id.lv_quote_filtrate_list);
    }

    private static PopupWindow popup() {
        // Robolectric records every popup window shown in the application; the latest is the one
        // this test opened last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static TextView row(ListView list, int i) {
        // Builds a fresh row from the adapter with no convert view, so the result follows the
        // adapter's current data rather than what is laid out; rows are TextViews.
        return (TextView) list.getAdapter().getView(i, null, list);
    }

    /** 选中的一行带右侧的勾 */
    private static boolean ticked(ListView list, int i) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the right-side tick.
        return row(list, i).getCompoundDrawables()[2] != null;
    }

    /** Robolectric 不画帧，滚动变化要手动分发给 ViewTreeObserver */
    private static void scrollTo(ScrollView scroll, int y) {
        scroll.scrollTo(0, y);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /** 品牌回复到达前又点了一次品牌、再换到价格：价格列表不变，品牌表（及缓存）每个品牌一行 */
    @Test
    public void brandRepliesAfterReopeningOrSwitchingToPriceKeepEachListRight() throws Exception {
        openStore();
        openFilter(R.id.car_store_filtrate_top, R.id.rv_store_filtrate_brand);
        // The second open comes before the first brand reply, so two brand replies are in flight;
        // list is the popup ListView that both later switches reuse.
        ListView list = openFilter(R.id.car_store_filtrate_top, R.id.rv_store_filtrate_brand);
        popup().getContentView().findViewById(R.id.v_quote_filtrate_price).performClick();
        Backend.waitUntil(() -> ACache.get(main, GlobalVariable.FiltrateBrand).getAsObject("brandHashMaps") != null);
        Thread.sleep(500);      // 第二个回复
        shadowOf(Looper.getMainLooper()).idle();
        // The late brand replies must not replace the price rows: 9 rows remain, with the price
        // ranges in place.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("10万-15万", row(list, 3).getText().toString());

        popup().getContentView().findViewById(R.id.v_quote_filtrate_brand).performClick();   // 从缓存读
        // Read back from the cache after two replies, the brands still give 14 rows, one per brand
        // plus the all row, with none repeated.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("全部", row(list, 0).getText().toString());
    }
}
