/*
 * These tests cover ImageUtils.getFilePathFromUri for file URIs, content URIs, Google Photos URIs
 * and DocumentsContract URIs, and calculateInSampleSize against a 480×800 target. A stub
 * MediaProvider registered under the "media" and "downloads" authorities answers queries from one
 * shared map. It also records the last URI queried, so the test can see which table a document URI
 * was sent to. The three document authorities are registered with the package manager as documents
 * providers so those URIs are handled as document URIs.
 */
package com.lantatec.android.ishare.util;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.lantatec.android.ishare.util.ImageUtils.getFilePathFromUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** ImageUtils：由 URI 找文件路径的各个分支，缩小倍数 */
@RunWith(AppTestRunner.class)
public class ImageUtilsTest {
    static final String EXTERNAL = "com.android.externalstorage.documents";
    static final String DOWNLOADS = "com.android.providers.downloads.documents";
    static final String MEDIA = "com.android.providers.media.documents";

    /** 媒体库、下载库的替身：按 _id (选择参数或 URI 末段) 答出 _data 列 */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so both registrations share one id-to-path map; it stays filled across tests in
         * the same JVM.
         */
        static final Map<String, String> files = new HashMap<>();
        static Uri lastQuery;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            lastQuery = uri;
            // The cursor uses the caller's projection but each row holds one value, so this
            // answers only one-column queries such as _data.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection arguments win; without them the id is the last path segment, e.g.
            // ".../images/media/12" gives "12".
            String path = files.get(args != null ? args[0] : uri.getLastPathSegment());
            // An unknown id gives an empty cursor, which callers see as no path.
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void filePathFromUriBranches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both authorities use the same class and so share the files map.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(MediaProvider.class, "downloads");
        MediaProvider.files.put("12", "/sdcard/DCIM/m.jpg");
        for (String authority : new String[]{EXTERNAL, DOWNLOADS, MEDIA}) {
            ResolveInfo info = new ResolveInfo();
            info.providerInfo = new ProviderInfo();
            info.providerInfo.authority = authority;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        }

        // A null URI gives null.
        assertNull(getFilePathFromUri(activity, null));
        assertEquals("/sdcard/a.jpg", getFilePathFromUri(activity, Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("/sdcard/DCIM/m.jpg", getFilePathFromUri(activity, Uri.parse("content://media/external/images/media/12")));
        // Id 13 is not in the map, so the query returns no row and the result is null.
        assertNull(getFilePathFromUri(activity, Uri.parse("content://media/external/images/media/13")));
        // For the Google Photos authority the path is the decoded last segment, with no query
        // made.
        assertEquals("/sdcard/g.jpg", getFilePathFromUri(activity,
                Uri.parse("content://com.google.android.apps.photos.content/0/%2Fsdcard%2Fg.jpg")));

        // 文档 URI：内置存储只认 primary 卷
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/x.jpg",
                getFilePathFromUri(activity, DocumentsContract.buildDocumentUri(EXTERNAL, "primary:DCIM/x.jpg")));
        // A document on any volume other than primary gives null.
        assertNull(getFilePathFromUri(activity, DocumentsContract.buildDocumentUri(EXTERNAL, "1A2B-3C4D:DCIM/x.jpg")));
        assertEquals("/sdcard/DCIM/m.jpg", getFilePathFromUri(activity, DocumentsContract.buildDocumentUri(DOWNLOADS, "12")));
        assertEquals(Uri.parse("content://downloads/public_downloads/12"), MediaProvider.lastQuery);
        // "image:12" sends id 12, as a selection argument, to the images table.
        assertEquals("/sdcard/DCIM/m.jpg", getFilePathFromUri(activity, DocumentsContract.buildDocumentUri(MEDIA, "image:12")));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaProvider.lastQuery);
        // The result is not checked; only that "video:" picks the video table.
        getFilePathFromUri(activity, DocumentsContract.buildDocumentUri(MEDIA, "video:12"));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaProvider.lastQuery);
    }

    /**
     * Only outWidth and outHeight are set, so no image is decoded; the target is 480 wide and 800
     * high.
     */
    private static int sampleSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return ImageUtils.getInstance().calculateInSampleSize(options, 480, 800);
    }

    @Test
    public void inSampleSizeIsRoundedRatioOfTheLessOversizedSide() {
        // Width and height are each divided by the target and rounded, and the smaller result
        // wins: 1600×2400 gives round(3.33)=3 and 3, so 3; 2400×1600 gives 5 and 2, so 2.
        assertEquals(1, sampleSize(480, 800));
        assertEquals(3, sampleSize(1600, 2400));
        assertEquals(2, sampleSize(2400, 1600));
        // 只有一边超出不多：四舍五入后不缩小
        assertEquals(1, sampleSize(1000, 1000));
    }
}
