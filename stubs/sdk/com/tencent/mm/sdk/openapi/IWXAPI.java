// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves: only the
// members the app calls, written from its callers. There is no WeChat app here, so nothing is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
