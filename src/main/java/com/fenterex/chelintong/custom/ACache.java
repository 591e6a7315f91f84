/*
 * Stores strings and Serializable objects as one file per key inside a named directory under the
 * app cache directory. get builds an instance tied only to that path. Both put methods create the
 * directory when needed and overwrite the key's file. getAsString and getAsObject read the file
 * back and return null when it is absent or reading fails. clear deletes the files directly inside
 * the directory, and instances with the same name share the same data.
 */
package com.fenterex.chelintong.custom;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Closeable;

/**
 * 磁盘缓存：每个缓存名对应 getCacheDir() 下的一个目录，每个 key 对应其中的一个文件。
 * 不在内存里保留任何副本，每次读取都读磁盘，所以“清除缓存”删掉文件后立即生效。
 */
public class ACache {
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * 获取某个缓存名的缓存（目录 ctx.getCacheDir()/cacheName）。不保留 Context
     */
    public static ACache get(Context ctx, String cacheName) {
        return new ACache(new File(ctx.getCacheDir(), cacheName));
    }

    /**
     * 保存字符串
     */
    public void put(String key, String value) {
        OutputStreamWriter writer = null;
        try {
            // FileOutputStream truncates an existing file, so a put replaces the earlier value
            // instead of adding to it.
            writer = new OutputStreamWriter(new FileOutputStream(newFile(key)), "UTF-8");
            writer.write(value);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ACache", "保存失败：" + key);
        } finally {
            close(writer);
        }
    }

    /**
     * 保存可序列化的对象（Java 序列化，读出时类型不变）
     */
    public void put(String key, Serializable value) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(newFile(key)));
            // Values stored through this overload must be read with getAsObject, because the file
            // holds serialized bytes rather than UTF-8 text.
            oos.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ACache", "保存失败：" + key);
        } finally {
            close(oos);
        }
    }

    /**
     * 读取字符串，没有时返回 null
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        // No mkdirs here: a missing directory just means a missing file and a null result.
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Chunks of up to 1024 chars are appended until read returns -1, so files of any
            // length are read in full.
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * 读取对象，没有或读取失败时返回 null
     */
    public Object getAsObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            // The caller casts the result; a stored class that has changed incompatibly makes
            // readObject throw, and this method then returns null.
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(ois);
        }
    }

    /**
     * 清空这个缓存名下的所有数据（其他缓存名不受影响）
     */
    public void clear() {
        // listFiles returns null when the directory does not exist yet, for example before the
        // first put.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * key 对应的文件；目录被删除过时重新创建
     */
    private File newFile(String key) {
        // mkdirs recreates the directory if the cache directory was emptied; its result is ignored
        // because it also returns false when the directory already exists.
        cacheDir.mkdirs();
        return new File(cacheDir, key);
    }

    /**
     * Close errors are swallowed, so a finally block never replaces a method's return value or its
     * logged failure.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
