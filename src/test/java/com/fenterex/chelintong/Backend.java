/*
 * Shared helpers for Robolectric tests: one local ApiServer per test process, a switch for the
 * shadowed network state, and a loop that runs the main Looper until a condition holds. open()
 * combines them to launch a page and wait for its loading layer to go, and the other helpers read
 * rows, texts and started intents.
 */
package com.fenterex.chelintong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试共用：启动后台替身（stubs/api）并让 GlobalVariable 指向它，运行主线程 Looper 直到回复到达
 */
public final class Backend {
    public static ApiServer server;

    /** 整个测试进程只起一个后台替身，端口取自 chelintong.api（pom.xml 给 surefire 选好的空闲端口） */
    public static ApiServer start() {
        if (server == null)
            server = ApiServer.start(URI.create(System.getProperty("chelintong.api")).getPort());
        return server;
    }

    /** 停掉后台替身，之后的请求都失败；up() 在原端口重启它 */
    public static void down() {
        // server still points at the stopped instance, so start() returns it unchanged until up()
        // assigns a new one.
        start().stop();
    }

    public static void up() {
        server = ApiServer.start(URI.create(System.getProperty("chelintong.api")).getPort());
    }

    /** 打开或关掉设备的网络（ToolClass.isNetworkConnected 读它）；每个测试开始时网络是开的 */
    public static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Off sets the active network to null; on installs a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** 运行主线程 Looper，直到条件成立（最多 10 秒） */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Idling once before the first check runs work already posted to the main thread, so a
        // condition met at once returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("no reply within 10 s");
            // Sleeping between idles gives background threads time to post their replies.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 打开一个页面并等它的“正在加载”层消失 */
    public static <T extends Activity> T open(Class<T> page, Intent intent) throws Exception {
        start();
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        // The page must contain R.id.ll_unusual; setup() has already taken it through create,
        // start and resume.
        waitUntil(() -> activity.findViewById(R.id.ll_unusual).getVisibility() == View.GONE);
        return activity;
    }

    /** 列表第 position 行的 View */
    public static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so it works whether or not
        // the list has laid that row out.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** 下一个被启动的页面，必须是 page */
    public static Intent started(Activity activity, Class<?> page) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // launch in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 界面上用户看得见的文字 */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also requires every ancestor to be visible; the walk is depth-first, so texts
        // come in layout order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
