/*
 * All public methods synchronize on the singleton, so lookups and whole-file write-backs happen
 * one at a time. Keys join group and key with "/".
 */
package com.lantatec.android.ishare.appbase;

import com.minofen.appbasemodule.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 按 group + key 存取的数据缓存, 保存在 StoragePaths.getDataCacheFile() 里, 重启后仍在。
 * 文件在第一次使用时读入, 每次 put / remove 后整体写回。
 */
public class DataCache {
    public static final DataCache instance = new DataCache();
    private HashMap<String, Serializable> cache;

    private DataCache() {
    }

    public synchronized Object get(String group, String key) {
        // The joined key can coincide for different pairs. For example, group "a/b" with key "c"
        // and group "a" with key "b/c" both map to "a/b/c" and share one entry.
        return load().get(group + "/" + key);
    }

    public synchronized void put(String group, String key, Serializable value) {
        load().put(group + "/" + key, value);
        save();
    }

    public synchronized void remove(String group, String key) {
        load().remove(group + "/" + key);
        save();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Serializable> load() {
        // The empty map is assigned before reading. If the read fails, the cache stays empty, and
        // the next put or remove writes that map over the damaged file.
        if (cache == null) {
            cache = new HashMap<>();
            File file = new File(StoragePaths.instance.getDataCacheFile());
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    cache = (HashMap<String, Serializable>) in.readObject();
                } catch (Exception e) {
                    // 文件损坏或类已改变: 从空缓存开始
                    e.printStackTrace();
                }
            }
        }
        return cache;
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(StoragePaths.instance.getDataCacheFile()))) {
            // Writes the entire map on each change, so the cost grows with the cache size. A
            // failed write is only printed, leaving the in-memory map ahead of the file.
            out.writeObject(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
