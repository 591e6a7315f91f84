package com.garrario.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garrario.pickerview.view.BasePickerView;
import com.garrario.pickerview.view.WheelTime;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器：底部滑出的年月日滚轮，“确定”回调选中的日期，“取消”只关闭
 */
public class TimePickerView extends BasePickerView implements View.OnClickListener {
    /**
     * 滚轮组合。原库另有 ALL、YEAR_MONTH、HOURS_MINS、MONTH_DAY_HOUR_MIN，这里没有用到，未写
     */
    public enum Type {
        YEAR_MONTH_DAY   //年月日
    }

    private WheelTime wheelTime;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pickerview_time, contentContainer);
        findViewById(R.id.pickerview_submit).setOnClickListener(this);
        findViewById(R.id.pickerview_cancel).setOnClickListener(this);
        wheelTime = new WheelTime(findViewById(R.id.picker_time));
    }

    /**
     * 设置选中的日期
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pickerview_submit) {   //确定
            timeSelectListener.onTimeSelect(wheelTime.getTime());
        }
        dismiss();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
