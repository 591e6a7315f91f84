/*
 * Drives the app's My tab end to end under Robolectric against the Backend server each test
 * starts, covering log-in, account edits, favourites, history and settings. The system never
 * launches pages here. Instead, next reads the intent the current page started, checks its target
 * and builds that page from it, and returnTo waits for a child to finish and hands its result back
 * to the parent by hand. Server replies arrive asynchronously, so steps poll Backend.waitUntil on
 * a toast or a view state before going on. The fields main and account hold the My-tab page and
 * the account page between helper calls, so logIn or openAccount has to run before the helpers
 * that read them.
 */
package com.fenterex.chelintong.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenterex.chelintong.Backend;
import com.fenterex.chelintong.MainActivity;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.CacheSize;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.detail.DealerDetailActivity;
import com.fenterex.chelintong.detail.NewsDetailActivity;
import com.fenterex.chelintong.user.account.AccountUpdateActivity;
import com.fenterex.chelintong.user.account.MyAccountActivity;
import com.fenterex.chelintong.user.account.UpdatePhoneActivity;
import com.fenterex.chelintong.user.login.UserRegisterActivity;
import com.fenterex.chelintong.user.settings.AboutActivity;
import com.fenterex.chelintong.user.settings.SelectCityActivity;
import com.fenterex.chelintong.user.settings.SettingsActivity;
import com.fenterex.chelintong.user.settings.SettingsPushActivity;
import com.garrario.pickerview.adapter.NumericWheelAdapter;
import com.garrario.pickerview.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的 Tab：登录、个人账户、收藏与浏览历史、设置，都对着后台替身走界面 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set directly by tests or by logIn. openSettings, closeAccount and reopenAccount dereference
     * it, so they throw a null pointer exception if no step set it.
     */
    private MainActivity main;
    /**
     * The account page that tapRow and row work on. openAccount and reopenAccount replace it with
     * a freshly built instance.
     */
    private MyAccountActivity account;

    @Test
    public void logInRefusesBadInputAndAWrongCodeThenTheHeaderShowsTheMemberAlsoAfterARestart() throws Exception {
        main = openMyTab();
        main.findViewById(R.id.ll_my_user_message).performClick();
        UserRegisterActivity login = next(main, UserRegisterActivity.class);
        // Each pair is a phone entry and the toast that both the code button and the submit button
        // must show for it.
        String[][] refused = {{"", "请输入手机号"}, {"12345678901", "请输入正确的手机号码"}};
        for (String[] r : refused) {
            type(login, R.id.et_user_register_phone, r[0]);
            for (int button : new int[]{R.id.btn_user_register_code, R.id.btn_user_register_submit}) {
                login.findViewById(button).performClick();
                assertEquals(r[1], ShadowToast.getTextOfLatestToast());
            }
        }
        type(login, R.id.et_user_register_phone, "13514000001");
        // A valid number with an empty code field is refused before any code is checked.
        login.findViewById(R.id.btn_user_register_submit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        askCode(login, R.id.btn_user_register_code);
        String code = Backend.server.codeFor("13514000001");
        // Picks a code that cannot match: 111111 if the real code happens to be 000000, otherwise
        // 000000.
        type(login, R.id.et_user_register_code, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_user_register_submit).performClick();
        Backend.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the log-in page open.
        assertFalse(login.isFinishing());
        type(login, R.id.et_user_register_code, code);
        login.findViewById(R.id.btn_user_register_submit).performClick();
        returnTo(main, login);
        // The expected nickname ends in the last four digits of the phone number, as with 0005 and
        // 0007 further down.
        assertEquals("车友0001 13514000001", header(main));
        // A freshly built MainActivity must show the same header, so the log-in outlives the first
        // instance.
        assertEquals("车友0001 13514000001", header(openMyTab()));
    }

    @Test
    public void aNewNicknameShowsInTheListAndTheHeader() throws Exception {
        openAccount("13514000002");
        // Row 0 is the nickname row.
        AccountUpdateActivity edit = tapRow(0, AccountUpdateActivity.class);
        edit.findViewById(R.id.btn_account_update_submit).performClick();
        // Submitting with an empty field is refused.
        assertEquals("请填写新的用户名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_account_update_edit, " 小林 ");
        edit.findViewById(R.id.btn_account_update_submit).performClick();
        returnTo(account, edit);
        // The surrounding spaces typed above are expected to be trimmed.
        assertEquals("小林", row(0));
        closeAccount();
        assertEquals("小林 13514000002", header(main));
        assertEquals("小林 13514000002", header(openMyTab()));
    }

    @Test
    public void aChosenCityShowsInTheListAndIsKept() throws Exception {
        openAccount("13514000003");
        // Row 1 is the city row.
        SelectCityActivity city = tapRow(1, SelectCityActivity.class);
        ListView provinces = (ListView) city.findViewById(R.id.lv_select_car_list);
        // Provinces come from the server, so the test waits for the adapter to fill.
        Backend.waitUntil(() -> provinces.getAdapter().getCount() > 0);
        // The city list is nested inside each province row. Building row 0 through the adapter
        // reaches it without a layout pass.
        ListView cities = (ListView) provinces.getAdapter().getView(0, null, provinces).findViewById(R.id.lv_select_car_item_list);
        cities.performItemClick(null, 0, 0);   // 广东 → 深圳
        returnTo(account, city);
        // The account row changes only after an asynchronous save, so the test polls instead of
        // asserting at once.
        Backend.waitUntil(() -> "广东深圳".equals(row(1)));
        // A new account page must also show the city, which shows the value was stored and not
        // only held in memory.
        reopenAccount();
        assertEquals("广东深圳", row(1));
    }

    @Test
    public void aBirthdayPickedOnTheWheelsShowsInTheListAndIsKept() throws Exception {
        openAccount("13514000004");
        AccountUpdateActivity edit = tapRow(2, AccountUpdateActivity.class);
        edit.findViewById(R.id.btn_account_update_submit).performClick();
        assertEquals("请选择您的生日", ShadowToast.getTextOfLatestToast());
        WheelView year = (WheelView) edit.findViewById(R.id.picker_year);
        // The year wheel is positioned by value through the adapter's index lookup. Month and day
        // below are set by zero-based index, so 4 and 16 become 05 and 17.
        year.setCurrentItem(((NumericWheelAdapter) year.getAdapter()).indexOf(1990));
        ((WheelView) edit.findViewById(R.id.picker_month)).setCurrentItem(4);
        ((WheelView) edit.findViewById(R.id.picker_day)).setCurrentItem(16);
        edit.findViewById(R.id.pickerview_submit).performClick();
        // Runs main-looper tasks due within one second, so any work the picker posts with a delay
        // has run before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1990-05-17", ((TextView) edit.findViewById(R.id.tv_account_update_birthday)).getText().toString());
        edit.findViewById(R.id.btn_account_update_submit).performClick();
        returnTo(account, edit);
        assertEquals("1990-05-17", row(2));
        reopenAccount();
        assertEquals("1990-05-17", row(2));
    }

    @Test
    public void aNewPhoneNeedsTheOldNumbersCodeThenTheNewOnesAndShowsEverywhere() throws Exception {
        openAccount("13514000005");
        AccountUpdateActivity verify = tapRow(3, AccountUpdateActivity.class);   // 打开即给旧号发码
        // The toast confirms the old number got its code before codeFor reads it from the server.
        Backend.waitUntil(() -> "请查收验证码".equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.et_account_update_code, Backend.server.codeFor("13514000005"));
        verify.findViewById(R.id.btn_account_update_submit).performClick();
        // peekNextStartedActivity leaves the intent in place, so next can still take it once the
        // server accepts the old number's code.
        Backend.waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        UpdatePhoneActivity update = next(verify, UpdatePhoneActivity.class);
        type(update, R.id.et_user_register_phone, "13914000005");
        askCode(update, R.id.btn_user_register_code);
        type(update, R.id.et_user_register_code, Backend.server.codeFor("13914000005"));
        update.findViewById(R.id.btn_user_register_submit).performClick();
        // Pages close innermost first: the phone page returns to the verify page, which then
        // returns to the account page.
        returnTo(verify, update);
        returnTo(account, verify);
        // The middle four digits are masked in the account row.
        assertEquals("139****0005", row(3));
        closeAccount();
        // The nickname keeps its original digits while the header shows the new number.
        assertEquals("车友0005 13914000005", header(main));
        assertEquals("车友0005 13914000005", header(openMyTab()));
    }

    @Test
    public void favouritesShowPerTabOpenOnTapLoseASwipedRowForGoodAndClearAll() throws Exception {
        // Needed here because fetch runs before any helper that starts the backend.
        Backend.start();
        List<HashMap<String, Object>> news = fetch("info/caid", "caid=2");
        // Collected in reverse order, so the list is expected to show news 0 first, with the
        // newest favourite on top.
        collect(NewsDetailActivity.class, news.get(1), false);
        collect(NewsDetailActivity.class, news.get(0), false);
        List<HashMap<String, Object>> videos = fetch("video/caid", ""), dealers = fetch("dealers/caid", "");
        // Videos open in the news detail page and are told apart by the isVideo extra.
        collect(NewsDetailActivity.class, videos.get(0), true);
        collect(DealerDetailActivity.class, dealers.get(0), false);
        MyCollectActivity page = openMyRow(0, "我的收藏", MyCollectActivity.class);
        ListView list = (ListView) page.findViewById(R.id.smlv_my_collect_list);
        assertEquals(titles(news.subList(0, 2), "subject"), rows(list, R.id.tv_news_list_title));
        // Position 1 is news 1, and its aid must arrive in the opened intent.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(news.get(1).get("aid"), opened.getStringExtra("aid"));
        // All three tabs reuse one ListView, so the same reference is read after each switch.
        page.findViewById(R.id.tv_my_collect_video).performClick();
        assertEquals(titles(videos.subList(0, 1), "subject"), rows(list, R.id.tv_video_list_title));
        page.findViewById(R.id.tv_my_collect_dealer).performClick();
        assertEquals(titles(dealers.subList(0, 1), "company"), rows(list, R.id.tv_dealer_list_name));

        page.findViewById(R.id.tv_my_collect_article).performClick();
        // Deletes news 0, leaving only news 1.
        swipeDelete(list, 0);
        assertEquals(titles(news.subList(1, 2), "subject"), rows(list, R.id.tv_news_list_title));
        // A new page instance shows the deletion was stored.
        page = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        assertEquals(titles(news.subList(1, 2), "subject"), rows(page.findViewById(R.id.smlv_my_collect_list), R.id.tv_news_list_title));
        clearAll(page, "暂无收藏记录");
        // Clear-all also empties the dealer tab, not only the tab on screen.
        assertTrue(shows(openTab(MyCollectActivity.class, R.id.tv_my_collect_dealer), "暂无收藏记录"));
    }

    @Test
    public void historyListsVisitedDealersNewestFirstOpensOnTapAndLosesSwipedAndClearedRows() throws Exception {
        Backend.start();
        List<HashMap<String, Object>> dealers = fetch("dealers/caid", "");
        visit(dealers.get(1));
        // Visited in reverse order, so the dealer tab lists dealer 0 first.
        visit(dealers.get(0));
        assertTrue(shows(Robolectric.buildActivity(MyHistoryActivity.class).setup().get(), "暂无浏览历史"));   // 没看过文章
        MyHistoryActivity page = openMyRow(1, "浏览历史", MyHistoryActivity.class);
        page.findViewById(R.id.tv_my_history_dealer).performClick();
        ListView list = (ListView) page.findViewById(R.id.smlv_my_history_list);
        assertEquals(titles(dealers.subList(0, 2), "company"), rows(list, R.id.tv_dealer_list_name));
        list.performItemClick(null, 1, 1);
        // The dealer detail intent carries the whole row map, checked here by its mid.
        HashMap<?, ?> opened = (HashMap<?, ?>) shadowOf(page).getNextStartedActivity().getSerializableExtra("hashMap");
        assertEquals(dealers.get(1).get("mid"), opened.get("mid"));
        // Removes dealer 1, the older visit.
        swipeDelete(list, 1);
        assertEquals(titles(dealers.subList(0, 1), "company"), rows(list, R.id.tv_dealer_list_name));
        clearAll(page, "暂无浏览历史");
        assertTrue(shows(openTab(MyHistoryActivity.class, R.id.tv_my_history_dealer), "暂无浏览历史"));
    }

    @Test
    public void theThriftSwitchKeepsItsState() throws Exception {
        main = openMyTab();
        // Each value is the state a newly opened settings page must show, as left by the click in
        // the previous pass. The first pass checks that the default is off.
        for (boolean on : new boolean[]{false, true, false}) {
            ToggleButton toggle = thrift(openSettings());
            assertEquals(on, toggle.isChecked());
            toggle.performClick();
        }
    }

    @Test
    public void clearingTheCacheShowsItsSizeEmptiesTheCachesButKeepsTheUserAndTheSwitch() throws Exception {
        logIn("13514000007");
        visit(fetch("dealers/caid", "").get(0));   // 留下一条浏览历史
        SettingsActivity settings = openSettings();
        // Turned on before clearing so the last assertion can check that the switch survives the
        // clear.
        thrift(settings).performClick();
        // The displayed size must equal a fresh computation over the cache directory.
        assertEquals(new CacheSize().getCacheFileOrFilesSize(settings.getCacheDir()), cacheSize(settings));
        assertNotEquals("0.0Byte", cacheSize(settings));
        clearCache(settings);
        assertEquals(GlobalVariable.CacheDelete, ShadowToast.getTextOfLatestToast());
        assertEquals("0.0Byte", cacheSize(settings));
        // Browsing history is removed by the clear, while the log-in and the switch checked below
        // survive it.
        assertTrue(shows(openTab(MyHistoryActivity.class, R.id.tv_my_history_dealer), "暂无浏览历史"));
        assertEquals("车友0007 13514000007", header(openMyTab()));
        assertTrue(thrift(openSettings()).isChecked());
    }

    @Test
    public void pushSettingsAndAboutOpenFromTheirRows() throws Exception {
        main = openMyTab();
        SettingsActivity settings = openSettings();
        assertFalse(settings.findViewById(R.id.btn_settings_exit).isShown());   // 未登录不给退出
        ((ListView) settings.findViewById(R.id.lv_settings_list)).performItemClick(null, 2, 2);
        // Row 2 opens push settings and row 3 opens About. Each next call consumes one started
        // intent.
        SettingsPushActivity push = next(settings, SettingsPushActivity.class);
        assertTrue(shows(push, "接收新消息通知"));
        ((ListView) settings.findViewById(R.id.lv_settings_list)).performItemClick(null, 3, 3);
        AboutActivity about = next(settings, AboutActivity.class);
        assertTrue(shows(about, "关于车林通"));
    }

    @Test
    public void afterLoggingOutClearingTheCacheLeavesTheUserLoggedOut() throws Exception {
        logIn("13514000008");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btn_settings_exit).performClick();
        // Confirms the log-out dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(settings.findViewById(R.id.btn_settings_exit).isShown());
        // Clearing the cache after logging out must not bring the cached member back.
        clearCache(settings);
        settings.findViewById(R.id.iv_title_back).performClick();
        returnTo(main, settings);
        // The logged-out header shows the log-in prompt in both the name and the phone fields.
        assertEquals("立即登录 立即登录享受更多专属服务", header(main));
        assertEquals("立即登录 立即登录享受更多专属服务", header(openMyTab()));
    }

    @Test
    public void anEmptiedOrEmptyFavouritesTabShowsNoOldRows() throws Exception {
        Backend.start();
        List<HashMap<String, Object>> news = fetch("info/caid", "caid=2");
        collect(NewsDetailActivity.class, news.get(1), false);
        collect(NewsDetailActivity.class, news.get(0), false);
        collect(NewsDetailActivity.class, fetch("video/caid", "").get(0), true);
        MyCollectActivity page = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.smlv_my_collect_list);
        // The default tab holds only the two articles, because the video is kept in its own tab.
        assertEquals(2, list.getCount());
        page.findViewById(R.id.tv_my_collect_dealer).performClick();   // 没收藏经销商
        // An empty tab must show zero rows, not the previous tab's rows.
        assertEquals(0, list.getCount());
        page.findViewById(R.id.tv_my_collect_video).performClick();
        swipeDelete(list, 0);                                           // 删掉这个Tab的最后一条
        assertEquals(0, list.getCount());
        page.findViewById(R.id.tv_my_collect_article).performClick();
        // Switching back brings both articles back into the shared list.
        assertEquals(2, list.getCount());
        clearAll(page, "暂无收藏记录");
        assertEquals(0, list.getCount());
    }

    @Test
    public void anEmptiedOrEmptyHistoryTabShowsNoOldRows() throws Exception {
        Backend.start();
        List<HashMap<String, Object>> dealers = fetch("dealers/caid", "");
        visit(dealers.get(1));
        visit(dealers.get(0));
        MyHistoryActivity page = openTab(MyHistoryActivity.class, R.id.tv_my_history_dealer);
        ListView list = (ListView) page.findViewById(R.id.smlv_my_history_list);
        assertEquals(2, list.getCount());
        page.findViewById(R.id.tv_my_history_video).performClick();     // 没看过视频
        assertEquals(0, list.getCount());
        page.findViewById(R.id.tv_my_history_dealer).performClick();
        clearAll(page, "暂无浏览历史");
        assertEquals(0, list.getCount());
        // One new visit after clearing leaves a single row to swipe away.
        visit(dealers.get(0));
        page = openTab(MyHistoryActivity.class, R.id.tv_my_history_dealer);
        list = (ListView) page.findViewById(R.id.smlv_my_history_list);
        swipeDelete(list, 0);                                           // 删掉这个Tab的最后一条
        assertEquals(0, list.getCount());
    }

    @Test
    public void withoutACachedMemberTheNicknameRowOpensLogIn() throws Exception {
        Backend.start();
        account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Without a cached member the nickname row is blank.
        assertEquals("", row(0));
        tapRow(0, UserRegisterActivity.class);
    }

    @Test
    public void theNewPhoneSentIsTheOneInTheFieldAtSubmit() throws Exception {
        openAccount("13514000009");
        AccountUpdateActivity verify = tapRow(3, AccountUpdateActivity.class);
        Backend.waitUntil(() -> "请查收验证码".equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.et_account_update_code, Backend.server.codeFor("13514000009"));
        verify.findViewById(R.id.btn_account_update_submit).performClick();
        Backend.waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        UpdatePhoneActivity update = next(verify, UpdatePhoneActivity.class);
        type(update, R.id.et_user_register_phone, "13914000009");
        askCode(update, R.id.btn_user_register_code);
        type(update, R.id.et_user_register_phone, "13914000019");    // 改了号码，验证码是上一个号的
        type(update, R.id.et_user_register_code, Backend.server.codeFor("13914000009"));
        update.findViewById(R.id.btn_user_register_submit).performClick();
        // The code belongs to the earlier number, so the submit must be refused and the page must
        // stay open.
        Backend.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
    }

    // ---------------------------------------------------------------- 用户的几步操作

    private static MainActivity openMyTab() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_main_my).performClick();
        // Polls until the tab's list is on screen, so callers get a fully switched tab.
        Backend.waitUntil(() -> activity.findViewById(R.id.lv_my_list).isShown());
        return activity;
    }

    /** 点我的 Tab 列表的第 i 行（显示 title），打开 page */
    private static <T extends Activity> T openMyRow(int i, String title, Class<T> page) throws Exception {
        MainActivity activity = openMyTab();
        ListView list = (ListView) activity.findViewById(R.id.lv_my_list);
        // Checking the row title first means a change in row order fails here instead of opening
        // the wrong page.
        assertEquals(title, rows(list, R.id.tv_my_list_item_text).get(i));
        list.performItemClick(null, i, i);
        return next(activity, page);
    }

    /** 我的 Tab 头部：名字和手机号 */
    private static String header(Activity activity) {
        // Name and phone joined by one space, the format every header assertion uses.
        return ((TextView) activity.findViewById(R.id.tv_my_user_name)).getText() + " "
                + ((TextView) activity.findViewById(R.id.tv_my_user_phone)).getText();
    }

    /** 从“个人账户”（未登录时它进登录页）登录，main 停在我的 Tab */
    private void logIn(String phone) throws Exception {
        main = openMyTab();
        // In openAccount, after this log-in, the same entry opens the account page instead.
        main.findViewById(R.id.in_my_account).performClick();
        UserRegisterActivity login = next(main, UserRegisterActivity.class);
        type(login, R.id.et_user_register_phone, phone);
        askCode(login, R.id.btn_user_register_code);
        type(login, R.id.et_user_register_code, Backend.server.codeFor(phone));
        login.findViewById(R.id.btn_user_register_submit).performClick();
        returnTo(main, login);
    }

    private void openAccount(String phone) throws Exception {
        logIn(phone);
        main.findViewById(R.id.in_my_account).performClick();
        account = next(main, MyAccountActivity.class);
    }

    /**
     * The row index is also passed as the item id, so the click listener receives it in both
     * arguments.
     */
    private <T extends Activity> T tapRow(int row, Class<T> page) {
        ((ListView) account.findViewById(R.id.lv_my_account_list_above)).performItemClick(null, row, row);
        return next(account, page);
    }

    private String row(int i) {
        ListView list = (ListView) account.findViewById(R.id.lv_my_account_list_above);
        // Builds the row through the adapter with no recycled view, so it reflects the adapter's
        // current data even before a layout pass.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_account_list_content)).getText().toString();
    }

    private void closeAccount() throws Exception {
        account.findViewById(R.id.iv_title_back).performClick();
        returnTo(main, account);
    }

    private void reopenAccount() throws Exception {
        // A new account page instance has to reload its values, which tests that edits were
        // stored.
        closeAccount();
        main.findViewById(R.id.in_my_account).performClick();
        account = next(main, MyAccountActivity.class);
    }

    private SettingsActivity openSettings() {
        main.findViewById(R.id.iv_my_setting).performClick();
        return next(main, SettingsActivity.class);
    }

    private static View settingsRow(SettingsActivity settings, int i) {
        ListView list = (ListView) settings.findViewById(R.id.lv_settings_list);
        // populateItems creates the list's child views so getChildAt can return a row. Row 0 holds
        // the switch and row 1 the cache size.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    private static ToggleButton thrift(SettingsActivity settings) {
        return (ToggleButton) settingsRow(settings, 0).findViewById(R.id.tb_settings_item_check);
    }

    private static String cacheSize(SettingsActivity settings) {
        return ((TextView) settingsRow(settings, 1).findViewById(R.id.tv_settings_item_text)).getText().toString();
    }

    private static void visit(HashMap<String, Object> dealer) throws Exception {
        DealerDetailActivity detail = Robolectric.buildActivity(DealerDetailActivity.class,
                new Intent().putExtra("hashMap", dealer)).setup().get();
        // Polls until ll_unusual is hidden before the caller moves on.
        Backend.waitUntil(() -> !detail.findViewById(R.id.ll_unusual).isShown());
    }

    private static void clearCache(SettingsActivity settings) {
        ((ListView) settings.findViewById(R.id.lv_settings_list)).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
    }

    /** 打开详情页并点标题栏的收藏 */
    private static void collect(Class<? extends Activity> page, HashMap<String, Object> row, boolean video) {
        // Builds the intent the detail pages read: the row map, the video flag and the row's aid.
        Intent intent = new Intent().putExtra("hashMap", row).putExtra("isVideo", video).putExtra("aid", (String) row.get("aid"));
        Robolectric.buildActivity(page, intent).setup().get().findViewById(R.id.iv_title_collect_normal).performClick();
    }

    /** 把一行向左滑出菜单，再点“删除” */
    private static void swipeDelete(ListView list, int position) {
        // Lets pending layout run so the row has real bounds.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position);
        // Touches at the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = 0;
        // Down 5 px from the right edge, then moves to the middle and to 5 px from the left, ten
        // milliseconds apart, which makes a right-to-left swipe.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, list.getWidth() - 5}, {MotionEvent.ACTION_MOVE, list.getWidth() / 2f},
                {MotionEvent.ACTION_MOVE, 5}, {MotionEvent.ACTION_UP, 5}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, (int) e[0], e[1], y, 0));
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        // The delete button must actually be on screen, not just present in the row, which proves
        // the swipe opened the menu. get(0) throws if the row has no such text.
        assertTrue("menu shown", found.get(0).getGlobalVisibleRect(new android.graphics.Rect()));
        found.get(0).performClick();
    }

    private static void clearAll(Activity page, String emptyHint) {
        page.findViewById(R.id.tv_title_clear_empty).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(shows(page, emptyHint));
    }

    // ---------------------------------------------------------------- 小工具

    private static <T extends Activity> T next(Activity from, Class<T> page) {
        // Takes and removes the oldest started intent, or gets null if nothing was started, in
        // which case the next line throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
        // Building from the started intent gives the new page its extras. Its getIntent is also
        // the same intent that returnTo later uses to find the request.
        return Robolectric.buildActivity(page, started).setup().get();
    }

    /** 子页关闭后把它交回的结果送给打开它的页面 */
    private static void returnTo(Activity parent, Activity child) throws Exception {
        // Some pages finish only after a server reply, so this waits for the finish.
        Backend.waitUntil(child::isFinishing);
        // Robolectric matches the child's intent to the request code used when it was started. It
        // then calls the parent's onActivityResult with the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** 打开收藏/历史页并切到某个 Tab */
    private static <T extends Activity> T openTab(Class<T> page, int tab) {
        T activity = Robolectric.buildActivity(page).setup().get();
        // A fresh page, so its rows come from stored data.
        activity.findViewById(tab).performClick();
        return activity;
    }

    private static boolean shows(Activity activity, String text) {
        // Matches against every text Backend.shownTexts collects from the window's decor view.
        return Backend.shownTexts(activity.getWindow().getDecorView()).contains(text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void askCode(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // Waiting for the sent toast ensures the server has issued the code before codeFor reads
        // it.
        Backend.waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static List<String> rows(View list, int id) {
        ListView listView = (ListView) list;
        List<String> texts = new ArrayList<>();
        // Builds every adapter row, including ones that would be off screen. An empty adapter
        // yields an empty list.
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            texts.add(((TextView) listView.getAdapter().getView(i, null, listView).findViewById(id)).getText().toString());
        return texts;
    }

    private static List<String> titles(List<HashMap<String, Object>> rows, String key) {
        // Turns each row's value for the key into text, in row order.
        return rows.stream().map(row -> row.get(key).toString()).collect(Collectors.toList());
    }

    /** 像列表页一样向后台替身要第一页的行 */
    private static List<HashMap<String, Object>> fetch(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.server.base() + "/" + path).openConnection();
        // setDoOutput makes the connection a POST. An empty form sends an empty body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Reads the body one byte at a time until the end of the stream.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        // The body is a JSON array of row objects, and each object becomes a map.
        return JSON.parseObject(out.toString("UTF-8"), new TypeReference<ArrayList<HashMap<String, Object>>>() {});
    }
}
