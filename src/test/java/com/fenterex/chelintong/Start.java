/*
 * Starts Backend, builds MainActivity under Robolectric, waits until the loading text has left the
 * screen, then prints the server's base address and every text still shown on the first screen. It
 * is run on its own as a launcher.
 */
package com.fenterex.chelintong;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动命令（README）：在 Robolectric 中启动应用，指向后台替身，打印首屏可见的文字。
 * 名字不以 Test 结尾，所以 mvn test 不会自动运行它。
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Backend must be running before setup() runs the activity's create, start and resume,
        // because the first screen begins loading during that setup.
        Backend.start();
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 等首页数据到达（加载中的提示消失）
        Backend.waitUntil(() -> !Backend.shownTexts(activity.getWindow().getDecorView()).contains("正在加载数据……"));
        System.out.println("车林通 @ " + Backend.server.base());
        for (String text : Backend.shownTexts(activity.getWindow().getDecorView()))
            System.out.println(text);
    }
}
