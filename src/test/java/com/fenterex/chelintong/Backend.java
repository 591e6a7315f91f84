package com.fenterex.chelintong;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenterex.chelintong.fragmen.TabHostCarStoreActivity;
import com.fenterex.chelintong.fragmen.TabHostChooseCarActivity;
import com.fenterex.chelintong.fragmen.TabHostHomeActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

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
        // 三个Tab把根View放在静态变量里；每个测试新开一个界面，所以清掉上一个测试留下的
        for (Class<?> c : new Class<?>[]{TabHostHomeActivity.class, TabHostChooseCarActivity.class, TabHostCarStoreActivity.class}) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("nowView");
                f.setAccessible(true);
                f.set(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return server;
    }

    /** 运行主线程 Looper，直到条件成立（最多 10 秒） */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("no reply within 10 s");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 界面上用户看得见的文字 */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
