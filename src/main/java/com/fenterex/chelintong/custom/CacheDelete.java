/*
 * Deletes a single file, or every regular file under a directory by walking it recursively while
 * leaving the directories themselves in place, and then asks CacheSize for the size that remains.
 */
package com.fenterex.chelintong.custom;

import android.util.Log;

import java.io.File;

public class CacheDelete {

    public CacheDelete() {
        super();
    }

    /**
     * Any exception thrown while deleting, including one from a directory whose listing fails, is
     * logged and swallowed, so the size is still computed and returned even after a partial
     * delete.
     */
    public String deleteCacheFileOrFilesSize(File file) {
        try {
            if (file.isDirectory()) {
                deleteFileSizes(file);
            } else {
                deleteFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return new CacheSize().getCacheFileOrFilesSize(file);
    }

    /**
     * 删除文件
     */
    private void deleteFileSize(File file) throws Exception {
        if (file.exists()) {
            file.delete();
        } else {
            Log.e("删除文件", "文件不存在!");
        }
    }

    /**
     * 删除文件夹
     */
    private void deleteFileSizes(File files) throws Exception {
        File[] childrenFiles = files.listFiles();
        for (File f : childrenFiles) {
            if (f.isDirectory()) {
                deleteFileSizes(f);
            } else {
                deleteFileSize(f);
            }
        }
    }
}
