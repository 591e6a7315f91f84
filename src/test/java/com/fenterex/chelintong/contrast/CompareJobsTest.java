/*
 * Exercises the comparison list, the picker for a new comparison, the configuration table, the
 * floor-price inquiry and the dealer page under Robolectric. cacheModels writes models built by
 * models into the ACache store named by GlobalVariable.CarSeriesContrast under "cHashMaps". cached
 * reads that key back, so tests can check what each page saved. Pickers are opened from the
 * Intents their caller started. Their results are handed back through receiveResult, or through
 * onActivityResult where Intents collide. tapGrouped and confirm stand in for taps on grouped
 * lists and on the confirm dialog.
 */
package com.fenterex.chelintong.contrast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenterex.chelintong.Backend;
import com.fenterex.chelintong.R;
import com.fenterex.chelintong.cardetail.InquiryFloorPriceActivity;
import com.fenterex.chelintong.custom.ACache;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.detail.CarSeriesDetailActivity;
import com.fenterex.chelintong.detail.DealerDetailActivity;
import com.fenterex.chelintong.user.settings.SelectCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

/** 对比、询底价、经销商页，对着后台替身走一遍 */
@RunWith(RobolectricTestRunner.class)
public class CompareJobsTest {

    /** 分组列表（SelectCarActivity / SelectCityActivity）里第 group 组的第 item 项被点 */
    static void tapGrouped(Activity picker, int group, int item) {
        // The outer row for the group holds its own ListView. The click goes to that inner list at
        // the item position.
        ListView inner = (ListView) row((ListView) picker.findViewById(R.id.lv_select_car_list), group)
                .findViewById(R.id.lv_select_car_item_list);
        inner.performItemClick(null, item, item);
    }

    /** 把车款（按 aid）放进对比缓存，像在车系详情点了“加入对比” */
    static ArrayList<HashMap<String, Object>> cacheModels(String... aids) {
        ArrayList<HashMap<String, Object>> list = models(aids);
        // The list is written before the page is built, so the page shows it at creation. The
        // first test's row "车款1002" shows this.
        ACache.get(RuntimeEnvironment.getApplication(), GlobalVariable.CarSeriesContrast).put("cHashMaps", list);
        return list;
    }

