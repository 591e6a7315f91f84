/*
 * Draws adapter items around a centre slot and turns drags and flings into a pixel offset. Drags
 * change offset directly, while flings run the Scroller; computeScroll copies the scroller
 * position into offset, and the state field moves from FLING to SNAP to IDLE, rounding to the
 * nearest row and calling select. select wraps the index, pins offset to that row and notifies the
 * listener, so touch and setCurrentItem report a choice the same way. An adapter must be set
 * before the view is drawn or an item is selected.
 */
package com.garrario.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.garrario.pickerview.R;
import com.garrario.pickerview.adapter.WheelAdapter;
import com.garrario.pickerview.listener.OnItemSelectedListener;

/**
 * 滚轮：画出可见的条目，拖动/惯性滑动后停在最近的条目上，再通过 OnItemSelectedListener 报告位置
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 7;   //可见条目数，选中项居中
    /**
     * Tells computeScroll whether a finished scroll should start a snap (FLING) or commit a
     * selection (SNAP).
     */
    private static final int IDLE = 0, FLING = 1, SNAP = 2;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label = "";       //条目后缀，如“年”
    private boolean cyclic = true;    //是否循环滚动
    private int selectedItem;
    private float offset;            //滚动位置（像素），停下时 = selectedItem * itemHeight
    private int itemHeight;
    private int state = IDLE;

    private Paint paintCenter, paintOuter, paintDivider;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        // At 18sp on a density-2 screen the text is 36 px, giving 79 px rows and a measured height
        // of 7 × 79 = 553 px.
        itemHeight = (int) (textSize * 2.2f);
        paintCenter = newPaint(textSize, R.color.pickerview_wheel_text_center);
        paintOuter = newPaint(textSize * 0.9f, R.color.pickerview_wheel_text_outer);
        paintDivider = newPaint(textSize, R.color.pickerview_wheel_divider);

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping the scroller and resetting to IDLE keeps computeScroll from snapping or
                // selecting while the finger is down.
                scroller.forceFinished(true);
                state = IDLE;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises offset and brings
                // later items to the centre; without cycling, offset stays between the first and
                // the last row.
                offset += distanceY;
                if (!cyclic) {
                    offset = Math.max(0, Math.min(offset, maxOffset()));
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                state = FLING;
                // velocityY is negated for the same reason; cyclic wheels get a nearly unbounded
                // range, others stop at 0 and maxOffset, and the fling's end leads to a snap in
                // computeScroll.
                scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0,
                        cyclic ? Integer.MIN_VALUE / 2 : 0, cyclic ? Integer.MAX_VALUE / 2 : maxOffset());
                invalidate();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);   //否则按住不动超过长按时间后拖不动
    }

    private Paint newPaint(float textSize, int colorId) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(colorId));
        return paint;
    }

    private int maxOffset() {
        // Offset of the last row: 12 items at 50 px give 550.
        return (adapter.getItemsCount() - 1) * itemHeight;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return selectedItem;
    }

    /**
     * 直接选中 index，与手指选中一样通知 OnItemSelectedListener
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        state = IDLE;
        select(index);
    }

    private void select(int position) {
        int count = adapter.getItemsCount();
        // Wraps any integer into range: with 12 items, -1 becomes 11 and 13 becomes 1.
        selectedItem = (position % count + count) % count;
        offset = selectedItem * itemHeight;
        invalidate();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(selectedItem);
        }
    }

    //滚到最近的条目
    private void snap() {
        state = SNAP;
        // Rounds to the nearest row: with 50 px rows an offset of 130 targets 150 and scrolls 20
        // px over 200 ms.
        int target = Math.round(offset / itemHeight) * itemHeight;
        scroller.startScroll(0, (int) offset, 0, target - (int) offset, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
        } else if (state == FLING) {
            snap();
        } else if (state == SNAP) {
            state = IDLE;
            // After a cyclic fling the rounded row may be negative or past the end; select wraps
            // it.
            select(Math.round(offset / itemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // The detector handles ACTION_UP first and may start a fling there; checking state
        // afterwards keeps a plain release from snapping over that fling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && state != FLING) {
            snap();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter.getItemsCount();
        float center = getHeight() / 2f;
        // floor keeps fraction in [0, itemHeight) for negative cyclic offsets: offset -30 with 50
        // px rows gives first -1 and fraction 20.
        int first = (int) Math.floor(offset / itemHeight);   //偏移所在的条目
        float fraction = offset - first * itemHeight;
        // Runs from -4 to 4, one row beyond each edge of the seven visible slots, so partly
        // scrolled-in rows are drawn too.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = first + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = center + i * itemHeight - fraction;   //条目中线
            Paint paint = Math.abs(y - center) < itemHeight / 2f ? paintCenter : paintOuter;
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(adapter.getItem(index) + label, getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paintDivider);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paintDivider);
    }
}
