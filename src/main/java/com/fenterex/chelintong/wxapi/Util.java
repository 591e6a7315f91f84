package com.fenterex.chelintong.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具方法。
 */
public class Util {

    // 微信要求缩略图不超过 32KB
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * 把图片压缩成 JPEG 字节数组（用作 WXMediaMessage.thumbData），超过 32KB 时逐步降低质量。
     *
     * @param bmp         图片
     * @param needRecycle 压缩后是否回收图片
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size() > THUMB_MAX_BYTES && quality > 10) {
            quality -= 10;
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
