// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves: only the
// members the app calls, written from its callers. There is no WeChat app here, so nothing is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    /**
     * The returned api logs what would be shared and answers false (no WeChat app takes it).
     * handleIntent reports a response whose errCode is the int extra "_wxapi_baseresp_errcode"
     * (0 = ERR_OK when absent).
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                Log.i("IWXAPI", "not sent, no WeChat app: " + send.message.title + " "
                        + ((WXWebpageObject) send.message.mediaObject).webpageUrl);
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
