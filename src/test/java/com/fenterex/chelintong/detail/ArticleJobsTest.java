/*
 * Robolectric tests for the article and video detail screen, the plain web-view screen, the share
 * entry screen and the dealer detail screen, run against the Backend server. The open helper
 * starts the server, builds NewsDetailActivity from a list-style row, waits for the page URL, then
 * reports full progress and advances the main looper so the default overlay is gone. Tests then
 * read list rows through rowTexts, click views and check the started intents, popups, toasts and
 * ACache lists the screens write. Replies arrive off the main thread, so the tests poll with
 * Backend.waitUntil or idle the main looper before asserting.
 */
package com.fenterex.chelintong.detail;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenterex.chelintong.Backend;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.user.login.UserRegisterActivity;
import com.fenterex.chelintong.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /** 从列表点进详情：行里的 aid、subject、thumb 放进 hashMap；网页加载到 100% 后一秒收起缺省页 */
    private static NewsDetailActivity open(String aid, String subject, boolean isVideo) throws Exception {
        // The server must run before the row is built, because the thumb address is taken from
        // Backend.server.base().
        Backend.start();
        HashMap<String, Object> row = new HashMap<>();
        row.put("aid", aid);
        row.put("subject", subject);
        // This thumb address is what the share test waits on: activity.bp becomes non-null once
        // the image has been fetched from the server.
        row.put("thumb", Backend.server.base() + "/img/car1.png");
        // The aid travels twice, as its own extra and inside the serializable "hashMap" row,
        // mirroring how a list screen opens the detail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("isVideo", isVideo).putExtra("aid", aid).putExtra("hashMap", row);
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.wv_news_detail_content);
        // Polls until the WebView has been given an address. Only then is the progress callback
        // fed, so the 100% report follows the activity's own load.
        Backend.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // The one-second idle runs the delayed hide of the default overlay. Test one checks
        // ll_unusual is no longer shown after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Each row is inflated fresh with getView(i, null, list), so no recycled view can carry
     * another row's text. For a ListView with one footer and an adapter count of 11, ten texts are
     * returned. A GridView has no footers, so all of its items are read.
     */
    private static List<String> rowTexts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;   // 不含“加载更多”
        for (int i = 0; i < list.getAdapter().getCount() - footers; i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }

    /** 经由登录/注册界面登录（验证码从后台替身的“短信”里取），返回会员昵称 */
    private static String logIn(Intent loginIntent, String phone) throws Exception {
        // Logs in through the register screen. It types the phone number, asks for a code and
        // waits for the code-sent toast. It then fills in the code the server issued for that
        // phone, submits, and waits for the screen to finish. The member name comes from the
        // result intent's "name" extra.
        UserRegisterActivity login = Robolectric.buildActivity(UserRegisterActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_user_register_phone)).setText(phone);
        login.findViewById(R.id.btn_user_register_code).performClick();
        Backend.waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_user_register_code)).setText(Backend.server.codeFor(phone));
        login.findViewById(R.id.btn_user_register_submit).performClick();
        Backend.waitUntil(login::isFinishing);
        return shadowOf(login).getResultIntent().getStringExtra("name");
    }

    private static PopupWindow latestPopup() {
        // Returns the most recent popup the application has shown, or null when none has been
        // shown. The logged-out comment test relies on the null.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void anArticleShowsItsPageRelatedModelsAndCommentsPageByPage() throws Exception {
        NewsDetailActivity activity = open("5005", "朗逸5月销量破4万辆，继续领跑紧凑级轿车", false);
        // An article (isVideo false) must load the server's /h5/article/ page for its aid.
        assertEquals(Backend.server.base() + "/h5/article/5005",
                shadowOf((WebView) activity.findViewById(R.id.wv_news_detail_content)).getLastLoadedUrl());
        assertFalse(activity.findViewById(R.id.ll_unusual).isShown());
        ListView models = activity.findViewById(R.id.lv_news_detail_correlation);
        assertEquals(Arrays.asList("朗逸"), rowTexts(models, R.id.tv_quote_list_name));
        // 列表在 ScrollView 里：行到了之后要重新量高，行才看得见
        shadowOf(Looper.getMainLooper()).idle();
        View row = models.getAdapter().getView(0, null, models);
        // The row is measured with the list's width as an upper bound and an UNSPECIFIED height (a
        // spec of 0), giving its natural height. The list must be at least that tall for the row
        // to be visible.
        row.measure(View.MeasureSpec.makeMeasureSpec(models.getWidth(), View.MeasureSpec.AT_MOST), 0);
        assertTrue(row.getMeasuredHeight() > 0 && models.getHeight() >= row.getMeasuredHeight());
        ListView comments = activity.findViewById(R.id.lv_news_detail_comment);
        // The counter shows the total of 13 comments while only the first page of 10 rows is
        // listed. The second page brings the remaining 3.
        assertEquals("13评", ((TextView) activity.findViewById(R.id.tv_news_detail_comment_number)).getText().toString());
        List<String> names = rowTexts(comments, R.id.tv_friend_comment_name);
        assertEquals(Arrays.asList(10, "东莞阿伟"), Arrays.asList(names.size(), names.get(0)));

        // 滑到底部松手：加载第 2 页（最后 3 条）
        View scroll = activity.findViewById(R.id.sv_news_detail_scroll);
        scroll.scrollTo(0, 100000);   // ScrollView 会夹到最底
        // An ACTION_UP built by MotionEvent.obtain(downTime, eventTime, action, x, y, metaState)
        // at the clamped bottom is the release that asks for the next comment page.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Backend.waitUntil(() -> rowTexts(comments, R.id.tv_friend_comment_name).size() == 13);
        assertEquals("深圳小李", rowTexts(comments, R.id.tv_friend_comment_name).get(12));

        // Clicking the first related model must open the series detail with that model's row,
        // whose ccid is "101".
        models.performItemClick(null, 0, 0);
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarSeriesDetailActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("101", ((HashMap<?, ?>) series.getSerializableExtra("hashMap")).get("ccid"));
        // Opening the article has already put it at the head of the "news" history list in the
        // history cache.
        ArrayList<?> history = (ArrayList<?>) ACache.get(activity, GlobalVariable.HistoryCache).getAsObject("news");
        assertEquals("5005", ((HashMap<?, ?>) history.get(0)).get("aid"));
    }

    /** 点过赞的评论行 View 被另一条评论复用：显示那条评论的赞数、没有已赞图标，还能点赞 */
    @Test
    public void aPraisedCommentRowReusedForAnotherCommentCanBePraised() throws Exception {
        NewsDetailActivity activity = open("5005", "朗逸5月销量破4万辆，继续领跑紧凑级轿车", false);
        ListView comments = activity.findViewById(R.id.lv_news_detail_comment);
        Backend.waitUntil(() -> comments.getAdapter().getCount() >= 2);
        // The count of row 1 is read before anything is praised, so it is the value the reused
        // view must show.
        String count = rowTexts(comments, R.id.tv_friend_comment_praise).get(1);
        View row = comments.getAdapter().getView(0, null, comments);
        row.findViewById(R.id.tv_friend_comment_praise).performClick();

        // Row 0's view, which was just praised, is passed back as convertView for row 1, as a
        // ListView does when it recycles. If the praised state stuck to the view, the count or the
        // left drawable (index 0) would be wrong. The click must then raise the count by one, for
        // example "4" to "5".
        TextView praise = comments.getAdapter().getView(1, row, comments).findViewById(R.id.tv_friend_comment_praise);
        assertEquals(count, praise.getText().toString());
        assertNull(praise.getCompoundDrawables()[0]);
        praise.performClick();
        assertEquals(String.valueOf(Integer.parseInt(count) + 1), praise.getText().toString());
    }

    @Test
    public void aVideoShowsItsPageAndRelatedVideosWithoutComments() throws Exception {
        // With isVideo true the page address switches to /h5/video/ and related videos replace the
        // comment area.
        NewsDetailActivity activity = open("8001", "朗逸1.5L自动满逸版静态讲解", true);
        assertEquals(Backend.server.base() + "/h5/video/8001",
                shadowOf((WebView) activity.findViewById(R.id.wv_news_detail_content)).getLastLoadedUrl());
        ListView videos = activity.findViewById(R.id.lv_news_detail_video);
        assertEquals(Arrays.asList("3分钟看懂朗逸和速腾的区别", "朗逸280TSI城市道路试驾", "紧凑级轿车横评：朗逸、卡罗拉、思域",
                "朗逸后排空间实测，一米八乘客体验", "朗逸车主访谈：为什么选择它", "朗逸保养全过程实拍"),
                rowTexts(videos, R.id.tv_video_list_title));
        assertTrue(videos.isShown());
        assertFalse(activity.findViewById(R.id.ll_bottom_comment).isShown());

        // Position 1 is the second related video, whose aid is "8003". It must open another detail
        // screen in video mode.
        videos.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isVideo", false));
        assertEquals("8003", next.getStringExtra("aid"));
        // Videos are kept in their own "video" history list, separate from "news".
        ArrayList<?> history = (ArrayList<?>) ACache.get(activity, GlobalVariable.HistoryCache).getAsObject("video");
        assertEquals("8001", ((HashMap<?, ?>) history.get(0)).get("aid"));
    }

    @Test
    public void loggedOutTheCommentBoxSendsToLogIn() throws Exception {
        NewsDetailActivity activity = open("5003", "10万级家用轿车怎么选？朗逸、宝来、卡罗拉对比", false);
        // Without a logged-in member the comment box must start the login screen and show no
        // comment popup.
        activity.findViewById(R.id.tv_news_detail_publish_comment).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertNull(latestPopup());
    }

    @Test
    public void loggedInAnEmptyCommentIsRefusedAndAPostedOneShowsAtTheTop() throws Exception {
        // The server is started before logIn, because the login screen needs it to send the code.
        Backend.start();
        String name = logIn(new Intent(), "13800138001");
        NewsDetailActivity activity = open("5003", "10万级家用轿车怎么选？朗逸、宝来、卡罗拉对比", false);
        ListView comments = activity.findViewById(R.id.lv_news_detail_comment);
        TextView number = activity.findViewById(R.id.tv_news_detail_comment_number);
        String shown = number.getText().toString();     // 之前的运行可能已在这篇下评论过
        // Drops the one-character suffix to get the count: "13评" gives 13.
        int count = Integer.parseInt(shown.substring(0, shown.length() - 1));
        activity.findViewById(R.id.tv_news_detail_publish_comment).performClick();
        PopupWindow popup = latestPopup();
        // Submitting with an empty box must keep the popup open and leave the counter unchanged.
        popup.getContentView().findViewById(R.id.tv_publish_comment_submit).performClick();
        assertTrue(popup.isShowing());
        assertEquals(count + "评", number.getText().toString());

        ((EditText) popup.getContentView().findViewById(R.id.et_publish_comment_edit)).setText("  朗逸和宝来都试驾过了  ");
        popup.getContentView().findViewById(R.id.tv_publish_comment_submit).performClick();
        Backend.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popup.isShowing());
        assertEquals((count + 1) + "评", number.getText().toString());
        // The second expected element is read from the list itself, so this compares only the top
        // row, requires at least two rows, and lets the older comments be anything.
        assertEquals(Arrays.asList("朗逸和宝来都试驾过了", rowTexts(comments, R.id.tv_friend_comment_content).get(1)),
                rowTexts(comments, R.id.tv_friend_comment_content).subList(0, 2));
        // The newest row's author must be the nickname returned by logIn.
        assertEquals(name, rowTexts(comments, R.id.tv_friend_comment_name).get(0));
    }

    @Test
    public void collectAddsTheArticleToFavouritesAndRemovesItAgain() throws Exception {
        NewsDetailActivity activity = open("5001", "夏季用车：空调异味怎么处理", false);
        ACache collect = ACache.get(activity, GlobalVariable.CollectCache);
        // Collecting shows the focused icon and stores the article row, aid "5001", first in the
        // "news" list of the collect cache.
        activity.findViewById(R.id.iv_title_collect_normal).performClick();
        assertTrue(activity.findViewById(R.id.iv_title_collect_focused).isShown());
        assertEquals("5001", ((HashMap<?, ?>) ((ArrayList<?>) collect.getAsObject("news")).get(0)).get("aid"));

        activity.findViewById(R.id.iv_title_collect_focused).performClick();
        assertTrue(activity.findViewById(R.id.iv_title_collect_normal).isShown());
        // Un-collecting leaves an empty list in the cache rather than removing the key, so
        // getAsObject still returns a list.
        assertTrue(((ArrayList<?>) collect.getAsObject("news")).isEmpty());
    }

    @Test
    public void theShareSheetShowsFourTargetsAndWeChatGetsTheArticle() throws Exception {
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // A real IWXAPI built with a null context. The recording wrapper below forwards every call
        // to it.
        IWXAPI wechat = WXAPIFactory.createWXAPI(null, GlobalVariable.wxAppId, true);
        // The shared GlobalVariable.iwxapi is saved here and put back in finally, so later tests
        // see the original object even if an assertion fails.
        IWXAPI before = GlobalVariable.iwxapi;
        GlobalVariable.iwxapi = new IWXAPI() {   // 记下交给微信替身的消息
            public boolean registerApp(String appId) { return wechat.registerApp(appId); }
            // Every request is cast to SendMessageToWX.Req and kept before being forwarded, so the
            // assertions after the try block can inspect what the screen sent.
            public boolean sendReq(BaseReq req) { sent.add((SendMessageToWX.Req) req); return wechat.sendReq(req); }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler h) { return wechat.handleIntent(intent, h); }
        };
        try {
            NewsDetailActivity activity = open("5002", "试驾朗逸1.5L：城市通勤够用，油耗表现出色", false);
            activity.findViewById(R.id.iv_title_share).performClick();
            Backend.waitUntil(() -> activity.bp != null);   // 文章缩略图已取到
            PopupWindow popup = latestPopup();
            assertTrue(popup.isShowing());
            AdapterView<?> grid = popup.getContentView().findViewById(R.id.gv_share_grid);
            assertEquals(Arrays.asList("微信", "朋友圈", "QQ好友", "QQ空间"), rowTexts(grid, R.id.tv_share_grid_name));

            // Positions 0 and 1 are the first two targets. The loop below expects them to produce
            // the session and timeline scenes, in that order.
            grid.performItemClick(null, 0, 0);
            grid.performItemClick(null, 1, 1);
        } finally {
            GlobalVariable.iwxapi = before;
        }
        assertEquals(2, sent.size());
        String h5 = Backend.server.base() + "/h5/article/5002";
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, sent.get(i).scene);
            assertEquals("试驾朗逸1.5L：城市通勤够用，油耗表现出色", sent.get(i).message.title);
            assertEquals(h5, ((WXWebpageObject) sent.get(i).message.mediaObject).webpageUrl);
            byte[] thumb = sent.get(i).message.thumbData;
            // The thumbnail bytes must decode to an image 120 pixels wide.
            assertEquals(120, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        }
    }

    @Test
    public void qqTargetsShowTheScreensOwnToastAndCancelClosesTheSheet() throws Exception {
        NewsDetailActivity activity = open("5002", "试驾朗逸1.5L：城市通勤够用，油耗表现出色", false);
        activity.findViewById(R.id.iv_title_share).performClick();
        PopupWindow popup = latestPopup();
        AdapterView<?> grid = popup.getContentView().findViewById(R.id.gv_share_grid);
        for (int position : new int[]{2, 3}) {
            // Toasts and logs are reset on each pass, so the latest toast and the first log entry
            // belong to this click and not the previous one.
            ShadowToast.reset();
            ShadowLog.clear();
            grid.performItemClick(null, position, position);
            // Idling the main looper runs whatever the click posted before the toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("失败", ShadowToast.getTextOfLatestToast());
            // The first log entry under the checked tag must contain the article title, showing
            // the share payload was built from this article.
            assertTrue(ShadowLog.getLogsForTag("Tencent").get(0).msg.contains("试驾朗逸1.5L：城市通勤够用，油耗表现出色"));
        }
        popup.getContentView().findViewById(R.id.btn_share_cancel).performClick();
        // The one-second idle gives the sheet time to be dismissed before the showing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());
    }

    @Test
    public void theWeChatEntryToastsTheResultItIsStartedWith() {
        // Each pair is an error code and the toast text expected for it. A fresh entry activity is
        // built for each code, and it must finish straight after the toast.
        String[][] results = {{"0", "成功"}, {"-2", "用户取消"}, {"-4", "拒绝"}, {"-1", "异常"}};
        for (String[] result : results) {
            Intent intent = new Intent().putExtra("_wxapi_baseresp_errcode", Integer.parseInt(result[0]));
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
            assertEquals(result[1], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theWebViewScreenOpensTheAddressUnderTheTitleAndBackCloses() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/h5/activity/1").putExtra("title", "夏日试驾节");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/h5/activity/1",
                shadowOf((WebView) activity.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        // shownTexts gathers the texts under tv_title, and the passed title must be among them.
        assertTrue(Backend.shownTexts(activity.findViewById(R.id.tv_title)).contains("夏日试驾节"));
        activity.findViewById(R.id.iv_title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** 重试后网页又没到 50%：10 秒后再次显示错误并可再点重试 */
    @Test
    public void theWebViewScreenCanBeRetriedAgainWhenARetryTimesOutToo() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/h5/activity/1").putExtra("title", "夏日试驾节");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        View overlay = activity.findViewById(R.id.ll_unusual);
        // Two passes check that a retry that also times out shows the error again. On each pass,
        // ten idle seconds with no progress reported bring up the enabled overlay with the
        // network-error text. checkedPerformClick fails unless the overlay is clickable, and the
        // click disables it until the next timeout.
        for (int attempt = 0; attempt < 2; attempt++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(overlay.isEnabled());
            assertEquals(GlobalVariable.NetworkError, Backend.text(overlay, R.id.tv_unusual_text));
            shadowOf(overlay).checkedPerformClick();
            assertFalse(overlay.isEnabled());
        }
    }

    /** 收藏缓存里的条目与传入的 hashMap 只有 id 相同：取消收藏也要把它移除，再收藏只留一条 */
    @Test
    public void unCollectingRemovesTheCachedEntryWithTheSameIdThoughItsOtherFieldsDiffer() throws Exception {
        Backend.start();
        ACache collect = ACache.get(RuntimeEnvironment.getApplication(), GlobalVariable.CollectCache);
        // The two maps share only mid "301". The cached one carries an extra address field.
        HashMap<String, Object> cachedDealer = new HashMap<>(), dealer = new HashMap<>();
        cachedDealer.put("mid", "301");
        cachedDealer.put("company", "深圳鹏达上汽大众4S店");
        cachedDealer.put("address", "深圳市南山区沙河西路3012号");   // 从经销商列表收藏时带着更多字段
        dealer.put("mid", "301");
        dealer.put("company", "深圳鹏达上汽大众4S店");
        collect.put("dealer", new ArrayList<>(Arrays.asList(cachedDealer)));
        // Backend.open builds the dealer page with the passed row, so the page starts out
        // collected by id.
        DealerDetailActivity page = Backend.open(DealerDetailActivity.class, new Intent().putExtra("hashMap", dealer));
        page.findViewById(R.id.iv_title_collect_focused).performClick();
        // Un-collecting must match by id, so the cached entry goes even though its fields differ
        // from the page's row.
        assertTrue(((ArrayList<?>) collect.getAsObject("dealer")).isEmpty());
        page.findViewById(R.id.iv_title_collect_normal).performClick();
        // Collecting again must leave exactly one entry for the dealer, not a duplicate.
        assertEquals(1, ((ArrayList<?>) collect.getAsObject("dealer")).size());

        HashMap<String, Object> cachedNews = new HashMap<>();
        cachedNews.put("aid", "5001");
        cachedNews.put("subject", "夏季用车：空调异味怎么处理");
        // The cached news entry differs from the row open() passes by this extra field. The aid
        // still decides the match.
        cachedNews.put("createdate", "1715962917");
        collect.put("news", new ArrayList<>(Arrays.asList(cachedNews)));
        NewsDetailActivity news = open("5001", "夏季用车：空调异味怎么处理", false);
        news.findViewById(R.id.iv_title_collect_focused).performClick();
        assertTrue(((ArrayList<?>) collect.getAsObject("news")).isEmpty());
    }

    /** 没网时打开经销商页：缺省页可点，网络恢复后点一下就加载 */
    @Test
    public void aDealerOpenedOfflineLoadsOnATapOnceTheNetworkIsBack() throws Exception {
        Backend.start();
        // The network is off before the activity is built, so its first load fails and the overlay
        // shows the no-network text.
        Backend.network(false);
        HashMap<String, Object> dealer = new HashMap<>();
        dealer.put("mid", "301");
        dealer.put("company", "深圳鹏达上汽大众4S店");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealerDetailActivity.class).putExtra("hashMap", dealer);
        DealerDetailActivity page = Robolectric.buildActivity(DealerDetailActivity.class, intent).setup().get();
        View overlay = page.findViewById(R.id.ll_unusual);
        assertEquals(GlobalVariable.NotNetwork, Backend.text(overlay, R.id.tv_unusual_text));
        Backend.network(true);
        // checkedPerformClick also asserts the overlay is clickable while offline. The tap must
        // then load the page and hide the overlay.
        shadowOf(overlay).checkedPerformClick();
        Backend.waitUntil(() -> overlay.getVisibility() == View.GONE);
        assertEquals("上汽大众", Backend.text(page.getWindow().getDecorView(), R.id.tv_dealer_detail_brand));
    }

    /** 第 2 页评论还没回来时又在底部松手：只取一次，评论不重复 */
    @Test
    public void twoReleasesAtTheBottomBeforeTheReplyFetchTheNextCommentsOnce() throws Exception {
        NewsDetailActivity activity = open("5005", "朗逸5月销量破4万辆，继续领跑紧凑级轿车", false);
        ListView comments = activity.findViewById(R.id.lv_news_detail_comment);
        View scroll = activity.findViewById(R.id.sv_news_detail_scroll);
        scroll.scrollTo(0, 100000);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A second release arrives before the page-2 reply. The count must still be 13 afterwards,
        // not 16.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Backend.waitUntil(() -> rowTexts(comments, R.id.tv_friend_comment_name).size() >= 13);
        Thread.sleep(500);   // 给可能的第二个回复时间
        // Runs any reply that arrived during the sleep, so a second page-2 reply would show in the
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, rowTexts(comments, R.id.tv_friend_comment_name).size());
    }
}
