/*
 * Checks the pull-to-refresh widgets under Robolectric by feeding them synthetic touch streams and
 * by calling their state methods directly. The list tests share refreshCount through the listener
 * that newList installs, and pull with pullDistance produces a drag long enough to start a
 * refresh. The scroll-view test attaches a real activity window so the stay view gets laid out. It
 * then scrolls step by step, counts the show and gone callbacks, and checks the refresh state
 * pair.
 */
package com.fenterex.chelintong.pulldown;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullDownTest {

    /**
     * A one-element array lets the lambda in newList increment it. JUnit builds a new test
     * instance per test, so each test starts from zero.
     */
    private final int[] refreshCount = new int[1];

    private PullDownListView newList() {
        PullDownListView list = new PullDownListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setonRefreshListener(() -> refreshCount[0]++);
        // The fixed 480x800 measure and layout give the list and its header real sizes before pull
        // sends touches.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    // 按下、分 10 步向下移动 distance、松开
    private void pull(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    private int pullDistance() {
        int headHeight = new PullDownElasticImp(RuntimeEnvironment.getApplication()).getElasticHeight();
        assertTrue(headHeight > 0);
        // Example: a 60 px header gives 230 px, which halves to 115 px and is still past the
        // header.
        return headHeight * 3 + 50;     // 比例为 2，超过头部高度
    }

    @Test
    public void listRefreshStates() {
        PullDownListView list = newList();
        // The list adds this header itself, because the adapter set here has none.
        assertEquals(1, list.getHeaderViewsCount());
        assertFalse(list.isRefreshOver());
        // Entering refresh by hand does not call the listener, so the counter stays at zero.
        list.onRefreshIng();
        assertTrue(list.isRefreshOver());
        assertEquals(0, refreshCount[0]);
        list.onRefreshComplete();
        assertFalse(list.isRefreshOver());
    }

    @Test
    public void listPullCallsOnRefreshOnce() {
        PullDownListView list = newList();
        pull(list, pullDistance());
        assertTrue(list.isRefreshOver());
        // 刷新中再拉不会再次回调
        pull(list, pullDistance());
        assertEquals(1, refreshCount[0]);
        list.onRefreshComplete();
        // 拉不到头部高度：不刷新
        pull(list, 20);
        assertEquals(1, refreshCount[0]);
        // onRefreshComplete reset the state, and the short pull leaves it that way.
        assertFalse(list.isRefreshOver());
    }

    @Test
    public void listNotRefreshable() {
        PullDownListView list = newList();
        list.setIsRefreshable(false);
        pull(list, pullDistance());
        assertEquals(0, refreshCount[0]);
    }

    @Test
    public void scrollViewStayViewAndStates() {
        // The view tree has to be attached to a window for its scroll notifications to reach the
        // stay-view logic. The idle call then runs the pending layout pass.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullDownScrollView pdsv = new PullDownScrollView(activity);
        ScrollView sv = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        View stay = new View(activity);
        // Content is a 300 px spacer, then the 50 px stay view with its top at y 300, then 3000 px
        // so the scroll view can move well past it.
        content.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 300);
        content.addView(stay, ViewGroup.LayoutParams.MATCH_PARENT, 50);
        content.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 3000);
        sv.addView(content);
        pdsv.addView(sv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pdsv.setPullDownElastic(new PullDownElasticImp(activity));
        final int[] shows = new int[2];     // onStayViewShow / onStayViewGone 次数
        pdsv.setStayView(stay, sv, new PullDownScrollView.StayViewListener() {
            public void onStayViewShow() { shows[0]++; }
            public void onStayViewGone() { shows[1]++; }
        });
        activity.setContentView(pdsv);
        shadowOf(Looper.getMainLooper()).idle();

        int[] steps = {250, 301, 800, 200};
        // These are running {show, gone} counts. At 250 the stay view is still below its top, 301
        // passes it (one show), 800 stays past it with no repeat, and 200 goes back above it (one
        // gone).
        int[][] expected = {{0, 0}, {1, 0}, {1, 0}, {1, 1}};
        for (int i = 0; i < steps.length; i++) {
            sv.scrollTo(0, steps[i]);
            // Robolectric 的窗口没有有效 Surface，ViewRootImpl.draw 不会分发滚动变化，这里手动分发
            ReflectionHelpers.callInstanceMethod(sv.getViewTreeObserver(), "dispatchOnScrollChanged");
            assertEquals("scrollY " + steps[i], expected[i][0], shows[0]);
            assertEquals("scrollY " + steps[i], expected[i][1], shows[1]);
        }

        final int[] refreshes = new int[1];
        pdsv.setRefreshListener(view -> refreshes[0]++);
        // Unlike the list, this widget's onRefreshIng calls its listener, once.
        pdsv.onRefreshIng();
        assertTrue(pdsv.isRefreshOver());
        assertEquals(1, refreshes[0]);
        pdsv.finishRefresh();
        assertFalse(pdsv.isRefreshOver());
    }
}
