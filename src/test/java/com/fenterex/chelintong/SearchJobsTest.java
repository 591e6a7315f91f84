/*
 * Robolectric tests of keyword search and car-guide search: the search page turns an entered
 * keyword into a launch of its result page and records history, the result page loads pages from
 * the local backend and opens detail pages on tap, and the car-guide search keeps its own history.
 * The private helpers type a keyword and press Enter, read history rows and visible row texts, and
 * simulate stopping at the end of a list. Row counts and texts asserted here are those the backend
 * returns for each keyword.
 */
package com.fenterex.chelintong;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenterex.chelintong.choose.ChooseResultActivity;
import com.fenterex.chelintong.choose.ChooseSearchActivity;
import com.fenterex.chelintong.detail.CarSeriesDetailActivity;
import com.fenterex.chelintong.detail.DealerDetailActivity;
import com.fenterex.chelintong.detail.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenterex.chelintong.Backend.row;

/** 关键字搜索、搜索结果、搜索历史；车指南的搜索 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** 首页搜索图标 → 输入“比”回车：进历史；结果混排文章、视频，滚到底第 2 页是经销商 */
    @Test
    public void aKeywordShowsMixedResultsAndPageTwoOnScroll() throws Exception {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_home_search).performClick();
        // The search page is built from the intent the home search icon started, so the test
        // follows the real navigation.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The keyword has surrounding spaces, and the history must show it trimmed.
        Intent intent = search(search, " 比 ");
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(asList("比"), history(search));

        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        ListView list = (ListView) result.findViewById(R.id.lv_search_result_list);
        Backend.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(11, list.getAdapter().getCount());     // 6 篇文章 + 4 个视频 + 底部“上拉加载更多”
        assertEquals("10万级家用轿车怎么选？朗逸、宝来、卡罗拉对比", texts(row(list, 0)).get(0));
        // Row 6 is the first row after the six articles, i.e. the first video.
        assertEquals(asList("比亚迪汉DM-i高速油耗实测", "22.7万播放"), texts(row(list, 6)));

        scrollToEnd(result, list);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 13);
        // Row 10, right after the ten page-one results, is the first dealer; the footer moves to
        // row 12 and reports that everything is loaded.
        assertEquals(asList("4S店", "深圳比亚迪王朝网鹏城店", "售全国", "深圳市坪山区比亚迪路3009号"), texts(row(list, 10)));
        assertEquals("上海比亚迪王朝网浦江店", texts(row(list, 11)).get(1));
        assertEquals(asList("全部加载完毕"), texts(row(list, 12)));
    }

    /** 点文章、视频进新闻详情（extra "aid" 是该行的 aid），点经销商进经销商详情，点底部无反应 */
    @Test
    public void tappingAResultOpensItsArticleVideoOrDealer() throws Exception {
        Backend.start();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("keyword", "宝马")).setup().get();     // 4 篇文章、1 个视频、1 家经销商
        ListView list = (ListView) result.findViewById(R.id.lv_search_result_list);
        Backend.waitUntil(() -> list.getAdapter().getCount() > 0);

        // performItemClick takes a null view; rows 0 to 3 are articles, 4 the video, 5 the dealer
        // and 6 the footer.
        list.performItemClick(null, 0, 0);
        Intent article = shadowOf(result).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("5017", article.getStringExtra("aid"));
        // The defaults passed to getBooleanExtra are the opposite of the expected values, so a
        // missing extra fails the check.
        assertFalse(article.getBooleanExtra("isVideo", true));
        list.performItemClick(null, 4, 4);
        Intent video = shadowOf(result).getNextStartedActivity();
        assertEquals("8007", video.getStringExtra("aid"));
        assertTrue(video.getBooleanExtra("isVideo", false));
        list.performItemClick(null, 5, 5);
        Intent dealer = shadowOf(result).getNextStartedActivity();
        assertEquals(DealerDetailActivity.class.getName(), dealer.getComponent().getClassName());
        assertEquals("319", ((HashMap<?, ?>) dealer.getSerializableExtra("hashMap")).get("mid"));
        list.performItemClick(null, 6, 6);
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    /** 历史：新词在最前、重复的不再加；重开还在；点一行再搜；清空后隐藏，重开也没有 */
    @Test
    public void historyIsKeptAcrossRestartsUntilCleared() throws Exception {
        // Needs no backend: result pages are only launched, never built, and history must survive
        // between SearchActivity instances.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());
        search(search, "宝马");
        search(search, "朗逸");
        // Trace: after 宝马 the list is [宝马], after 朗逸 it is [朗逸, 宝马], and the second 宝马 leaves it
        // unchanged.
        search(search, "宝马");

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals(asList("朗逸", "宝马"), history(again));
        ((ListView) again.findViewById(R.id.lv_search_history_list)).performItemClick(null, 1, 1);
        // Row 1 is 宝马, so the launched result page must receive that keyword.
        assertEquals("宝马", shadowOf(again).getNextStartedActivity().getStringExtra("keyword"));

        again.findViewById(R.id.tv_search_empty).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.ll_search_history).getVisibility());
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.GONE, third.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals(0, history(third).size());
    }

    /** 车指南搜索图标 → “大众”：匹配的车系（car/offer4），历史与首页搜索分开；点车系进车系详情 */
    @Test
    public void carGuideSearchListsMatchingSeriesWithItsOwnHistory() throws Exception {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_choose_car).performClick();
        // The search icon is on the car-guide page, so the test waits for that tab to show before
        // clicking it.
        Backend.waitUntil(() -> main.findViewById(R.id.iv_choose_search).isShown());
        main.findViewById(R.id.iv_choose_search).performClick();
        ChooseSearchActivity search = Robolectric.buildActivity(ChooseSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent intent = search(search, "大众");
        assertEquals(ChooseResultActivity.class.getName(), intent.getComponent().getClassName());

        ChooseResultActivity result = Robolectric.buildActivity(ChooseResultActivity.class, intent).setup().get();
        ListView list = (ListView) result.findViewById(R.id.lv_choose_result_list);
        Backend.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(11, list.getAdapter().getCount());     // 大众的 11 个车系第 1 页 10 个 + 底部
        assertEquals("大众-朗逸", texts(row(list, 0)).get(0));
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(CarSeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page gets the series id inside a serialized HashMap under ccid.
        assertEquals("101", ((HashMap<?, ?>) detail.getSerializableExtra("hashMap")).get("ccid"));

        // Fresh instances of both search pages show the keyword only in the car-guide history and
        // nothing in the home one.
        assertEquals(asList("大众"), history(Robolectric.buildActivity(ChooseSearchActivity.class).setup().get()));
        assertEquals(0, history(Robolectric.buildActivity(SearchActivity.class).setup().get()).size());
    }

    /** 空关键字不搜索；搜不到的关键字显示空状态 */
    @Test
    public void anEmptyKeywordStartsNothingAndNoMatchShowsTheEmptyState() throws Exception {
        Backend.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A keyword of only spaces launches nothing and adds no history row, so the history block
        // stays hidden.
        assertNull(search(search, "   "));
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());

        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                search(search, "火星")).setup().get();
        // Waiting on the empty-state image lets the no-result reply arrive before its container
        // and the empty list are checked.
        Backend.waitUntil(() -> result.findViewById(R.id.iv_unusual_image).isShown());
        assertTrue(result.findViewById(R.id.ll_unusual).isShown());
        assertEquals(0, ((ListView) result.findViewById(R.id.lv_search_result_list)).getAdapter().getCount());
    }

    /** 在输入框里输入关键字并按回车，返回启动的界面（没有启动则为 null） */
    private static Intent search(Activity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_search_keyword)).setText(keyword);
        // Only a key-down Enter is dispatched; getNextStartedActivity then removes and returns the
        // launch, or null if there was none.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> history(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_search_history_list);
        List<String> names = new ArrayList<>();
        // The first visible text of each history row is taken as its keyword.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(texts(row(list, i)).get(0));
        return names;
    }

    /** 一行里可见的文字（GONE/INVISIBLE 的部分不算） */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Checks each view's own visibility instead of isShown, because rows built by row() have
        // no parent and isShown would report them hidden.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** 滑到列表底部并停下 */
    private static void scrollToEnd(AbsListView.OnScrollListener screen, ListView list) {
        // The screen is passed as the list's OnScrollListener; idling lays out the selection
        // before the idle scroll state is reported directly.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** 第 2 页还没回来时又在底部停了一次：第 2 页只加一次 */
    @Test
    public void stoppingAtTheBottomTwiceBeforePageTwoArrivesAddsItOnce() throws Exception {
        Backend.start();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("keyword", "比")).setup().get();
        ListView list = (ListView) result.findViewById(R.id.lv_search_result_list);
        // Waits for exactly page one, ten results plus the footer, before stopping at the end.
        Backend.waitUntil(() -> list.getAdapter().getCount() == 11);
        scrollToEnd(result, list);
        // A second idle report while page two's request is still outstanding.
        result.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.waitUntil(() -> list.getAdapter().getCount() >= 13);
        Thread.sleep(500);      // 若发了第二个请求，给它的回复时间
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, list.getAdapter().getCount());     // 10 + 2 家经销商 + 底部
    }
}
