/*
 * Robolectric tests for the car series detail screen and the pages it opens: pictures, articles,
 * videos, dealers, configuration, comparison and floor-price enquiry, all run against the Backend
 * server. Shared helpers build a series row, find the model row inside a group row, and drive a
 * list to its end before telling its activity that scrolling stopped. The three paged lists are
 * handled together through the parallel arrays LISTS and TOTALS, whose index order matches
 * pagedLists. Replies arrive off the main thread, so tests poll with waitUntil or wait and idle
 * the main looper through settle before counting rows.
 */
package com.fenterex.chelintong.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.chelintong.Backend;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.cardetail.CarDetailArticleActivity;
import com.fenterex.chelintong.cardetail.CarDetailDealerActivity;
import com.fenterex.chelintong.cardetail.CarDetailVideoActivity;
import com.fenterex.chelintong.cardetail.CarSeriesImageActivity;
import com.fenterex.chelintong.cardetail.CarSeriesImageBigActivity;
import com.fenterex.chelintong.cardetail.InquiryFloorPriceActivity;
import com.fenterex.chelintong.contrast.CarDetailConfigActivity;
import com.fenterex.chelintong.contrast.CarDetailContrastActivity;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.HScrollView;
import com.fenterex.chelintong.pulldown.PullDownListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenterex.chelintong.Backend.open;
import static com.fenterex.chelintong.Backend.row;
import static com.fenterex.chelintong.Backend.text;
import static com.fenterex.chelintong.Backend.started;

/** 车系详情及其各页，对着后台替身走一遍 */
@RunWith(RobolectricTestRunner.class)
public class SeriesJobsTest {

    /**
     * The series row carries only ccid and title, and is passed as the "hashMap" extra the detail
     * screen reads.
     */
    static CarSeriesDetailActivity openSeries(String ccid, String title) throws Exception {
        HashMap<String, Object> series = new HashMap<>();
        series.put("ccid", ccid);
        series.put("title", title);
        return open(CarSeriesDetailActivity.class, new Intent().putExtra("hashMap", series));
    }

