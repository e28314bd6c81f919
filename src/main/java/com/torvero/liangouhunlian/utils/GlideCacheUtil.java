package com.torvero.liangouhunlian.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of Glide's picture cache (memory and the disk cache folder).
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * Empties the memory cache and the disk cache; returns when both are done.
     */
    public void clearImageAllCache(Context context) {
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(app).clearMemory();
            // Glide clears its disk cache only off the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(app).clearDiskCache();
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            Glide.get(app).clearDiskCache();
        }
    }

    /**
     * The disk cache's size in bytes.
     */
    public long getSizes(Context context) {
        return getFolderSize(getCacheDir(context));
    }

    /**
     * The disk cache's size as text, e.g. "0.00KB" or "12.34MB".
     */
    public String getCacheSize(Context context) {
        return getFormatSize(getSizes(context));
    }

    private File getCacheDir(Context context) {
        return new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private String getFormatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1024) {
            return scale(kb) + "KB";
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return scale(mb) + "MB";
        }
        double gb = mb / 1024.0;
        return scale(gb) + "GB";
    }

    private String scale(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
