// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no package registry
// serves: only what MyCollectActivity and MyHistoryActivity call, written from those callers.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows reveal a menu when swiped to the left. setAdapter wraps the caller's
 * adapter so that every row becomes [the caller's row | the row's menu]. The menu sits right of the
 * row, off screen, and the row scrolls left to show it. Menus are built from the current creator
 * each time a row is bound, so setMenuCreator may come after setAdapter.
 * A tap on a menu item closes the menu and reports (position, menu, index). A tap on the row
 * itself still goes to setOnItemClickListener. While a menu is open, a touch anywhere else only
 * closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    // what the current gesture does
    private static final int UNDECIDED = 0, SWIPING = 1, SCROLLING = 2, CLOSING = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private int mode;
    private Row touchedRow; // 手指按下的那一行
    private Row openRow;    // 菜单已展开的那一行

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // rows on screen are bound again, so their menus come from the new creator
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            mode = UNDECIDED;
            int position = pointToPosition((int) downX, (int) downY);
            touchedRow = (Row) getChildAt(position - getFirstVisiblePosition());
            // 菜单开着时，点在它的按钮以外只把它收起，这一下不算点击也不算滑动
            if (openRow != null
                    && (openRow != touchedRow || downX < openRow.getWidth() - openRow.getScrollX())) {
                openRow.scrollTo(0, 0);
                openRow = null;
                mode = CLOSING;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == CLOSING) {
            return true;
        }
        if (touchedRow != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mode == UNDECIDED && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // a horizontal drag: the row follows the finger, and the list drops its own tap
                    mode = SWIPING;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                } else if (mode == UNDECIDED && Math.abs(dy) > touchSlop) {
                    mode = SCROLLING;
                }
                if (mode == SWIPING) {
                    touchedRow.scrollTo((int) Math.max(0, Math.min(touchedRow.menuView.getWidth(), -dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == SWIPING) {
                    // 拉出超过一半就整个展开，否则收回
                    boolean open = touchedRow.getScrollX() * 2 > touchedRow.menuView.getWidth();
                    touchedRow.scrollTo(open ? touchedRow.menuView.getWidth() : 0, 0);
                    openRow = open ? touchedRow : null;
                    return true;
                }
                break;
            default:
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * One row: the caller's view fills the list width and the menu is laid out to its right.
     */
    private class Row extends ViewGroup {

        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView);
        }

        void bind(int position, View content) {
            this.position = position;
            if (content != this.content) {
                if (this.content != null) {
                    removeView(this.content);
                }
                addView(content, 0);
                this.content = content;
            }
            // a recycled row starts closed
            if (this == openRow) {
                openRow = null;
            }
            scrollTo(0, 0);
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView.removeAllViews();
            for (int i = 0; i < menu.items.size(); i++) {
                menuView.addView(itemView(menu.items.get(i), i));
            }
        }

        private TextView itemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            view.setBackgroundResource(item.background);
            view.setGravity(Gravity.CENTER);
            view.setText(item.title);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            view.setTextColor(item.titleColor);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollTo(0, 0);
                    openRow = null;
                    onMenuItemClickListener.onMenuItemClick(position, menu, index);
                }
            });
            return view;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            content.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /**
     * Hands everything to the caller's adapter (data-set observers included, so its
     * notifyDataSetChanged reaches the list) and wraps each row view in a Row.
     */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            View content = inner.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new Row(getContext());
            }
            row.bind(position, content);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