    /** 用户把列表滑到底并停下：等列表排好版，再告诉页面滚动已停 */
    static void scrollToEnd(Activity activity, ListView list) throws Exception {
        // setSelection asks for the last row. The wait lasts until layout has actually made it
        // visible, so the idle callback sees the list at its end.
        list.setSelection(list.getCount() - 1);
        Backend.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((AbsListView.OnScrollListener) activity).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** 第 i 组第 j 款车型的行 */
    static View modelRow(Activity detail, int group, int model) {
        // Each group row holds its own nested ListView, so a model is found in two steps: the
        // group row, then the model row inside it.
        View groupRow = row((ListView) detail.findViewById(R.id.lv_car_series_detail_list), group);
        return row((ListView) groupRow.findViewById(R.id.lv_series_list), model);
    }

    @Test
    public void theDetailShowsHeaderGridAndModelsByDisplacement() throws Exception {
        CarSeriesDetailActivity detail = openSeries("101", "朗逸");
        // Header values come from the server's series data: 7 pictures and a price range from the
        // lowest to the highest guide price.
        assertEquals("7", text(detail.getWindow().getDecorView(), R.id.tv_car_series_detail_image_all));
        assertEquals("朗逸", text(detail.getWindow().getDecorView(), R.id.tv_car_series_detail_name));
        assertEquals("10.39 万 ~ 14.19 万", text(detail.getWindow().getDecorView(), R.id.tv_car_series_detail_price));

        GridView grid = (GridView) detail.findViewById(R.id.mgv_car_series_detail_grid);
        assertEquals(4, grid.getCount());
        // Grid item 1 shows the dealer count, with a tab between the number and its label.
        assertEquals("11\t家经销商", text(grid.getAdapter().getView(1, null, grid), R.id.tv_series_menu_type_number));
        Class<?>[] pages = {CarDetailConfigActivity.class, CarDetailDealerActivity.class, CarDetailArticleActivity.class, CarDetailVideoActivity.class};
        // Each of the four grid positions must start its own page, listed in the same order in
        // pages, and each must pass the series ccid.
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(null, i, i);
            assertEquals("101", started(detail, pages[i]).getStringExtra("ccid"));
        }

        ListView groups = (ListView) detail.findViewById(R.id.lv_car_series_detail_list);
        // Models are grouped by displacement into two groups. The assertions below read the second
        // model of the second group.
        assertEquals(2, groups.getCount());
        assertEquals("1.4T 涡轮增压", text(row(groups, 1), R.id.tv_series_list_title));
        assertEquals("2023款 280TSI DSG星空版", text(modelRow(detail, 1, 1), R.id.tv_model_name));
        assertEquals("指导价：14.19万", text(modelRow(detail, 1, 1), R.id.tv_model_guide));

        // The stop tab moves the indicator: the stop underline becomes visible and the
        // in-production one invisible.
        detail.findViewById(R.id.tv_car_series_detail_stop).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.v_car_series_detail_stop).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.v_car_series_detail_being).getVisibility());
    }

    @Test
    public void picturesByCategoryOpenTheBigImageThatSwipes() throws Exception {
        CarSeriesDetailActivity detail = openSeries("101", "朗逸");
        detail.findViewById(R.id.tv_car_series_detail_image_all).performClick();
        // The picture page is opened with the exact intent the header click started, so it gets
        // the detail's extras.
        CarSeriesImageActivity images = open(CarSeriesImageActivity.class, started(detail, CarSeriesImageActivity.class));
        GridView grid = (GridView) images.findViewById(R.id.gv_car_series_image_grid);
        assertEquals(7, grid.getCount());
        images.findViewById(R.id.tv_car_series_image_exterior).performClick();
        // The exterior filter narrows the grid from all 7 pictures to 3.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        Intent bigIntent = started(images, CarSeriesImageBigActivity.class);
        // The big-picture intent carries the clicked position within the filtered set, here 1.
        assertEquals(1, bigIntent.getIntExtra("index", -1));
        CarSeriesImageBigActivity big = Robolectric.buildActivity(CarSeriesImageBigActivity.class, bigIntent).setup().get();
        // The title is index plus one over the set size: index 1 of 3 shows "2/3", and moving the
        // pager to item 2 shows "3/3".
        assertEquals("2/3", text(big.getWindow().getDecorView(), R.id.tv_title_text));
        ((ViewPager) big.findViewById(R.id.vp_car_series_image)).setCurrentItem(2);
        assertEquals("3/3", text(big.getWindow().getDecorView(), R.id.tv_title_text));
    }

    @Test
    public void articlesPageOnAndOpenTheNews() throws Exception {
        CarDetailArticleActivity page = open(CarDetailArticleActivity.class, new Intent().putExtra("ccid", "101"));
        ListView list = (ListView) page.findViewById(R.id.pdlv_car_detail_article_list);
        assertEquals(10, list.getAdapter().getCount() - 2);    // 头部与底部加载条
        scrollToEnd(page, list);
        // Scrolling to the end of the first page of 10 loads the rest, 19 articles in all.
        Backend.waitUntil(() -> list.getAdapter().getCount() - 2 == 19);
        assertEquals("5月紧凑级轿车销量榜：朗逸、卡罗拉位列前列", text(row(list, 19), R.id.tv_news_list_title));

        // Position 1 is the first article because position 0 is the header. Its aid is "5001",
        // opened as an article (isVideo false).
        list.performItemClick(null, 1, 1);
        Intent news = started(page, NewsDetailActivity.class);
        assertEquals("5001", news.getStringExtra("aid"));
        assertFalse(news.getBooleanExtra("isVideo", true));
    }

    @Test
    public void videosPageOnAndOpenTheVideo() throws Exception {
        CarDetailVideoActivity page = open(CarDetailVideoActivity.class, new Intent().putExtra("ccid", "101"));
        ListView list = (ListView) page.findViewById(R.id.pdlv_car_detail_video_list);
        assertEquals(10, list.getAdapter().getCount() - 2);
        scrollToEnd(page, list);
        // The second page adds a single video, giving 11.
        Backend.waitUntil(() -> list.getAdapter().getCount() - 2 == 11);

        // Position 11 is the last of the 11 videos (after the header), aid "8022", opened in video
        // mode.
        list.performItemClick(null, 11, 11);
        Intent video = started(page, NewsDetailActivity.class);
        assertEquals("8022", video.getStringExtra("aid"));
        assertTrue(video.getBooleanExtra("isVideo", false));
    }

    @Test
    public void dealersPageOnOpenAskAndDialOnlyWithPermission() throws Exception {
        CarDetailDealerActivity page = open(CarDetailDealerActivity.class, new Intent().putExtra("ccid", "101")
                .putExtra("aid", "1001").putExtra("subject", "2023款 1.5L 手动风尚版"));
        ListView list = (ListView) page.findViewById(R.id.pdlv_dealer_car_detail_list);
        assertEquals(10, list.getAdapter().getCount() - 2);
        scrollToEnd(page, list);
        Backend.waitUntil(() -> list.getAdapter().getCount() - 2 == 11);
        // Row 11 is the last dealer, on the second page, and is reused below for the enquiry and
        // phone buttons.
        View last = row(list, 11);
        assertEquals("苏州吴越上汽大众4S店", text(last, R.id.tv_dealer_car_detail_item_name));

        list.performItemClick(null, 1, 1);
        // Position 1 opens the first dealer's detail, whose row carries mid "301".
        assertEquals("301", ((HashMap<?, ?>) started(page, DealerDetailActivity.class).getSerializableExtra("hashMap")).get("mid"));
        last.findViewById(R.id.dctv_dealer_car_detail_item_enquiry).performClick();
        // The enquiry passes the aid and subject this page was opened with, not values from the
        // dealer row.
        Intent ask = started(page, InquiryFloorPriceActivity.class);
        assertEquals("1001", ask.getStringExtra("aid"));
        assertEquals("2023款 1.5L 手动风尚版", ask.getStringExtra("subject"));

        last.findViewById(R.id.dctv_dealer_car_detail_item_phone).performClick();
        // Without the CALL_PHONE permission the phone button must start nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        last.findViewById(R.id.dctv_dealer_car_detail_item_phone).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        // Once the permission is granted, the same click starts a dial intent with
        // GlobalVariable.tel as its data.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(GlobalVariable.tel, dial.getData().toString());
    }

    @Test
    public void theConfigurationTableHasAColumnPerModelScrollingTogether() throws Exception {
        CarDetailConfigActivity config = open(CarDetailConfigActivity.class, new Intent().putExtra("ccid", "101").putExtra("type", 0));
        LinearLayout heads = (LinearLayout) config.findViewById(R.id.ll_config_content);
        assertEquals(6, heads.getChildCount());       // 5 款 + 末尾空列
        assertEquals("2023款 1.5L 自动风尚版", text(heads.getChildAt(1), R.id.tv_config_row_top_text));

        ListView rows = (ListView) config.findViewById(R.id.lv_config_scroll);
        assertEquals(29, rows.getCount());            // 5 组名 + 24 项
        assertEquals("基本参数", text(row(rows, 0), R.id.tv_config_row_title_name));
        View gearbox = row(rows, 4);
        assertEquals("变速箱", text(gearbox, R.id.tv_config_name));
        GridView cells = (GridView) gearbox.findViewById(R.id.grid);
        assertEquals(6, cells.getCount());
        // Grid cell 0 holds the first model's value for this row, and cell 1 the second model's.
        assertEquals("5挡手动", cells.getAdapter().getItem(0));
        assertEquals("6挡手自一体", cells.getAdapter().getItem(1));

        HScrollView head = (HScrollView) config.findViewById(R.id.hsv_config_scroll);
        HScrollView line = (HScrollView) gearbox.findViewById(R.id.hsv_config_scroll);
        // touchView marks the gearbox row as the one being dragged. A scroll change of x 120 there
        // must carry the header to the same x.
        config.touchView = line;
        config.onScrollChanged(120, 0, 0, 0);
        Backend.waitUntil(() -> head.getScrollX() == 120);
    }

    @Test
    public void addToComparisonOnceAndRefuseTheTenth() throws Exception {
        CarSeriesDetailActivity detail = openSeries("101", "朗逸");
        // Adding the first model shows 1 in the title badge, and its button turns to the added
        // text and is disabled.
        modelRow(detail, 0, 0).findViewById(R.id.dctv_model_contrast).performClick();
        View title = detail.findViewById(R.id.tv_title);
        assertEquals("1", text(title, R.id.tv_title_number));
        View added = modelRow(detail, 0, 0).findViewById(R.id.dctv_model_contrast);
        assertEquals("已加入", ((TextView) added).getText().toString());
        assertFalse(added.isEnabled());

        // 再放 8 款别的车型，凑满 9 款
        ACache cache = ACache.get(detail, GlobalVariable.CarSeriesContrast);
        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) cache.getAsObject("cHashMaps");
        // Adds fake models with aid 1010 to 1017, eight entries, so with the first one the cache
        // holds 9.
        for (int aid = 1010; aid < 1018; aid++) {
            HashMap<String, Object> model = new HashMap<>();
            model.put("aid", String.valueOf(aid));
            list.add(model);
        }
        cache.put("cHashMaps", list);
        // At 9 models the next add is refused: the limit toast is shown, the cache stays at 9 and
        // the button keeps its add text.
        modelRow(detail, 0, 1).findViewById(R.id.dctv_model_contrast).performClick();
        assertEquals(GlobalVariable.ContrastMaxNumber, ShadowToast.getTextOfLatestToast());
        assertEquals(9, ((ArrayList<?>) cache.getAsObject("cHashMaps")).size());
        assertEquals("加入对比", text(modelRow(detail, 0, 1), R.id.dctv_model_contrast));
        // 从对比列表回来时，标题栏的数目按缓存重算
        title.findViewById(R.id.rl_title_contrast).performClick();
        // Returning from the comparison screen with result code 0 recounts the badge from the
        // cache, showing 9.
        shadowOf(detail).receiveResult(started(detail, CarDetailContrastActivity.class), 0, new Intent());
        assertEquals("9", text(title, R.id.tv_title_number));
    }

    @Test
    public void askTheFloorPriceFromAModelRowOrTheEnquiryButton() throws Exception {
        CarSeriesDetailActivity detail = openSeries("101", "朗逸");
        // The enquiry from the first model of group 1 passes that model's aid, "1004", its name
        // and the series ccid.
        modelRow(detail, 1, 0).findViewById(R.id.dctv_model_enquiry).performClick();
        Intent ask = started(detail, InquiryFloorPriceActivity.class);
        assertEquals("1004", ask.getStringExtra("aid"));
        assertEquals("2023款 280TSI DSG满逸版", ask.getStringExtra("subject"));
        assertEquals("101", ask.getStringExtra("ccid"));

        // The screen's own enquiry button uses aid "1001".
        detail.findViewById(R.id.dctv_car_series_detail_enquiry).performClick();
        assertEquals("1001", started(detail, InquiryFloorPriceActivity.class).getStringExtra("aid"));
    }

    /** 三个分页列表：文章（19 条）、视频（11 个）、经销商（11 家） */
    static Activity[] pagedLists() throws Exception {
        // The order here must match LISTS and TOTALS: articles, videos, dealers.
        return new Activity[]{open(CarDetailArticleActivity.class, new Intent().putExtra("ccid", "101")),
                open(CarDetailVideoActivity.class, new Intent().putExtra("ccid", "101")),
                open(CarDetailDealerActivity.class, new Intent().putExtra("ccid", "101")
                        .putExtra("aid", "1001").putExtra("subject", "2023款 1.5L 手动风尚版"))};
    }

    static final int[] LISTS = {R.id.pdlv_car_detail_article_list, R.id.pdlv_car_detail_video_list, R.id.pdlv_dealer_car_detail_list};
    /**
     * The full item counts once every page has loaded, header and footer excluded.
     */
    static final int[] TOTALS = {19, 11, 11};

    /** 让已发出的请求都答完（回复排进主线程），再处理它们 */
    static void settle() throws Exception {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stoppingAtTheEndTwiceBeforeTheReplyLoadsTheNextPageOnce() throws Exception {
        Activity[] pages = pagedLists();
        for (int i = 0; i < pages.length; i++) {
            ListView list = (ListView) pages[i].findViewById(LISTS[i]);
            scrollToEnd(pages[i], list);
            ((AbsListView.OnScrollListener) pages[i]).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            int total = TOTALS[i];
            Backend.waitUntil(() -> list.getAdapter().getCount() - 2 >= total);
        }
        settle();
        for (int i = 0; i < pages.length; i++)
            assertEquals(TOTALS[i], ((ListView) pages[i].findViewById(LISTS[i])).getAdapter().getCount() - 2);
    }

    @Test
    public void aRefreshDropsTheNextPageThatWasStillOnItsWay() throws Exception {
        Activity[] pages = pagedLists();
        for (int i = 0; i < pages.length; i++) {
            ListView list = (ListView) pages[i].findViewById(LISTS[i]);
            // Item 1 is the first data row, remembered so the refresh can be shown to reload page
            // one unchanged.
            Object first = list.getAdapter().getItem(1);
            scrollToEnd(pages[i], list);
            Thread.sleep(1000);            // 下一页的回复已到，还没处理时用户下拉刷新
            ((PullDownListView.OnRefreshListener) pages[i]).onRefresh();
            // After the refresh, settle lets the stale next-page reply be handled. The list must
            // still hold exactly the first 10 items.
            Backend.waitUntil(() -> list.getAdapter().getCount() - 2 >= 10);
            settle();
            assertEquals(10, list.getAdapter().getCount() - 2);
            assertEquals(first, list.getAdapter().getItem(1));
            // The refresh must not block paging: scrolling to the end again must reach the full
            // total.
            scrollToEnd(pages[i], list);   // 刷新后仍能接着翻页
            int total = TOTALS[i];
            Backend.waitUntil(() -> list.getAdapter().getCount() - 2 == total);
        }
    }

    @Test
    public void aPageOpenedOfflineCanBeRetriedByTappingItsPanel() throws Exception {
        Backend.start();
        Backend.network(false);
        HashMap<String, Object> series = new HashMap<>();
        series.put("ccid", "101");
        series.put("title", "朗逸");
        // One intent carries every extra any of the five pages reads, so the same intent can build
        // them all.
        Intent intent = new Intent().putExtra("ccid", "101").putExtra("aid", "1001").putExtra("subject", "2023款 1.5L 手动风尚版").putExtra("hashMap", series);
        Class<?>[] pages = {CarDetailArticleActivity.class, CarDetailVideoActivity.class, CarDetailDealerActivity.class,
                CarSeriesImageActivity.class, CarSeriesDetailActivity.class};
        View[] panels = new View[pages.length];
        for (int i = 0; i < pages.length; i++) {
            // Each page is built while the network is off, so its panel must be enabled. The class
            // name is the failure message.
            panels[i] = Robolectric.buildActivity((Class<? extends Activity>) pages[i], intent).setup().get().findViewById(R.id.ll_unusual);
            assertTrue(pages[i].getSimpleName(), panels[i].isEnabled());
        }
        Backend.network(true);
        for (View panel : panels) {
            // With the network back, a tap on each panel must reload that page and hide its panel.
            panel.performClick();
            Backend.waitUntil(() -> panel.getVisibility() == View.GONE);
        }
    }
}
