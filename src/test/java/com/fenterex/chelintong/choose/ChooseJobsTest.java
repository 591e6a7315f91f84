/*
 * Drives the choose-car tab of MainActivity under Robolectric: brands by letter and hot grid, the
 * condition grid, the result page with paging, and the offline retry overlays. chooseTab starts
 * Backend, builds MainActivity, opens the tab and waits for its pager. brandList and
 * chooseConditions then work on that tab. Robolectric only records started activities, so each
 * result page is built from the captured Intent. Loads are asynchronous, so every check after a
 * request first waits through Backend.waitUntil.
 */
package com.fenterex.chelintong.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.fenterex.chelintong.Backend;
import com.fenterex.chelintong.MainActivity;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.MyLetterListView;
import com.fenterex.chelintong.detail.CarSeriesDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenterex.chelintong.Backend.text;

/** 车指南按品牌、按条件选车 */
@RunWith(RobolectricTestRunner.class)
public class ChooseJobsTest {

    /** 品牌列表点“大众”（热门格子里的也一样）→ 按厂商分组的车系 → 点车系进车系详情 */
    @Test
    public void aBrandShowsItsSeriesByMakerAndASeriesOpensItsDetail() throws Exception {
        // The brand rows load asynchronously, so brandList blocks until the list has an adapter
        // before any row is read.
        MainActivity main = chooseTab();
        ListView brands = brandList(main);
        // Rows are built straight from the adapter with no convertView, so any position can be
        // read without scrolling. Position 8 is the row the letter D jumps to in the letter-bar
        // test.
        View row = brands.getAdapter().getView(8, null, brands);
        assertEquals("大众", text(row, R.id.tv_choose_brand_name));
        // The click goes to the row's inner layout, not to the ListView, so it is that layout's
        // own click listener that must start ChooseResultActivity.
        row.findViewById(R.id.ll_choose_brand).performClick();
        // getNextStartedActivity removes the Intent it returns, so the later call returns only the
        // one started by the hot grid.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("6", intent.getStringExtra("ccid1"));
        // Position 0 of the brand list is the row holding the hot-brand grid, not a brand.
        GridView hot = (GridView) brands.getAdapter().getView(0, null, brands).findViewById(R.id.mgv_choose_brand_grid);
        // A null view is enough because only the position reaches the grid's listener. Both the
        // list row and the hot cell must carry the same ccid1.
        hot.performItemClick(null, 4, 4);   // 热门：奥迪 宝马 奔驰 比亚迪 大众 …
        assertEquals("6", shadowOf(main).getNextStartedActivity().getStringExtra("ccid1"));

        // The Intent from the list row is reused here. The one from the hot grid was only checked
        // for its ccid1.
        ChooseResultActivity result = Robolectric.buildActivity(ChooseResultActivity.class, intent).setup().get();
        ListView makers = (ListView) result.findViewById(R.id.lv_choose_result_list);
        Backend.waitUntil(() -> makers.getAdapter().getCount() > 0);
        // Each row is one maker, and each maker row holds its own nested ListView of series. Index
        // 1 is the second maker, which has 5 series.
        assertEquals(2, makers.getAdapter().getCount());
        View maker = makers.getAdapter().getView(1, null, makers);
        assertEquals("一汽-大众", text(maker, R.id.tv_choose_result_item_title));
        ListView series = (ListView) maker.findViewById(R.id.lv_choose_result_item_list);
        assertEquals(5, series.getAdapter().getCount());
        assertEquals("速腾", text(series.getAdapter().getView(0, null, series), R.id.tv_choose_result_item_name));
        // Clicking the nested list starts the series detail, and the series id travels in the
        // serializable "hashMap" extra under "ccid".
        series.performItemClick(null, 0, 0);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(CarSeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("107", ((HashMap<?, ?>) detail.getSerializableExtra("hashMap")).get("ccid"));
    }

    /** 条件列表的行 View 被别的行复用：第 0 行仍有分隔条和价格区间，其他行的格子回到 4 列 */
    @Test
    public void aRecycledConditionRowIsLaidOutForItsOwnPosition() throws Exception {
        MainActivity main = chooseTab();
        main.findViewById(R.id.tv_choose_menu_condition).performClick();
        ListView conditions = (ListView) main.findViewById(R.id.lv_choose_condition_list);
        int last = conditions.getAdapter().getCount() - 1;
        // The row built for the last position is passed back as the convertView for position 0.
        // This checks that the adapter resets the divider and the price block instead of keeping
        // the last row's layout.
        View row = conditions.getAdapter().getView(0, conditions.getAdapter().getView(last, null, conditions), conditions);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_divider).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_condition_price).getVisibility());
        row = conditions.getAdapter().getView(1, conditions.getAdapter().getView(last, null, conditions), conditions);
        // The width is fixed at 720 px. Height spec 0 is UNSPECIFIED with size 0, so only the
        // width decides how many columns fit.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);   // 量过才定列数
        assertEquals(4, ((GridView) row.findViewById(R.id.gv_condition_grid)).getNumColumns());
    }

    /** 条件：1.5L-2.0L + 双离合 → 11 个车系，第 1 页 10 个，滚到底第 2 页是哈弗H6；点它进详情 */
    @Test
    public void conditionsListTheMatchingSeriesWithPageTwoOnScroll() throws Exception {
        // Each pair is {condition row, option}. The search map uses the Integer row index as its
        // key, so the lookup uses 2, not "2".
        Intent intent = chooseConditions(chooseTab(), new int[]{2, 2}, new int[]{3, 5});
        assertEquals("1254", ((HashMap<?, ?>) intent.getSerializableExtra("hashMap")).get(2));
        ChooseResultActivity result = Robolectric.buildActivity(ChooseResultActivity.class, intent).setup().get();
        ListView list = (ListView) result.findViewById(R.id.lv_choose_result_list);
        Backend.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(11, list.getAdapter().getCount());     // 10 行 + 底部“上拉加载更多”
        assertEquals("大众-帕萨特", text(list.getAdapter().getView(0, null, list), R.id.tv_choose_result_item_name));

        // The list is scrolled to its footer, and the main looper is idled so layout runs and the
        // footer becomes the last visible row.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric produces no real scroll stop, so the activity's own scroll listener is
        // called directly with SCROLL_STATE_IDLE.
        result.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 12 means page 2 added one series at position 10, and the footer moved to 11 with its
        // text changed to "全部加载完毕".
        Backend.waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("哈弗-哈弗H6", text(list.getAdapter().getView(10, null, list), R.id.tv_choose_result_item_name));
        assertEquals("全部加载完毕", text(list.getAdapter().getView(11, null, list), R.id.footview_text));
        list.performItemClick(null, 10, 10);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(CarSeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("133", ((HashMap<?, ?>) detail.getSerializableExtra("hashMap")).get("ccid"));
    }

    /** 字母条点 D 跳到 D 组（大众），没有品牌的字母不动；品牌表已缓存，下次打开立即显示 */
    @Test
    public void theLetterBarJumpsToALettersGroupAndTheListIsCached() throws Exception {
        MainActivity main = chooseTab();
        ListView brands = brandList(main);
        MyLetterListView letters = (MyLetterListView) main.findViewById(R.id.mllv_brand_letter_list);
        // Index 0 is the hot entry, so index 4 is D, and the jump puts the D group's first row,
        // position 8, at the top.
        touch(letters, 4);                  // 热 A B C D
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("D", ShadowToast.getTextOfLatestToast());
        assertEquals(8, brands.getFirstVisiblePosition());
        touch(letters, 26);                 // Z：没有 Z 开头的品牌
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast is still "D" and the position is unchanged. A letter with no brands
        // therefore shows no toast and does not move the list.
        assertEquals("D", ShadowToast.getTextOfLatestToast());
        assertEquals(8, brands.getFirstVisiblePosition());

        View page = LayoutInflater.from(main).inflate(R.layout.activity_choose_brand, null);
        // A second panel is built on a new inflated layout. No waitUntil comes before the checks,
        // so the overlay must already be gone and all 14 rows present, which shows the table came
        // from the cache.
        new ChooseBrandActivity(page, main);
        assertEquals(View.GONE, page.findViewById(R.id.ll_unusual).getVisibility());
        assertEquals(14, ((ListView) page.findViewById(R.id.lv_brand_all_list)).getAdapter().getCount());
    }

    /** 80万以上的微型车、4.0L以上、手动：没有这样的车系，显示“没有数据” */
    @Test
    public void conditionsMatchingNothingShowTheEmptyState() throws Exception {
        // Four picks, one in each of rows 0 to 3, that together match no series.
        Intent intent = chooseConditions(chooseTab(), new int[]{0, 7}, new int[]{1, 0}, new int[]{2, 5}, new int[]{3, 1});
        ChooseResultActivity result = Robolectric.buildActivity(ChooseResultActivity.class, intent).setup().get();
        // The test waits for the overlay image, because an empty result shows the overlay rather
        // than any rows.
        Backend.waitUntil(() -> result.findViewById(R.id.iv_unusual_image).isShown());
        assertEquals("没有数据", text(result.findViewById(R.id.ll_unusual), R.id.tv_unusual_text));
        assertEquals(0, ((ListView) result.findViewById(R.id.lv_choose_result_list)).getAdapter().getCount());
    }

    /** 没有网络也没有缓存：品牌页提示未连接网络；仍离线时点一下之后还能再点，联网后点一下载入品牌 */
    @Test
    public void theBrandPanelCanRetryAfterNoNetwork() throws Exception {
        Backend.start();
        // The network is switched off before the panel is built, so the panel's first load sees no
        // connection.
        Backend.network(false);
        // A plain Activity is enough as host, because the panel is built from an inflated layout
        // and a Context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View page = LayoutInflater.from(host).inflate(R.layout.activity_choose_brand, null);
        new ChooseBrandActivity(page, host);
        View panel = page.findViewById(R.id.ll_unusual);
        assertEquals(GlobalVariable.NotNetwork, text(panel, R.id.tv_unusual_text));
        // The panel must stay enabled after each failed attempt, or a retry would be impossible.
        assertTrue(panel.isEnabled());
        panel.performClick();                           // 仍然离线
        assertEquals(GlobalVariable.NotNetwork, text(panel, R.id.tv_unusual_text));
        assertTrue(panel.isEnabled());
        Backend.network(true);
        panel.performClick();
        // After one click while online, the panel hides itself once the brands arrive.
        Backend.waitUntil(() -> panel.getVisibility() == View.GONE);
        assertEquals(14, ((ListView) page.findViewById(R.id.lv_brand_all_list)).getAdapter().getCount());
    }

    /** 没有网络时打开选车结果（按品牌、按条件）：提示层可点；仍离线点一下还能再点，联网后点一下载入结果 */
    @Test
    public void theResultOverlayCanRetryAfterNoNetwork() throws Exception {
        // The condition Intent is captured while still online. Building it only clicks the grid,
        // so no result request has been made yet.
        Intent byConditions = chooseConditions(chooseTab(), new int[]{2, 2}, new int[]{3, 5});
        Backend.network(false);
        ChooseResultActivity byBrand = Robolectric.buildActivity(ChooseResultActivity.class,
                new Intent().putExtra("type", 0).putExtra("ccid1", "6")).setup().get();
        View overlay = byBrand.findViewById(R.id.ll_unusual);
        assertEquals(GlobalVariable.NotNetwork, text(overlay, R.id.tv_unusual_text));
        assertTrue(overlay.isEnabled());
        overlay.performClick();                         // 仍然离线
        assertEquals(GlobalVariable.NotNetwork, text(overlay, R.id.tv_unusual_text));
        assertTrue(overlay.isEnabled());
        // This page is also built while offline, so its overlay must also be enabled for a retry.
        ChooseResultActivity paged = Robolectric.buildActivity(ChooseResultActivity.class, byConditions).setup().get();
        assertTrue(paged.findViewById(R.id.ll_unusual).isEnabled());

        Backend.network(true);
        overlay.performClick();
        // Each overlay is clicked once after the network returns, and both pages must load from
        // that single click.
        paged.findViewById(R.id.ll_unusual).performClick();
        ListView makers = (ListView) byBrand.findViewById(R.id.lv_choose_result_list);
        ListView series = (ListView) paged.findViewById(R.id.lv_choose_result_list);
        // One wait covers both pages: the brand page's overlay has gone and the condition list has
        // rows.
        Backend.waitUntil(() -> overlay.getVisibility() == View.GONE && series.getAdapter().getCount() > 0);
        assertEquals(2, makers.getAdapter().getCount());
        assertEquals(11, series.getAdapter().getCount());   // 10 行 + 底部“上拉加载更多”
    }

    /** 第 2 页还没回来时又停在底部一次：第 2 页只请求一次，哈弗H6 只列一行 */
    @Test
    public void aSecondScrollStopWhilePageTwoIsPendingAddsNothing() throws Exception {
        Intent intent = chooseConditions(chooseTab(), new int[]{2, 2}, new int[]{3, 5});
        ChooseResultActivity result = Robolectric.buildActivity(ChooseResultActivity.class, intent).setup().get();
        ListView list = (ListView) result.findViewById(R.id.lv_choose_result_list);
        Backend.waitUntil(() -> list.getAdapter().getCount() > 0);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        result.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second scroll stop comes before the reply to page 2 has arrived.
        result.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Nothing changes if the duplicate request is ignored, so there is no state to wait on. A
        // fixed 1.5 s is waited instead.
        long settled = System.currentTimeMillis() + 1500;   // 两次请求的回复都有时间到达
        Backend.waitUntil(() -> System.currentTimeMillis() > settled);
        // Still 12, so page 2 was added only once: 10 rows, 哈弗H6, and the footer.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("哈弗-哈弗H6", text(list.getAdapter().getView(10, null, list), R.id.tv_choose_result_item_name));
        assertEquals("全部加载完毕", text(list.getAdapter().getView(11, null, list), R.id.footview_text));
    }

    private static MainActivity chooseTab() throws Exception {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab click alone is not enough, because the pager becomes visible only after the
        // tab's content is ready.
        main.findViewById(R.id.tv_main_choose_car).performClick();
        Backend.waitUntil(() -> main.findViewById(R.id.vp_choose_pager).isShown());
        return main;
    }

    private static ListView brandList(MainActivity main) throws Exception {
        ListView brands = (ListView) main.findViewById(R.id.lv_brand_all_list);
        Backend.waitUntil(() -> brands.getAdapter() != null);
        return brands;
    }

    /** 条件页：每个 {条件行, 选项} 在该行的格子里点一下，再点“查看结果” */
    private static Intent chooseConditions(MainActivity main, int[]... picks) {
        // Switches the tab to the condition menu, whose list holds one grid row per condition.
        main.findViewById(R.id.tv_choose_menu_condition).performClick();
        ListView conditions = (ListView) main.findViewById(R.id.lv_choose_condition_list);
        for (int[] pick : picks) {
            // Each row is inflated fresh through the adapter and clicked while detached from the
            // list. The pick takes effect through the grid's item click listener.
            GridView grid = (GridView) conditions.getAdapter().getView(pick[0], null, conditions)
                    .findViewById(R.id.gv_condition_grid);
            grid.performItemClick(null, pick[1], pick[1]);
        }
        main.findViewById(R.id.rl_choose_condition_submit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Type 1 marks a condition search, and type 0 is used for the brand search. This guards
        // the tests that read the map by row index.
        assertEquals(1, intent.getIntExtra("type", -1));
        return intent;
    }

    /** 在字母条第 index 个字母上按下再抬起 */
    private static void touch(MyLetterListView letters, int index) {
        // This is the vertical centre of the letter's band, with the height split evenly over
        // alphaLetters. For example, a 270 px bar over 27 letters gives index 4 a y of 4.5 × 270 /
        // 27 = 45. The bar must already be laid out, or a height of 0 puts every y at 0.
        float y = (index + 0.5f) * letters.getHeight() / ChooseBrandActivity.alphaLetters.length;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time form one tap. x is fixed because only y
        // chooses the letter.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
