/*
 * Horizontal progress dialog tied to one FileDownloader. The back key and the "取消" button both end
 * in the cancel listener, which calls downloader.cancel(). Touches outside the dialog do not
 * cancel it.
 */
package com.lantatec.android.ishare.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lantatec.android.ishare.util.FileDownloader;

/**
 * 下载进度框 (横向进度条)。取消它 (返回键或"取消") 会取消下载。
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Activity activity, final FileDownloader downloader) {
        super(activity);
        setProgressStyle(STYLE_HORIZONTAL);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls cancel() rather than dismiss() so that the OnCancelListener runs.
                // dismiss() alone would close the dialog without stopping the download.
                cancel();
            }
        });
    }
}
