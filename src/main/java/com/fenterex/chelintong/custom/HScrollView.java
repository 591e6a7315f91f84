/*
 * A horizontal scroll view usable only inside CarDetailConfigActivity, since each constructor
 * casts its context to that type. A touch records this view as the activity's touchView. Scroll
 * changes of that touched view then go to the activity in place of the default handler, while
 * scrolls of any other instance go to the default handler.
 */
package com.fenterex.chelintong.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.fenterex.chelintong.contrast.CarDetailConfigActivity;

public class HScrollView extends HorizontalScrollView {

    private CarDetailConfigActivity cdcActivity;

    public HScrollView(Context context) {
        super(context);
        cdcActivity = (CarDetailConfigActivity) context;
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cdcActivity = (CarDetailConfigActivity) context;
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cdcActivity = (CarDetailConfigActivity) context;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        cdcActivity.touchView = this;
        return super.onTouchEvent(ev);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (cdcActivity.touchView == this) {
            cdcActivity.onScrollChanged(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
