/*
 * Helpers for resolving content URIs: four predicates compare a Uri's authority with the
 * authorities of known document providers, and getDataColumn asks a content provider for the _data
 * file path of a record.
 */
package com.minofen.appbasemodule.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    public static boolean isExternalStorageDocument(Uri uri) {
        // equals is called on the constant, so a Uri with a null authority gives false instead of
        // throwing.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * 查询 uri 对应记录的 _data 列 (文件路径)，查不到时返回 null
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            // The projection is only the DATA column; selection and selectionArgs are passed
            // straight through, and null for both means no extra filter.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // Only the first row is read; a null cursor or an empty result falls through to return
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider did not
                // return the column; the finally block still closes the cursor.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            // Runs on the return path, the null path and on exceptions, so a cursor is closed
            // whenever query returned one.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