    /**
     * Each model has aid, a subject "车款" + aid (so "1002" shows as "车款1002"), a fixed price of
     * "10.39" and state 1.
     */
    static ArrayList<HashMap<String, Object>> models(String... aids) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (String aid : aids) {
            HashMap<String, Object> model = new HashMap<>();
            model.put("aid", aid);
            model.put("subject", "车款" + aid);
            model.put("prices", "10.39");
            model.put("state", 1);
            list.add(model);
        }
        return list;
    }

    static ArrayList<?> cached() {
        // Returns null when nothing is stored under the key. The clear-all test relies on this.
        return (ArrayList<?>) ACache.get(RuntimeEnvironment.getApplication(), GlobalVariable.CarSeriesContrast).getAsObject("cHashMaps");
    }

    static void confirm() {
        // Presses confirm on the most recently shown dialog, so it must follow the click that
        // opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
    }

    @Test
    public void editTheComparisonListDeleteOneThenClearAll() throws Exception {
        // Backend is not started here. The three rows come from the cache alone.
        cacheModels("1001", "1002", "1003");
        CarDetailContrastActivity page = Robolectric.buildActivity(CarDetailContrastActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.lv_car_detail_contrast_list);
        assertEquals("车款1002", text(row(list, 1), R.id.tv_car_series_contrast_name));

        // The title button switches the page into edit mode, and the add button then reads "清除".
        page.findViewById(R.id.tv_title_edit_finish).performClick();
        assertEquals("清除", text(page.findViewById(R.id.tv_title), R.id.tv_title_add_remove));
        // In edit mode a row click asks for confirmation, and confirming removes that row at once.
        list.performItemClick(null, 1, 1);
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        page.findViewById(R.id.tv_title_edit_finish).performClick();     // 完成：保存
        // The cache is only rewritten when "完成" is pressed, so it now holds 2 models.
        assertEquals(2, cached().size());

        page.findViewById(R.id.tv_title_edit_finish).performClick();
        // In edit mode the same title button clears everything after confirmation.
        page.findViewById(R.id.tv_title_add_remove).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("您还没有添加车型", text(page.getWindow().getDecorView(), R.id.tv_unusual_text));
        // Clearing removes the cache entry altogether, so cached() returns null rather than an
        // empty list.
        assertNull(cached());
    }

    @Test
    public void addAModelThroughBrandSeriesAndModelAtMostNine() throws Exception {
        Backend.start();
        CarDetailContrastActivity page = Robolectric.buildActivity(CarDetailContrastActivity.class).setup().get();
        page.findViewById(R.id.tv_title_add_remove).performClick();
        Intent toBrands = started(page, SelectCarActivity.class);
        // The request code is kept because the selected model has to come back under it at the
        // end.
        int requestCode = shadowOf(page).getNextStartedActivityForResult().requestCode;
        SelectCarActivity brands = open(SelectCarActivity.class, toBrands);
        tapGrouped(brands, 3, 0);                        // D 组：大众
        Intent toSeries = started(brands, SelectCarActivity.class);
        SelectCarActivity series = open(SelectCarActivity.class, toSeries);
        assertEquals("大众", text(series.findViewById(R.id.tv_title), R.id.tv_title_text));
        tapGrouped(series, 0, 0);                        // 上汽大众：朗逸
        Intent toModels = started(series, SelectCarActivity.class);
        SelectCarActivity models = open(SelectCarActivity.class, toModels);
        tapGrouped(models, 1, 1);                        // 1.4T：星空版
        // Picking a model finishes the last picker with the choice as its result.
        assertTrue(models.isFinishing());

        // 选中的车款沿着 车款 → 车系 → 品牌 → 对比列表 一路传回
        shadowOf(series).receiveResult(toModels, 0, shadowOf(models).getResultIntent());
        // The series picker passes its result up to the brand picker in the same way.
        shadowOf(brands).receiveResult(toSeries, 0, shadowOf(series).getResultIntent());
        // 三个选车页的 Intent 在 Robolectric 里彼此相等，receiveResult 会用错请求码，所以用对比列表自己发出的请求码交回
        page.onActivityResult(requestCode, 0, shadowOf(brands).getResultIntent());
        ListView list = (ListView) page.findViewById(R.id.lv_car_detail_contrast_list);
        // The row text comes from the chosen model's full name, and the cache now holds exactly
        // that 1 model.
        assertEquals("2023款 280TSI DSG星空版", text(row(list, 0), R.id.tv_car_series_contrast_name));
        assertEquals(1, cached().size());

        // Nine models fill the list, so a tenth cannot be added.
        cacheModels("1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008", "1009");
        // A new page is built so the nine cached models are read in.
        page = Robolectric.buildActivity(CarDetailContrastActivity.class).setup().get();
        page.findViewById(R.id.tv_title_add_remove).performClick();
        assertEquals(GlobalVariable.ContrastMaxNumber, ShadowToast.getTextOfLatestToast());
        // At the limit, only the ContrastMaxNumber toast appears, and no picker is started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void startComparingNeedsTwoAndShowsTheirConfigurations() throws Exception {
        Backend.start();
        cacheModels("1001", "1002", "1004");
        CarDetailContrastActivity page = Robolectric.buildActivity(CarDetailContrastActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.lv_car_detail_contrast_list);
        View submit = page.findViewById(R.id.btn_car_detail_contrast_submit);
        // A click on a row selects it. With one selected the button is disabled, yet performClick
        // still runs its listener, which shows the ContrastNumber toast.
        list.performItemClick(null, 0, 0);
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals(GlobalVariable.ContrastNumber, ShadowToast.getTextOfLatestToast());

        // Selecting rows 0 and 2 picks 1001 and 1004, so comparing is allowed.
        list.performItemClick(null, 2, 2);
        assertTrue(submit.isEnabled());
        submit.performClick();
        Intent compare = started(page, CarDetailConfigActivity.class);
        // Type 1 tells CarDetailConfigActivity to compare the models in the list.
        assertEquals(1, compare.getIntExtra("type", -1));
        CarDetailConfigActivity config = open(CarDetailConfigActivity.class, compare);
        LinearLayout heads = (LinearLayout) config.findViewById(R.id.ll_config_content);
        // One heading per compared model plus a final column holding the add button.
        assertEquals(3, heads.getChildCount());          // 两款 + 添加
        assertEquals("2023款 1.5L 手动风尚版", text(heads.getChildAt(0), R.id.tv_config_row_top_text));
        assertEquals("2023款 280TSI DSG满逸版", text(heads.getChildAt(1), R.id.tv_config_row_top_text));
        assertEquals(View.VISIBLE, heads.getChildAt(2).findViewById(R.id.iv_config_row_top_add).getVisibility());
    }

    @Test
    public void theNewContrastListLeavesOutComparedModelsAndChangesTheTable() throws Exception {
        Backend.start();
        // 正在对比 1001、1004；1001 在对比列表里有两条（添加时不查重）：两条都不该再列出
        ArrayList<HashMap<String, Object>> pair = models("1001", "1004");
        // 1001 is cached twice, as the existing comment explains, so 1002 is the only model not
        // already compared.
        cacheModels("1001", "1001", "1002", "1004");
        CarDetailConfigActivity config = open(CarDetailConfigActivity.class,
                new Intent().putExtra("type", 1).putExtra("contrastHM", pair));
        // Child 2 is the add column after the two compared headings.
        View add = ((LinearLayout) config.findViewById(R.id.ll_config_content)).getChildAt(2).findViewById(R.id.iv_config_row_top_add);
        add.performClick();
        Intent toList = started(config, CarNewContrastActivity.class);
        CarNewContrastActivity choose = Robolectric.buildActivity(CarNewContrastActivity.class, toList).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.lv_car_new_contrast_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("车款1002", text(row(list, 0), R.id.tv_car_new_contrast_name));

        list.performItemClick(null, 0, 0);
        // The picked model comes back to the configuration page as a result, and the page then
        // reloads its table.
        shadowOf(config).receiveResult(toList, 0, shadowOf(choose).getResultIntent());
        LinearLayout heads = (LinearLayout) config.findViewById(R.id.ll_config_content);
        // Four children are three headings plus the add column. The check waits because the table
        // is rebuilt asynchronously.
        Backend.waitUntil(() -> heads.getChildCount() == 4);
        assertEquals("2023款 1.5L 自动风尚版", text(heads.getChildAt(0), R.id.tv_config_row_top_text));
    }

    @Test
    public void askTheFloorPriceWithModelCityNameAndPhone() throws Exception {
        Backend.start();
        // The page is opened with a series (ccid), a model (aid) and the model's name (subject)
        // already filled in.
        InquiryFloorPriceActivity ask = Robolectric.buildActivity(InquiryFloorPriceActivity.class, new Intent()
                .putExtra("ccid", "101").putExtra("aid", "1001").putExtra("subject", "2023款 1.5L 手动风尚版")).setup().get();
        ask.findViewById(R.id.ll_inquiry_floor_type).performClick();
        Intent toModels = started(ask, SelectCarActivity.class);
        // Type 2 asks SelectCarActivity for the models of one series.
        assertEquals(2, toModels.getIntExtra("type", -1));
        SelectCarActivity models = open(SelectCarActivity.class, toModels);
        // The third model of the first group replaces the model opened with.
        tapGrouped(models, 0, 2);
        shadowOf(ask).receiveResult(toModels, 0, shadowOf(models).getResultIntent());
        assertEquals("2023款 1.5L 自动满逸版", text(ask.getWindow().getDecorView(), R.id.tv_inquiry_floor_type));

        ask.findViewById(R.id.tv_inquiry_floor_city).performClick();
        Intent toCities = started(ask, SelectCityActivity.class);
        SelectCityActivity cities = open(SelectCityActivity.class, toCities);
        tapGrouped(cities, 0, 0);
        // Picking a city stores the city list in the CityList cache under "cityHashMaps".
        assertTrue(ACache.get(ask, GlobalVariable.CityList).getAsObject("cityHashMaps") != null);
        shadowOf(ask).receiveResult(toCities, 0, shadowOf(cities).getResultIntent());
        // The shown city is the province "title" followed by the city's title.
        assertEquals("广东深圳", text(ask.getWindow().getDecorView(), R.id.tv_inquiry_floor_city));

        ((EditText) ask.findViewById(R.id.et_inquiry_floor_name)).setText("小林");
        ((EditText) ask.findViewById(R.id.et_inquiry_floor_phone)).setText("19800138000");
        ask.findViewById(R.id.btn_inquiry_floor_submit).performClick();
        // A successful inquiry finishes the page, so the test waits for that before reading the
        // toast.
        Backend.waitUntil(ask::isFinishing);
        assertEquals("询价成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInquiryRefusesNoNameNoCityOrABadPhone() throws Exception {
        Backend.start();
        InquiryFloorPriceActivity ask = Robolectric.buildActivity(InquiryFloorPriceActivity.class, new Intent()
                .putExtra("ccid", "101").putExtra("aid", "1001").putExtra("subject", "2023款 1.5L 手动风尚版")).setup().get();
        View submit = ask.findViewById(R.id.btn_inquiry_floor_submit);
        ((EditText) ask.findViewById(R.id.et_inquiry_floor_phone)).setText("13800138000");
        // The phone number is valid here, so the first toast shows that the name is checked first.
        submit.performClick();
        assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_inquiry_floor_name)).setText("小林");
        // With the name filled in, the city check comes next.
        submit.performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        HashMap<String, Object> city = new HashMap<>();
        city.put("ccid", "2001");
        city.put("title", "深圳");
        ask.findViewById(R.id.tv_inquiry_floor_city).performClick();
        // The city result is built by hand with the same keys a city picker returns: "title" for
        // the province and "hashMaps" for the city map.
        shadowOf(ask).receiveResult(started(ask, SelectCityActivity.class), 0,
                new Intent().putExtra("title", "广东").putExtra("hashMaps", city));
        ((EditText) ask.findViewById(R.id.et_inquiry_floor_phone)).setText("1380013800");
        submit.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // A refused inquiry toasts and keeps the page open.
        assertFalse(ask.isFinishing());
    }

    @Test
    public void aDealersPageGoesToHistoryAndTogglesTheFavourite() throws Exception {
        HashMap<String, Object> dealer = new HashMap<>();
        dealer.put("mid", "301");
        dealer.put("company", "深圳鹏达上汽大众4S店");
        // The dealer is given only its id (mid) and company name. The brand and car list are
        // loaded for that id.
        DealerDetailActivity page = open(DealerDetailActivity.class, new Intent().putExtra("hashMap", dealer));
        assertEquals("上汽大众", text(page.getWindow().getDecorView(), R.id.tv_dealer_detail_brand));
        ListView cars = (ListView) page.findViewById(R.id.lv_dealer_detail_list);
        assertEquals(6, cars.getCount());
        assertEquals("帕萨特", text(row(cars, 1), R.id.tv_dealer_detail_name));
        cars.performItemClick(null, 1, 1);
        // A car row opens the series detail with that series' ccid.
        assertEquals("102", ((HashMap<?, ?>) started(page, CarSeriesDetailActivity.class).getSerializableExtra("hashMap")).get("ccid"));

        // Opening the page records the dealer at the head of the "dealer" list in the history
        // cache.
        ArrayList<?> history = (ArrayList<?>) ACache.get(page, GlobalVariable.HistoryCache).getAsObject("dealer");
        assertEquals("301", ((HashMap<?, ?>) history.get(0)).get("mid"));
        ACache favourites = ACache.get(page, GlobalVariable.CollectCache);
        // The collect icons toggle in pairs: tapping the normal icon saves the dealer and shows
        // the focused one.
        page.findViewById(R.id.iv_title_collect_normal).performClick();
        assertEquals(1, ((ArrayList<?>) favourites.getAsObject("dealer")).size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_title_collect_focused).getVisibility());
        page.findViewById(R.id.iv_title_collect_focused).performClick();
        // Removing the favourite leaves an empty "dealer" list in the cache, not a missing entry.
        assertEquals(0, ((ArrayList<?>) favourites.getAsObject("dealer")).size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_title_collect_normal).getVisibility());
    }
}
