// Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which no package registry
// serves: only the members the app calls, written from its callers. There is no QQ app here.
package com.tencent.connect.share;

/**
 * Keys and values of the share Bundle given to Tencent.shareToQQ.
 */
public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";

    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
}
