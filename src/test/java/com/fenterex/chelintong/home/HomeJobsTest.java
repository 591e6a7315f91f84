/*
 * Walks the home page of MainActivity and its ViewPager of column pages through what a user would
 * do against the Backend test server: loading each column, paging on scroll, pull-to-refresh,
 * opening details, reusing the ACache copy, and retrying after network loss or a stopped server.
 * Every test goes through openHome, which calls Backend.start, builds a fresh activity and can
 * click a home menu item. Lists are read through dataRows and rows, which skip header and footer
 * views. Paging is triggered by scrollTo followed by an idle scroll state sent to the list's
 * private listener, and refresh by the synthetic drag in pull. Backend.server is static, so tests
 * that stop it restart it on the same port in finally.
 */
package com.fenterex.chelintong.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenterex.chelintong.Backend;
import com.fenterex.chelintong.MainActivity;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.detail.CarSeriesDetailActivity;
import com.fenterex.chelintong.detail.DealerDetailActivity;
import com.fenterex.chelintong.detail.NewsDetailActivity;
import com.fenterex.chelintong.detail.WebViewActivity;
import com.fenterex.chelintong.pulldown.PullDownElasticImp;
import com.fenterex.chelintong.pulldown.PullDownListView;
import com.fenterex.chelintong.pulldown.PullDownScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenterex.chelintong.Backend.started;

