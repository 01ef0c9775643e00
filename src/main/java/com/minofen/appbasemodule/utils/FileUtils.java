/*
 * Maps a file's extension to a MIME type through the platform MimeTypeMap.
 */
package com.minofen.appbasemodule.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /** 按文件扩展名取 MIME 类型，未知时返回 null */
    public static String getMimeType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is used as the extension;
        // "Photo.JPG" becomes "jpg", and Locale.US keeps the lowercasing the same on every device.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
