/*
 * Robolectric tests of how a web page reads a PDF through the bridge. They check the progress
 * dialog during the download and the start of PDFActivity with the url and file path. They also
 * check the results sent back to the page as a "reader" data result: PDFActivity's result, -1 for
 * a failed download, and 1 for a cancelled one. Each test opens a PageHost on /policy, and its
 * backend is stopped afterwards.
 */
package com.lantatec.android.ishare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lantatec.android.ishare.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 网页读 PDF：下载 (进度框)、PDFActivity、结果交回页面 */
@RunWith(AppTestRunner.class)
public class PdfReadTest {
    PageHost page;

    @Before
    public void openPage() throws Exception {
        page = new PageHost("/policy");
    }

    @After
    public void stopBackend() {
        page.backend.stop();
    }

    @Test
    public void readPdfDownloadsOpensPdfActivityAndReportsItsResult() throws Exception {
        // 网页从 JS 桥的线程调来; 对话框要在主线程建
        Thread bridgeThread = new Thread(() -> page.bridge.readPdf(page.base + "/files/policy.pdf", "保单"));
        bridgeThread.start();
        // Joining makes sure the bridge call has returned and posted its work before the main
        // looper is run.
        bridgeThread.join();
        // Exactly one main-thread task is run, so the dialog is checked while it is still showing,
        // before the download finishes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The download is done once WebViewActivity has asked to start an activity for a result.
        PageHost.waitFor(() -> shadowOf(page.activity).peekNextStartedActivityForResult() != null);
        assertFalse(dialog.isShowing());
        // The dialog closes at a final progress of 100.
        assertEquals(100, dialog.getProgress());

        Intent intent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(PDFActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page.base + "/files/policy.pdf", intent.getStringExtra("url"));
        File file = new File(intent.getStringExtra("path"));
        // The saved file must begin with the PDF signature %PDF.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "US-ASCII").startsWith("%PDF"));
        // Robolectric 没有 pdfium：PDFActivity 在这里总是交回"无法打开"
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        assertEquals("保单", ((TextView) pdf.findViewById(R.id.action_bar_title)).getText().toString());
        pdf.finish();
        Intent result = shadowOf(pdf).getResultIntent();
        // PDFActivity's result is handed back to WebViewActivity, which must pass its resultCode
        // and message extras to the page.
        shadowOf(page.activity).receiveResult(intent, shadowOf(pdf).getResultCode(), result);
        page.assertDataResult("reader", result.getIntExtra("resultCode", 0), result.getStringExtra("message"));
    }

    @Test
    public void failedDownloadReportsMinusOne() throws Exception {
        // 后台没有这个文件 (404)
        page.bridge.readDocument("pdf", page.base + "/files/missing.doc", "{\"title\":\"x\"}");
        // The backend answers 404, which is reported as -1 and closes the dialog.
        PageHost.waitFor(() -> page.lastJs().contains("reader"));
        page.assertDataResult("reader", -1, "下载失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void progressFollowsAndCancelReportsOne() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer held = PageHost.heldDownload(release);
        page.bridge.readDocument("pdf", "http://127.0.0.1:" + held.getAddress().getPort() + "/files/big.pdf", "{}");
        PageHost.idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // 2048 of the 4096 bytes have arrived, so progress reads 50.
        PageHost.waitFor(() -> dialog.getProgress() == 50);
        // The dialog is cancelled while the server is still holding back the second half.
        // Releasing the server afterwards only lets its handler finish; the page must receive 1.
        dialog.cancel();
        PageHost.idle();
        release.countDown();
        PageHost.waitFor(() -> page.lastJs().contains("reader"));
        page.assertDataResult("reader", 1, "取消下载");
        // A delay of 0 stops the held server at once.
        held.stop(0);
    }
}