/**
 * 首页十个栏目，照用户的操作走一遍：列表、翻到第 2 页、下拉刷新、点开详情、缓存、断网重试。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void allShowsItsSectionsAndTheMoreLinksSwitchPages() throws Exception {
        MainActivity activity = openHome(0);
        ListView focus = activity.findViewById(R.id.lv_home_today_major);
        // The focus list counts 6 rows once the home data has arrived; the checks after it on this
        // page rely on that.
        Backend.waitUntil(() -> focus.getAdapter().getCount() == 6);
        assertEquals("试驾朗逸1.5L：城市通勤够用，油耗表现出色", rows(focus, R.id.tv_news_list_title).get(0));
        assertEquals("深圳鹏达上汽大众4S店", rows(activity.findViewById(R.id.lv_home_dealer), R.id.tv_dealer_list_name).get(0));
        assertEquals(5, rows(activity.findViewById(R.id.lv_home_quote), R.id.tv_quote_list_name).size());

        PullDownScrollView scroll = activity.findViewById(R.id.pdsv_home_pull_down_scroll);
        ACache cache = ACache.get(activity, GlobalVariable.HomeAll);
        cache.clear();                                   // 只有重新载入成功才会再写回缓存
        pull(scroll);
        // Right after the pull isRefreshOver reads true, and the next wait takes false as the
        // reload having finished.
        assertTrue(scroll.isRefreshOver());
        Backend.waitUntil(() -> !scroll.isRefreshOver());
        // With the cache cleared just before, a non-null todayMajors entry shows the refresh
        // succeeded and wrote back.
        assertNotNull(cache.getAsObject("todayMajors"));
        assertEquals(6, focus.getAdapter().getCount());

        tap(focus, 0);
        assertEquals("5002", started(activity, NewsDetailActivity.class).getStringExtra("aid"));

        ViewPager pager = activity.findViewById(R.id.vp_home_pager);
        // Each triple is the more link, the pager index it must switch to, and the list on that
        // page; for example the dealer link goes to page 8.
        int[][] links = {{R.id.tv_home_new_car_more, 6, R.id.pdlv_new_car_list},
                {R.id.tv_home_dealer_more, 8, R.id.pdlv_dealer_list}, {R.id.tv_home_quote_more, 9, R.id.pdlv_quote_list}};
        for (int[] link : links) {
            // Going back to the all page before each link makes every loop pass start from the
            // same page.
            activity.findViewById(R.id.tv_home_menu_all).performClick();
            activity.findViewById(link[0]).performClick();
            assertEquals(link[1], pager.getCurrentItem());
            // Each target list must finish its own first page of 10 rows, not just be shown.
            Backend.waitUntil(() -> dataRows(activity.findViewById(link[2])) == 10);
        }
    }

    @Test
    public void aBannerTapOpensItsArticleOrItsAdPage() throws Exception {
        MainActivity activity = openHome(0);
        ViewPager banner = activity.findViewById(R.id.vp_home_all_banner);
        Backend.waitUntil(() -> banner.getAdapter().getCount() == 7);     // 5 张轮播，两端各补一页
        // imageViews is the adapter's private list of pages; with one extra page at each end,
        // index 1 is the first banner and index 5 the fifth.
        List<ImageView> pages = ReflectionHelpers.getField(banner.getAdapter(), "imageViews");

        pages.get(1).performClick();
        Intent article = started(activity, NewsDetailActivity.class);
        assertEquals("5004", article.getStringExtra("aid"));
        // The default of true makes the check fail if isVideo is absent, so the article must be
        // marked as not a video.
        assertFalse(article.getBooleanExtra("isVideo", true));

        pages.get(5).performClick();
        Intent ad = started(activity, WebViewActivity.class);
        assertEquals("夏季免费空调检测", ad.getStringExtra("title"));
        // The ad URL is built from the server base, so the check holds on whatever port Backend
        // uses.
        assertEquals(Backend.server.base() + "/h5/activity/3", ad.getStringExtra("url"));
    }

    @Test
    public void aNewCarTapOpensThatCarsArticle() throws Exception {
        MainActivity activity = openHome(0);
        AdapterView<ListAdapter> grid = activity.findViewById(R.id.mgv_home_new_car);
        Backend.waitUntil(() -> grid.getAdapter().getCount() == 4);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("汉", ((TextView) cell.findViewById(R.id.tv_new_car_grid_name)).getText().toString());

        // Index 1 is the second grid cell; its intent carries both the article id and the cell's
        // row map.
        grid.performItemClick(cell, 1, 1);
        Intent intent = started(activity, NewsDetailActivity.class);
        assertEquals("5012", intent.getStringExtra("aid"));
        assertEquals("汉", ((HashMap<?, ?>) intent.getSerializableExtra("hashMap")).get("title"));
    }

    @Test
    public void theNextStartShowsTheCachedHomeWithoutTheStandIn() throws Exception {
        MainActivity first = openHome(0);
        Backend.waitUntil(() -> ((ListView) first.findViewById(R.id.lv_home_today_major)).getAdapter().getCount() == 6);
        // The port is saved so the restarted server listens where the stopped one did.
        int port = Backend.server.port();
        Backend.server.stop();
        try {
            // A second activity in the same test reads the ACache entries the first one wrote,
            // while the refresh it starts cannot reach the server.
            MainActivity next = openHome(0);
            PullDownScrollView scroll = next.findViewById(R.id.pdsv_home_pull_down_scroll);
            Backend.waitUntil(() -> !scroll.isRefreshOver());      // 有缓存也刷新一次；替身停了，刷新失败
            assertEquals("试驾朗逸1.5L：城市通勤够用，油耗表现出色",
                    rows(next.findViewById(R.id.lv_home_today_major), R.id.tv_news_list_title).get(0));
            assertEquals("深圳鹏达上汽大众4S店", rows(next.findViewById(R.id.lv_home_dealer), R.id.tv_dealer_list_name).get(0));
            // The grid keeps the four cached new cars instead of being emptied by the failed
            // refresh.
            assertEquals(4, ((AdapterView<?>) next.findViewById(R.id.mgv_home_new_car)).getAdapter().getCount());
        } finally {
            Backend.server = ApiServer.start(port);
        }
    }

    @Test
    public void aPageIsRequestedOnceWhileItsReplyIsPending() throws Exception {
        MainActivity activity = openHome(0);
        // Each triple is the menu item, its list and the row count after page 2; for example 13
        // for the new car column is 10 from page 1 plus 3.
        int[][] pages = {{R.id.tv_home_menu_new_car, R.id.pdlv_new_car_list, 13}, {R.id.tv_home_menu_use_car, R.id.pdlv_use_car_list, 11},
                {R.id.tv_home_menu_video, R.id.pdlv_video_list, 20}, {R.id.tv_home_menu_quote, R.id.pdlv_quote_list, 20},
                {R.id.tv_home_menu_information, R.id.pdlv_information_list, 13}};
        for (int[] page : pages) {
            activity.findViewById(page[0]).performClick();
            PullDownListView list = activity.findViewById(page[1]);
            assertFalse(pageOf(list).findViewById(R.id.ll_unusual).isEnabled());   // 第一页加载中，点了也不再发一次
            Backend.waitUntil(() -> dataRows(list) == 10);
            scrollTo(list, list.getCount() - 1);
            // mOnScrollListener is the listener AbsListView keeps; reading it by reflection lets
            // the idle state be sent without a real fling.
            AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
            listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);   // 第一次的回复还没到
            // Waiting for at least the expected count and then checking it exactly catches a page
            // 2 added twice, which would turn 13 into 16.
            Backend.waitUntil(() -> dataRows(list) >= page[2]);
            Thread.sleep(300);                                  // 让可能的第二个回复也到
            Backend.waitUntil(() -> true);
            assertEquals(page[2], dataRows(list));
        }
    }

    @Test
    public void offlineWithNothingCachedTheRetryPanelLoadsOnceTheNetworkIsBack() throws Exception {
        MainActivity activity = openHome(0);
        int[][] pages = {{R.id.tv_home_menu_information, R.id.pdlv_information_list}, {R.id.tv_home_menu_new_car, R.id.pdlv_new_car_list},
                {R.id.tv_home_menu_use_car, R.id.pdlv_use_car_list}, {R.id.tv_home_menu_video, R.id.pdlv_video_list},
                {R.id.tv_home_menu_quote, R.id.pdlv_quote_list}};
        for (int[] page : pages) {
            // The network is cut before each tab opens so that the tab's first load fails with
            // nothing cached.
            Backend.network(false);
            activity.findViewById(page[0]).performClick();
            PullDownListView list = activity.findViewById(page[1]);
            View panel = pageOf(list).findViewById(R.id.ll_unusual);
            // The panel must carry the NotNetwork text, not the server error text.
            assertEquals(GlobalVariable.NotNetwork, Backend.text(panel, R.id.tv_unusual_text));
            assertTrue(panel.isShown() && panel.isEnabled());
            Backend.network(true);
            // Tapping the panel is the only retry here; the loop then waits for a full first page.
            panel.performClick();
            Backend.waitUntil(() -> dataRows(list) == 10);
        }

        // 报价：断网时换筛选条件，同样可点着重试
        PullDownListView quotes = activity.findViewById(R.id.pdlv_quote_list);
        View panel = pageOf(quotes).findViewById(R.id.ll_unusual);
        Backend.network(false);
        // tapFilter does not wait for a reply, since with the network off none comes and the panel
        // must appear instead.
        tapFilter(quotes, R.id.rv_quote_filtrate_brand, "大众");
        assertTrue(panel.isShown() && panel.isEnabled());
        Backend.network(true);
        panel.performClick();
        Backend.waitUntil(() -> !panel.isShown());

        // 一个没有车系的条件：旧的行不能留着，显示“没有数据”
        tapFilter(quotes, R.id.rv_quote_filtrate_price, "80万以上");
        Backend.waitUntil(() -> Backend.text(panel, R.id.tv_unusual_text).equals("没有数据"));
        // Zero data rows means the quotes from the previous filter were removed, not left behind
        // the message.
        assertEquals(0, dataRows(quotes));
    }

    @Test
    public void informationListsPagesRefreshesAndOpensAnArticle() throws Exception {
        // 13 rows after page 2 means page 2 of this column holds 3 articles; the strings are row
        // 1, row 11 and the aid of row 1.
        articlePage(R.id.tv_home_menu_information, R.id.pdlv_information_list, 13,
                "朗逸5月销量破4万辆，继续领跑紧凑级轿车", "奔驰C级长轴距版新增曜夜套件", "5005");
    }

    @Test
    public void guidanceListsPagesRefreshesAndOpensAnArticle() throws Exception {
        articlePage(R.id.tv_home_menu_guidance, R.id.pdlv_guidance_list, 12,
                "10万级家用轿车怎么选？朗逸、宝来、卡罗拉对比", "MPV选购指南：威然适合哪些家庭", "5003");
    }

    @Test
    public void evaluatingListsPagesRefreshesAndOpensAnArticle() throws Exception {
        articlePage(R.id.tv_home_menu_evaluating, R.id.pdlv_evaluating_list, 12,
                "试驾朗逸1.5L：城市通勤够用，油耗表现出色", "星越L冬季测试：低温下启动与暖风表现", "5002");
    }

    @Test
    public void newCarListsPagesRefreshesAndOpensAnArticle() throws Exception {
        articlePage(R.id.tv_home_menu_new_car, R.id.pdlv_new_car_list, 13,
                "2024款速腾正式上市，售价12.49万元起", "途观L 2023款上市，售价21.58万元起", "5004");
    }

    @Test
    public void useCarListsPagesRefreshesAndOpensAnArticle() throws Exception {
        articlePage(R.id.tv_home_menu_use_car, R.id.pdlv_use_car_list, 11,
                "夏季用车：空调异味怎么处理", "DSG变速箱日常使用小技巧", "5001");
    }

    @Test
    public void videoListsPagesRefreshesAndOpensAVideo() throws Exception {
        MainActivity activity = openHome(R.id.tv_home_menu_video);
        PullDownListView list = activity.findViewById(R.id.pdlv_video_list);
        // The video column fills both pages with 10 rows each, so 20 rows after paging.
        pageAndRefresh(list, R.id.tv_video_list_title, 20, "朗逸保养全过程实拍");
        assertEquals("朗逸1.5L自动满逸版静态讲解", rows(list, R.id.tv_video_list_title).get(0));
        assertEquals("12.6万播放", rows(list, R.id.tv_video_list_number).get(0));

        tap(list, 1);
        Intent intent = started(activity, NewsDetailActivity.class);
        assertEquals("8001", intent.getStringExtra("aid"));
        // The default of false makes the check pass only when isVideo is present and true.
        assertTrue(intent.getBooleanExtra("isVideo", false));
    }

    @Test
    public void activityListsRefreshesAndOpensTheEventPage() throws Exception {
        MainActivity activity = openHome(R.id.tv_home_menu_activity);
        PullDownListView list = activity.findViewById(R.id.pdlv_activity_list);
        // The activity column shows 5 rows and is not paged here.
        Backend.waitUntil(() -> dataRows(list) == 5);
        assertEquals("夏季免费空调检测", rows(list, R.id.tv_activity_list_name).get(0));
        ACache cache = ACache.get(activity, GlobalVariable.ActivityList);
        cache.clear();                                   // 只有重新载入成功才会再写回缓存
        // pull takes any View; here it drags the list itself rather than the home scroll view.
        pull(list);
        Backend.waitUntil(() -> !list.isRefreshOver());
        assertNotNull(cache.getAsObject("activityHashMaps"));
        assertEquals(5, dataRows(list));

        tap(list, 2);
        Intent intent = started(activity, WebViewActivity.class);
        assertEquals("比亚迪汉冠军版品鉴会", intent.getStringExtra("title"));
        assertEquals(Backend.server.base() + "/h5/activity/2", intent.getStringExtra("url"));
    }

    @Test
    public void dealerSortTabsReloadInTheirOrderAndOpenTheDealer() throws Exception {
        MainActivity activity = openHome(R.id.tv_home_menu_dealer);
        PullDownListView list = activity.findViewById(R.id.pdlv_dealer_list);
        pageAndRefresh(list, R.id.tv_dealer_list_name, 20, "苏州吴越上汽大众4S店");
        assertEquals("广州骏行上汽大众4S店", rows(list, R.id.tv_dealer_list_name).get(1));

        // Each sort tab reloads page 1 in its own order; the wait checks both a full page and a
        // row that only that order puts there.
        activity.findViewById(R.id.tv_dealer_rank_recommend).performClick();
        Backend.waitUntil(() -> dataRows(list) == 10 && rows(list, R.id.tv_dealer_list_name).get(1).equals("北京京诚上汽大众4S店"));
        activity.findViewById(R.id.tv_dealer_rank_popularity).performClick();
        Backend.waitUntil(() -> dataRows(list) == 10 && rows(list, R.id.tv_dealer_list_name).get(0).equals("深圳比亚迪王朝网鹏城店"));

        tap(list, 1);
        assertEquals("317", ((HashMap<?, ?>) started(activity, DealerDetailActivity.class).getSerializableExtra("hashMap")).get("mid"));
    }

    @Test
    public void quoteFiltersByBrandPriceAndLevelAndOpensTheSeries() throws Exception {
        MainActivity activity = openHome(R.id.tv_home_menu_quote);
        PullDownListView list = activity.findViewById(R.id.pdlv_quote_list);
        pageAndRefresh(list, R.id.tv_quote_list_name, 20, "高尔夫");

        choose(list, R.id.rv_quote_filtrate_brand, "大众");
        choose(list, R.id.rv_quote_filtrate_price, "10万-15万");
        // Brand plus price narrows the quotes to 5 series; the level filter then leaves four
        // compact ones in the listed order.
        assertEquals(5, dataRows(list));
        choose(list, R.id.rv_quote_filtrate_level, "紧凑型车");
        assertEquals(Arrays.asList("朗逸", "速腾", "宝来", "高尔夫"), rows(list, R.id.tv_quote_list_name));

        // tap uses raw adapter positions that count header views, unlike rows, which skips them.
        tap(list, 2);
        assertEquals("107", ((HashMap<?, ?>) started(activity, CarSeriesDetailActivity.class).getSerializableExtra("hashMap")).get("ccid"));
    }

    @Test
    public void withTheStandInStoppedAPageShowsTheErrorAndItsRetryPanelReloads() throws Exception {
        Backend.start();
        // Backend is started first so there is a port to save; the server is then stopped so the
        // first information load hits an unreachable server.
        int port = Backend.server.port();
        Backend.server.stop();
        MainActivity activity;
        PullDownListView list;
        try {
            activity = openHome(R.id.tv_home_menu_information);
            list = activity.findViewById(R.id.pdlv_information_list);
            TextView text = pageOf(list).findViewById(R.id.tv_unusual_text);
            // An unreachable server gives the NetworkError text, distinct from the NotNetwork text
            // used when the network is switched off.
            Backend.waitUntil(() -> text.getText().toString().equals(GlobalVariable.NetworkError));
            assertTrue(text.isShown());
        } finally {
            // Restarting inside finally keeps the server up for later tests even if the wait above
            // fails.
            Backend.server = ApiServer.start(port);
        }
        // The retry runs only after the server is back, so it must load page 1 and hide the panel.
        pageOf(list).findViewById(R.id.ll_unusual).performClick();
        Backend.waitUntil(() -> dataRows(list) == 10);
        assertFalse(pageOf(list).findViewById(R.id.ll_unusual).isShown());
    }

    @Test
    public void offlineWithNoCacheEachRetryPanelCanBeTappedToLoadOnceTheNetworkIsBack() throws Exception {
        // Cutting the network before the activity is built makes the focus list's load fail too,
        // along with each tab clicked next.
        Backend.network(false);
        MainActivity activity = openHome(0);
        for (int menuId : new int[]{R.id.tv_home_menu_guidance, R.id.tv_home_menu_evaluating, R.id.tv_home_menu_dealer})
            activity.findViewById(menuId).performClick();
        Backend.network(true);
        ListView focus = activity.findViewById(R.id.lv_home_today_major);
        View[] lists = {focus, activity.findViewById(R.id.pdlv_guidance_list),
                activity.findViewById(R.id.pdlv_evaluating_list), activity.findViewById(R.id.pdlv_dealer_list)};
        for (View list : lists) {
            View panel = pageOf(list).findViewById(R.id.ll_unusual);
            assertEquals(GlobalVariable.NotNetwork, ((TextView) panel.findViewById(R.id.tv_unusual_text)).getText().toString());
            assertTrue(panel.isEnabled());                   // 停用的面板点不到
            panel.performClick();
            // The focus list on the all page holds 6 rows, the paged lists 10.
            Backend.waitUntil(() -> dataRows((ListView) list) == (list == focus ? 6 : 10));
        }
    }

    @Test
    public void dealerPagesLoadOnceAndATabShowsOnlyItsOwnOrder() throws Exception {
        MainActivity activity = openHome(R.id.tv_home_menu_dealer);
        PullDownListView list = activity.findViewById(R.id.pdlv_dealer_list);
        Backend.waitUntil(() -> dataRows(list) == 10);
        scrollTo(list, list.getCount() - 1);
        stopScroll(list);
        stopScroll(list);                                    // 第 2 页回复之前停了两次
        // settle waits one more second after reaching 20, so a second page-2 reply, if sent, would
        // land before the exact count is checked.
        settle(() -> dataRows(list) >= 20);
        assertEquals(20, dataRows(list));

        activity.findViewById(R.id.tv_dealer_rank_recommend).performClick();
        activity.findViewById(R.id.tv_dealer_rank_popularity).performClick();   // 推荐排序的回复还没到
        // Only the popularity order's page may remain: 10 rows, one footer, and its own first
        // dealer at the top.
        settle(() -> dataRows(list) >= 10 && !pageOf(list).findViewById(R.id.ll_unusual).isShown());
        assertEquals(10, dataRows(list));
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("深圳比亚迪王朝网鹏城店", rows(list, R.id.tv_dealer_list_name).get(0));

        Backend.network(false);
        activity.findViewById(R.id.tv_dealer_rank_recommend).performClick();   // 断网时换排序，网回来后滑到底
        Backend.network(true);
        // After the switch made offline, the scroll to the bottom must end with exactly the
        // recommend order's first 10 rows.
        scrollTo(list, list.getCount() - 1);
        stopScroll(list);
        settle(() -> dataRows(list) >= 10 && rows(list, R.id.tv_dealer_list_name).get(1).equals("北京京诚上汽大众4S店"));
        assertEquals(10, dataRows(list));
    }

    @Test
    public void aRefreshWithMoreBannersRebuildsTheBannerAndClosingTheHomeStopsItsTimer() throws Exception {
        MainActivity first = openHome(0);
        Backend.waitUntil(() -> ((ViewPager) first.findViewById(R.id.vp_home_all_banner)).getAdapter().getCount() == 7);
        ACache cache = ACache.get(first, GlobalVariable.HomeAll);
        // Cutting the cached banners to the first two makes the next start show 2 banners before
        // the refresh brings 5, so the banner is rebuilt.
        cache.put("banners", new ArrayList<>(((ArrayList<?>) cache.getAsObject("banners")).subList(0, 2)));
        // Timer threads alive before the second home opens; the difference taken later isolates
        // the one that home starts.
        java.util.Set<Thread> timers = timerThreads();

        MainActivity activity = openHome(0);                 // 上次只缓存了两张轮播，刷新带来五张
        ViewPager banner = activity.findViewById(R.id.vp_home_all_banner);
        Backend.waitUntil(() -> banner.getAdapter().getCount() == 7);
        assertEquals(5, ((android.view.ViewGroup) activity.findViewById(R.id.ll_home_all_banner_dot)).getChildCount());
        banner.setCurrentItem(6);                            // 滑过第五张，回到第一张
        // Index 6 is the extra page after the fifth banner, so the pager must move to index 1, the
        // first real banner.
        assertEquals(1, banner.getCurrentItem());

        java.util.Set<Thread> mine = timerThreads();
        mine.removeAll(timers);
        // Exactly one new Timer thread may be alive after the rebuild.
        assertEquals(1, mine.size());
        activity.finish();
        // finish must end that thread; the wait keeps polling while it stays alive.
        Backend.waitUntil(() -> !mine.iterator().next().isAlive());
    }

    /** 一栏正好 10 篇时，翻出的第 2 页是空的：导购、评测、新车、用车都结束翻页，尾部显示“全部加载完毕” */
    @Test
    public void anEmptySecondPageEndsPaging() throws Exception {
        Backend.start();
        // articles is the server's private map of article JSON, read by reflection so entries can
        // be removed; all is a copy for putting them back.
        java.util.Map<String, com.alibaba.fastjson.JSONObject> articles = ReflectionHelpers.getField(Backend.server, "articles");
        java.util.Map<String, com.alibaba.fastjson.JSONObject> all = new java.util.LinkedHashMap<>(articles);
        // Each triple is the menu item, its list, and an index into GlobalVariable.HomeListId that
        // gives the column's caid.
        int[][] pages = {{R.id.tv_home_menu_guidance, R.id.pdlv_guidance_list, 3}, {R.id.tv_home_menu_evaluating, R.id.pdlv_evaluating_list, 4},
                {R.id.tv_home_menu_new_car, R.id.pdlv_new_car_list, 5}, {R.id.tv_home_menu_use_car, R.id.pdlv_use_car_list, 6}};
        try {
            for (int[] page : pages) {
                int kept = 0;       // 替身里这一栏只留 10 篇
                for (java.util.Iterator<com.alibaba.fastjson.JSONObject> it = articles.values().iterator(); it.hasNext(); )
                    if (it.next().getString("caid").equals(GlobalVariable.HomeListId[page[2]]) && ++kept > 10)
                        it.remove();
                // Each pass opens a new home, so the column loads from the trimmed map; trims from
                // earlier passes stay until finally.
                PullDownListView list = openHome(page[0]).findViewById(page[1]);
                Backend.waitUntil(() -> dataRows(list) == 10);
                scrollTo(list, list.getCount() - 1);
                stopScroll(list);
                // The footer is the last adapter row; its text changes once the empty page 2
                // arrives.
                View footer = Backend.row(list, list.getCount() - 1);
                Backend.waitUntil(() -> "全部加载完毕".equals(((TextView) footer.findViewById(R.id.footview_text)).getText().toString()));
            }
        } finally {
            // Putting the full map back lets the other tests, which share this server, see every
            // article.
            articles.clear();
            articles.putAll(all);
        }
    }

    // ---------------------------------------------------------------- 小工具

    /** 资讯、导购、评测、新车、用车：分页、刷新，点第一行打开那篇文章 */
    private void articlePage(int menuId, int listId, int total, String first, String page2First, String firstAid)
            throws Exception {
        MainActivity activity = openHome(menuId);
        PullDownListView list = activity.findViewById(listId);
        pageAndRefresh(list, R.id.tv_news_list_title, total, page2First);
        assertEquals(first, rows(list, R.id.tv_news_list_title).get(0));

        tap(list, 1);
        Intent intent = started(activity, NewsDetailActivity.class);
        assertEquals(firstAid, intent.getStringExtra("aid"));
        assertFalse(intent.getBooleanExtra("isVideo", true));
    }

    /** 等第 1 页（10 行），滑到底翻出第 2 页（共 rowsAfterPage2 行，第 11 行是 page2First），回到顶部下拉刷新回到 10 行 */
    private static void pageAndRefresh(PullDownListView list, int titleId, int rowsAfterPage2, String page2First)
            throws Exception {
        Backend.waitUntil(() -> dataRows(list) == 10);
        scrollTo(list, list.getCount() - 1);
        // The idle scroll state sent at the bottom is what asks for page 2.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.waitUntil(() -> dataRows(list) == rowsAfterPage2);
        // Index 10 is row 11, the first row of page 2.
        assertEquals(page2First, rows(list, titleId).get(10));

        scrollTo(list, 0);
        pull(list);
        assertTrue(list.isRefreshOver());
        Backend.waitUntil(() -> !list.isRefreshOver());
        // After the refresh only page 1 remains: 10 rows, page 2 dropped.
        assertEquals(10, dataRows(list));
    }

    /** 启动 App（停在首页），再点首页菜单的一项（0 = 不点） */
    private static MainActivity openHome(int menuId) throws Exception {
        // Each call starts Backend and builds a fresh activity; ACache entries written by an
        // earlier activity in the same test are still read.
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (menuId != 0)
            activity.findViewById(menuId).performClick();
        return activity;
    }

    /** 报价筛选：点筛选项，在弹出的列表里点标题为 title 的一行，不等回复 */
    private static void tapFilter(ListView quotes, int filterId, String title) throws Exception {
        pageOf(quotes).findViewById(filterId).performClick();
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_quote_filtrate_list);
        // The options can be picked only once the filter reply has added rows beyond the first.
        Backend.waitUntil(() -> options.getAdapter().getCount() > 1);
        for (int i = 0; i < options.getAdapter().getCount(); i++)
            if (title.equals(((HashMap<?, ?>) options.getAdapter().getItem(i)).get("title"))) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                return;
            }
        // Reached only when no option carries that title.
        throw new AssertionError("no filter row " + title);
    }

    /** 列表的数据行数（不算下拉头部和加载尾部） */
    private static int dataRows(ListView list) {
        // For example an adapter count of 12 with one header and one footer gives 10 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 每个数据行上 textId 显示的文字 */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Starts after the headers and stops before the footers, so index 0 of the result is the
        // first data row.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + dataRows(list); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        return texts;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void scrollTo(ListView list, int position) {
        // setSelection takes effect on a layout pass; the explicit measure and layout at the
        // list's current bounds apply it now, since Robolectric draws no frames.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** 手指按下、向下拖过头部高度、松开 */
    private static void pull(View list) {
        // Three elastic header heights plus 50 px, so the drag goes past the header; for example a
        // height of 60 gives 230 px.
        int distance = new PullDownElasticImp(list.getContext()).getElasticHeight() * 3 + 50;
        // All events share the down time t and are 10 ms apart, with the release 20 ms after the
        // last move.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    /** 报价筛选：点筛选项，在弹出的列表里点标题为 title 的一行，等列表按新条件载入 */
    private static void choose(ListView quotes, int filterId, String title) throws Exception {
        View page = pageOf(quotes);
        page.findViewById(filterId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(R.id.lv_quote_filtrate_list);
        Backend.waitUntil(() -> options.getAdapter().getCount() > 1);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (title.equals(((HashMap<?, ?>) options.getAdapter().getItem(i)).get("title"))) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                // The wait is for the retry panel to hide, which marks the list as loaded for the
                // new filter.
                Backend.waitUntil(() -> !page.findViewById(R.id.ll_unusual).isShown());
                return;
            }
        }
        throw new AssertionError("no filter row " + title);
    }

    /** 列表所在的首页栏目页（ViewPager 的直接子 View） */
    private static View pageOf(View view) {
        // Climbs parents until one is the ViewPager; the view passed in must lie inside a pager
        // page, or the climb leaves the view tree and throws.
        while (!(view.getParent() instanceof ViewPager))
            view = (View) view.getParent();
        return view;
    }

    private static void stopScroll(ListView list) {
        // Sends the idle scroll state straight to the list's listener, the event these tests use
        // to load the next page at the bottom.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** 等条件成立，再多等 1 秒，让还在路上的回复也到达 */
    private static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        Backend.waitUntil(done);
        // The deadline is fixed before polling, so waitUntil keeps polling for one second.
        long end = System.currentTimeMillis() + 1000;
        Backend.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static java.util.Set<Thread> timerThreads() {
        java.util.Set<Thread> timers = new java.util.HashSet<>();
        // java.util.Timer names its threads Timer-N; only live ones are kept, so a timer that has
        // ended drops out.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive())
                timers.add(t);
        return timers;
    }
}
