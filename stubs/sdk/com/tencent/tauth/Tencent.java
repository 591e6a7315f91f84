// Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which no package registry
// serves: only the members the app calls, written from its callers. There is no QQ app here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Logs what would be shared and reports an error: no QQ app can take it.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "not shared, no QQ app: " + params.getString(QQShare.SHARE_TO_QQ_TITLE) + " "
                + params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        listener.onError(new UiError("no QQ app"));
    }

    /**
     * No share activity is ever started, so no result is ours.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }
}
