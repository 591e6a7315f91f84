// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves: only the
// members the app calls, written from its callers. There is no WeChat app here, so nothing is sent.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    /**
     * Compile-time constants: WXEntryActivity uses them as switch labels.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
