/*
 * Sums the byte length of a single file, or of everything under a directory recursively. It then
 * formats the total with a unit chosen by powers of 1024.
 */
package com.fenterex.chelintong.custom;

import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算文件或文件夹（递归）的大小，返回如 "0.0Byte"、"12.34KB"、"1.50MB" 的文字
 */
public class CacheSize {

    public CacheSize() {
        super();
    }

    /**
     * 不抛异常：计算失败时按已算出的大小返回
     */
    public String getCacheFileOrFilesSize(File file) {
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = file.length();
            }
        } catch (Exception e) {
            // blockSize is assigned only when the whole call returns, so an exception anywhere
            // leaves it at 0 and the result is 0.0Byte.
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatFileSize(blockSize);
    }

    /**
     * 文件夹大小（递归）
     */
    private long getFileSizes(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // An unreadable or vanished directory counts as 0 instead of raising an error.
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFileSizes(f) : f.length();
        }
        return size;
    }

    /**
     * 转换文件大小
     */
    private String formatFileSize(long size) {
        if (size < 1024) {
            return new DecimalFormat("0.0").format(size) + "Byte";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024L * 1024) {
            // For example, 1536 bytes gives 1.50KB, while 500 bytes takes the branch above and
            // gives 500.0Byte.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
