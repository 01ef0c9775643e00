/*
 * Starts a file download behind a progress dialog and reports the outcome to a DownloadCallback on
 * the activity's main thread. startDownload first refuses, through onError with a message, URLs
 * with nothing after their last slash and files whose clicked name has no known document, video or
 * audio extension. It then shows a 0 to 100 dialog and passes the URL and a type folder name to
 * FileDownloader. Each listener event is reposted with runOnUiThread. FileTypeChecker classifies
 * names by the lowercase text after their last dot, checked against fixed lists.
 */
package com.lantatec.android.ishare.util;

import android.app.Activity;
import android.text.TextUtils;

import com.minofen.appbasemodule.utils.Logger;
import com.lantatec.android.ishare.widget.dialog.DownloadProgressDialog;

import java.util.ArrayList;

/**
 * 下载处理函数
 *
 */
public class DownloadHelper {

    private static final String TAG = "h";

    /**
     * Every method is called on the activity's main thread through the runOnUiThread wrappers in
     * startDownload.
     */
    public interface DownloadCallback {

        public void onCancel();

        public void onSuccess(String filePath);

        public void onError(String error);
    }

    public static void download(final Activity activity,final String clickFileName, final String downloadUrl, DownloadCallback callback) {
        startDownload(activity,clickFileName, downloadUrl, callback);
    }

    private static void startDownload(final Activity activity,String clickFileName, final String downloadUrl, final DownloadCallback callback) {
        // This name only serves to refuse unusable URLs, because FileDownloader derives the saved
        // name itself and drops any query. For example, ".../f.pdf?x=1" is checked here as
        // "f.pdf?x=1" but saved as "f.pdf".
        String fileName = getFileNameFromUrl(downloadUrl);
        if(TextUtils.isEmpty(fileName)){
            callback.onError("下载地址错误，无法解析出文件名");
            return;
        }
        String type = null;
        // The folder type comes from clickFileName, not from the URL, and is tested in the order
        // document, video, audio. "notes.PDF" gives "document" and "clip.mp4" gives "video", while
        // "photo.jpg" matches none and is refused.
        if (FileTypeChecker.isDocument(clickFileName)) {
            type = "document";
        } else if (FileTypeChecker.isVideo(clickFileName)) {
            type = "video";
        } else if (FileTypeChecker.isAudio(clickFileName)) {
            type = "audio";
        }
        if (type == null) {
            callback.onError("文件格式不支持");
            return;
        }

        Logger.d(TAG, "init download");
        FileDownloader downloader = FileDownloader.getInstance();
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(activity, downloader);
        // A maximum of 100 matches the percentage that FileDownloader passes to onProgress.
        progressDialog.setMax(100);
        progressDialog.setMessage("正在下载");
        progressDialog.show();
        // Listener methods run on OkHttp's background thread; the dialog, the WebView and Toast
        // belong to the main thread, so each result is handed over to it.
        downloader.download(downloadUrl, type, new FileDownloader.DownloadListener() {

            @Override
            public void onSuccess(final String filePath) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's callback runs before the dialog is dismissed, and error and
                        // cancel keep the same order.
                        callback.onSuccess(filePath);
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // The exception detail is only printed; the callback receives a fixed message.
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("下载失败");
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onCancel() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel();
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            }
        });
    }

    public static String getFileNameFromUrl(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl))
            return null;
        int slashIndex = downloadUrl.lastIndexOf('/');
        if (slashIndex == -1 || slashIndex + 1 >= downloadUrl.length())
            return null;
        return downloadUrl.substring(slashIndex + 1);
    }

    /**
     * The static block fills the extension lists once, and afterwards they are only read. Every
     * check runs getExtension and then containsExtension.
     */
    public static class FileTypeChecker {

        private static final int Image = 1;
        private static final int Document = 2;
        private static final int Video = 3;
        private static final int Audio = 4;

        private static ArrayList<String> imageExtensions;
        private static ArrayList<String> documentExtensions;
        private static ArrayList<String> videoExtensions;
        private static ArrayList<String> audioExtensions;

        static {
            //init image ext
            imageExtensions = new ArrayList<String>();
            imageExtensions.add("jpg");
            imageExtensions.add("png");
            imageExtensions.add("jpeg");
            imageExtensions.add("gif");
            imageExtensions.add("bmp");
            imageExtensions.add("webp");

            //init document ext
            documentExtensions = new ArrayList<String>();
            documentExtensions.add("pdf");
            documentExtensions.add("excel");

            //init video ext
            videoExtensions = new ArrayList<String>();
            videoExtensions.add("mp4");

            //init audio ext
            audioExtensions = new ArrayList<String>();
            audioExtensions.add("mp3");
        }


        /**
         * A type code with no case, such as 0, leaves the result false.
         */
        public static boolean isFileType(int type, String fileName) {
            String ext = getExtension(fileName);
            boolean isSpecifiedType = false;
            switch (type) {
                case Image:
                    isSpecifiedType = containsExtension(ext, imageExtensions);
                    break;
                case Document:
                    isSpecifiedType = containsExtension(ext, documentExtensions);
                    break;
                case Video:
                    isSpecifiedType = containsExtension(ext, videoExtensions);
                    break;
                case Audio:
                    isSpecifiedType = containsExtension(ext, audioExtensions);
                    break;
            }
            return isSpecifiedType;
        }

        public static boolean isDocument(String fileName) {
            return isFileType(Document, fileName);
        }

        public static boolean isVideo(String fileName) {
            return isFileType(Video, fileName);
        }

        public static boolean isAudio(String fileName) {
            return isFileType(Audio, fileName);
        }

        /**
         * "Report.PDF" gives "pdf" and "a." gives "". A name with no dot gives a lastIndexOf of
         * -1, so the whole name is returned lowercased; a bare "MP4" therefore counts as video.
         */
        private static String getExtension(String fileName) {
            if (TextUtils.isEmpty(fileName))
                return "";
            int dotPosition = fileName.lastIndexOf(".");
            if (dotPosition == fileName.length() - 1)
                return "";
            String ext = fileName.substring(dotPosition + 1);
            return ext.toLowerCase();
        }

        /**
         * Linear scan that stops at the first case-insensitive match; an empty ext matches
         * nothing.
         */
        private static boolean containsExtension(String ext, ArrayList<String> extensions) {
            boolean found = false;
            for (int i = 0, len = extensions.size(); i < len; i++) {
                String extension = extensions.get(i);
                if (ext.equalsIgnoreCase(extension)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }
}
