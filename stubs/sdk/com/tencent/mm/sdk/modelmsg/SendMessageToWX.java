// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves: only the
// members the app calls, written from its callers. There is no WeChat app here, so nothing is sent.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;  // 好友会话
        public static final int WXSceneTimeline = 1; // 朋友圈

        public WXMediaMessage message;
        public int scene;
    }
}
