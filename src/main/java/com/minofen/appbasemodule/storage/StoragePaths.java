/*
 * Supplies cache directory paths, preferring a folder under external storage and falling back to
 * an app-private internal one. setContext must run before the path methods, because they read the
 * package name from the context or call getDir on it.
 */
package com.minofen.appbasemodule.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用缓存管理器, 向应用层提供缓存目录的初始化等功能
 */
public class StoragePaths {
    public static final StoragePaths instance = new StoragePaths();
    boolean useExternal = false;
    boolean ready = false;
    Context context;

    private StoragePaths() {
    }

    public void setContext(Context context) {
        // Only the first context is kept; later calls are ignored.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return this.context;
    }

    public File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public String getExternalCacheDir() {
        File base = getExternalStorageDir();
        // Returning null tells getCacheDir to fall back to internal storage.
        if (base == null || !base.exists()) {
            return null;
        }

        // Builds the path external-root/Android/data/package-name/za-cache.
        String dir = new StringBuilder(base.getPath())
                .append(File.separator)
                .append("Android")
                .append(File.separator)
                .append("data")
                .append(File.separator)
                .append(context.getPackageName())
                .append(File.separator)
                .append("za-cache")
                .toString();

        File file = new File(dir);
        if (file.exists()) {
            // A plain file occupying the path is deleted so that the directory can be created
            // there.
            if (!file.isDirectory()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }

        // The path is returned even if mkdirs failed, so callers cannot assume the directory
        // exists.
        return dir;
    }

    public String getInternalCacheDir() {
        // getDir creates the directory when it is missing.
        File cacheDir = context.getDir("za-cache", Context.MODE_PRIVATE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getPath();
    }

    public String getCacheDir() {
        String cache = getExternalCacheDir();
        if (cache != null) {
            return cache;
        }
        return getInternalCacheDir();
    }

    public String getDataCacheFile() {
        // The data cache always lives in internal storage, whether or not external storage is
        // available.
        return getInternalCacheDir() + File.separator + "za_data_cache";
    }
}
