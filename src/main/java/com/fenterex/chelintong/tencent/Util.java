package com.fenterex.chelintong.tencent;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * QQ 分享回调用的提示工具。
 */
public class Util {

    private static final String TAG = "tencent";

    /**
     * 在 UI 线程显示提示，并记录日志。logLevel 为 "e"/"w"/"i"/"d" 时按该级别记录提示；
     * 否则把它当作附加信息（例如回调返回的内容）和提示一起按 i 级别记录。
     */
    public static void toastMessage(Activity activity, String message, String logLevel) {
        if ("e".equals(logLevel)) {
            Log.e(TAG, message);
        } else if ("w".equals(logLevel)) {
            Log.w(TAG, message);
        } else if ("i".equals(logLevel)) {
            Log.i(TAG, message);
        } else if ("d".equals(logLevel)) {
            Log.d(TAG, message);
        } else {
            Log.i(TAG, message + " " + logLevel);
        }
        toastMessage(activity, message);
    }

    /**
     * 在 UI 线程显示提示
     */
    public static void toastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
