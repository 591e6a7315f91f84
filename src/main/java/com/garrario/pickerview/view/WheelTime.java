/*
 * Drives three WheelViews as a year/month/day date picker: the year wheel spans 1900 to the
 * current year, the month wheel has twelve entries, and the day wheel's adapter is rebuilt from
 * the selected year and month whenever either of those wheels reports a selection. The month
 * wheel's index is used directly as the 0-based Calendar month, and getTime turns the three
 * indices back into a Date.
 */
package com.garrario.pickerview.view;

import android.view.View;

import com.garrario.pickerview.R;
import com.garrario.pickerview.adapter.NumericWheelAdapter;
import com.garrario.pickerview.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 年 / 月 / 日三个滚轮：年份从 1900 到今年，日的条数随年、月变化（含闰年二月）
 */
public class WheelTime {
    public static final int START_YEAR = 1900;

    private WheelView wv_year, wv_month, wv_day;
    private NumericWheelAdapter yearAdapter;

    public WheelTime(View view) {
        wv_year = (WheelView) view.findViewById(R.id.picker_year);
        wv_month = (WheelView) view.findViewById(R.id.picker_month);
        wv_day = (WheelView) view.findViewById(R.id.picker_day);

        yearAdapter = new NumericWheelAdapter(START_YEAR, Calendar.getInstance().get(Calendar.YEAR));
        wv_year.setAdapter(yearAdapter);
        wv_year.setLabel("年");
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setLabel("月");
        wv_day.setLabel("日");
        // Runs before the listeners are attached, so the day wheel gets its first adapter here;
        // the other wheels start at index 0, i.e. January 1900, giving 31 days.
        updateDays();

        //年、月变化时重新计算当月天数
        OnItemSelectedListener dayCountListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        wv_year.setOnItemSelectedListener(dayCountListener);
        wv_month.setOnItemSelectedListener(dayCountListener);
    }

    private void updateDays() {
        Calendar calendar = new GregorianCalendar(yearAdapter.getItem(wv_year.getCurrentItem()), wv_month.getCurrentItem(), 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
        // If the day was index 30 (the 31st) and the month becomes February 2023 with 28 days, the
        // day moves to index 27.
        if (wv_day.getCurrentItem() >= maxDay) {
            wv_day.setCurrentItem(maxDay - 1);
        }
    }

    /**
     * @param month 0 起（Calendar.MONTH）
     */
    public void setPicker(int year, int month, int day) {
        // Each setCurrentItem notifies the listener, so year and month rebuild the day adapter
        // before the day is set; a day past the month's length wraps, e.g. day 31 in a 30-day
        // month selects index 0.
        wv_year.setCurrentItem(yearAdapter.indexOf(year));
        wv_month.setCurrentItem(month);
        wv_day.setCurrentItem(day - 1);
    }

    public void setCyclic(boolean cyclic) {
        wv_year.setCyclic(cyclic);
        wv_month.setCyclic(cyclic);
        wv_day.setCyclic(cyclic);
    }

    /**
     * 选中的年月日，当天 0 点
     */
    public Date getTime() {
        return new GregorianCalendar(yearAdapter.getItem(wv_year.getCurrentItem()),
                wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1).getTime();
    }
}
