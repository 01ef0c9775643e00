/*
 * Does two jobs: it resolves a picked content Uri to a filesystem path, and it turns an image file
 * into a reduced JPEG encoded as Base64. For the second, encodeImageToBase64 calls
 * decodeSampledBitmap. That method reads the bounds only, picks a sample factor with
 * calculateInSampleSize for a 480 × 800 target, decodes again at that factor, and the result is
 * compressed at quality 40. getFilePathFromUri is static; the other methods run on a lazily
 * created shared instance.
 */
package com.lantatec.android.ishare.util;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import com.minofen.appbasemodule.utils.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 *
 * 图片编码，decode操作
 */
public class ImageUtils {
    private static ImageUtils instance;

    public static ImageUtils getInstance() {
        if (null == instance) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * 根据图片的uri获取文件实际路径
     *
     * @param context 上下文
     * @param uri     uri（必须是file://或content://开头）
     */
    public static String getFilePathFromUri(Activity context, Uri uri) {
        // A null context or Uri gives null.
        if (context == null || uri == null)
            return null;
        String imagePath = null;
        // Document Uris exist only from KitKat on and are handled per provider. A provider other
        // than the three below, or a non-primary volume, leaves the path null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(
                context, uri)) {
            if (UriUtils.isExternalStorageDocument(uri)) {
                //被选择的文件存在内置存储设备上
                String docId = DocumentsContract.getDocumentId(uri);
                // A document id like "primary:DCIM/a.jpg" becomes the external storage directory
                // plus "/DCIM/a.jpg".
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    imagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (UriUtils.isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // The document id must parse as a long, or Long.valueOf throws
                // NumberFormatException; it becomes the row id in public downloads.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                imagePath = UriUtils.getDataColumn(context, contentUri, null, null);
            } else if (UriUtils.isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // An id like "image:42" chooses the images table and queries _id = 42.
                String[] split = docId.split(":");
                String type = split[0];

                // A media type other than image, video or audio leaves contentUri null for the
                // query.
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[] {
                        split[1]
                };

                imagePath = UriUtils.getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (UriUtils.isGooglePhotosUri(uri))
                imagePath = uri.getLastPathSegment();
            else
                imagePath = UriUtils.getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Returns the smaller of the two rounded ratios, or 1 when the image already fits. Example:
     * 1200 wide and 1600 high against 480 × 800 gives round(2.0) = 2 and round(2.5) = 3, so the
     * factor is 2. The result is not limited to powers of two.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Float division, so ratios are rounded rather than truncated.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public Bitmap decodeSampledBitmap(String imgPath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(imgPath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    public String encodeImageToBase64(String imgPath) {

        File file = new File(imgPath);

        // A missing file gives null before any decoding.
        if (!file.exists())
            return null;
        //先计算出合适的inSampleSize，避免OOM
        Bitmap bm = decodeSampledBitmap(imgPath);
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        int quality = 40;//压缩质量，可自行调整
        // JPEG at quality 40. Base64.DEFAULT breaks the output into lines of 76 characters.
        bm.compress(Bitmap.CompressFormat.JPEG, quality, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
