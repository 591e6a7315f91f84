/*
 * Checks a YEAR_MONTH_DAY TimePickerView shown over a plain Robolectric activity. setUp shows a
 * non-cyclic, cancelable picker whose select and dismiss listeners record into picked and
 * dismissed. Each test then presses submit or cancel by view id, or turns the wheels directly. It
 * checks the reported Date, the day wheel's item count and whether the picker closed.
 */
package com.garrario.pickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garrario.pickerview.adapter.NumericWheelAdapter;
import com.garrario.pickerview.listener.OnDismissListener;
import com.garrario.pickerview.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimePickerViewTest {
    private Activity activity;
    private TimePickerView picker;
    /**
     * Written only by the listeners set in setUp; JUnit builds a new test instance for every test,
     * so both start empty each time.
     */
    private final List<Date> picked = new ArrayList<>();
    private int dismissed;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        picker.setCyclic(false);
        picker.setCancelable(true);
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                picked.add(date);
            }
        });
        picker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                dismissed++;
            }
        });
        picker.show();
        picker.show();   // 已显示时不再添加
        assertTrue(picker.isShowing());
    }

    private void click(int id) {
        // The picker's buttons are found through the activity's view tree, so show() must have
        // attached the picker there.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // 走完滑出动画
    }

    @Test
    public void submitReportsTheSetDateAndDismisses() {
        // GregorianCalendar counts months from 0, hence Calendar.MAY. The submitted Date must
        // equal the one that was set, and the dismiss listener must fire exactly once.
        Date date = new GregorianCalendar(1990, Calendar.MAY, 17).getTime();
        picker.setTime(date);
        click(R.id.pickerview_submit);
        assertEquals(1, picked.size());
        assertEquals(date, picked.get(0));
        assertFalse(picker.isShowing());
        assertEquals(1, dismissed);
    }

    @Test
    public void februaryOfLeapYearHas29Days() {
        picker.setTime(new GregorianCalendar(2000, Calendar.JANUARY, 31).getTime());
        WheelView year = (WheelView) activity.findViewById(R.id.picker_year);
        WheelView month = (WheelView) activity.findViewById(R.id.picker_month);
        WheelView day = (WheelView) activity.findViewById(R.id.picker_day);
        // 2000 is a leap year because it divides by 400, while 1900 divides by 100 but not by 400,
        // so its February has 28 days. The index for 1900 is looked up through the adapter instead
        // of assuming where the year range starts.
        assertEquals(31, day.getAdapter().getItemsCount());

        month.setCurrentItem(1);   // 2000 年 2 月
        assertEquals(29, day.getAdapter().getItemsCount());
        click(R.id.pickerview_submit);   // 31 日收到 29 日
        assertEquals(new GregorianCalendar(2000, Calendar.FEBRUARY, 29).getTime(), picked.get(0));

        year.setCurrentItem(((NumericWheelAdapter) year.getAdapter()).indexOf(1900));   // 整百年不闰
        assertEquals(28, day.getAdapter().getItemsCount());
    }

    @Test
    public void cancelOnlyDismisses() {
        click(R.id.pickerview_cancel);
        assertTrue(picked.isEmpty());
        assertFalse(picker.isShowing());
        assertEquals(1, dismissed);
    }
}
