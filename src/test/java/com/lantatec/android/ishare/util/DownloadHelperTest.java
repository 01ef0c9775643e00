/*
 * These tests check page-requested document downloads through a PageHost, which opens a page at
 * /policy with its own backend and JS bridge, and also DownloadHelper's static file-name and
 * file-type rules. Downloads run off the main thread, so the tests poll with PageHost.waitFor.
 * Results go back to the page as app2js_onDataResult calls, which assertDataResult checks by
 * channel name, code and message. Opening a file needs a viewer app; without one a toast is shown
 * instead.
 */
package com.lantatec.android.ishare.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.lantatec.android.ishare.activity.PageHost;
import com.lantatec.android.ishare.util.DownloadHelper.FileTypeChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 网页读 Excel，下载的拒绝规则，DownloadHelper 的文件名与类型规则 */
@RunWith(AppTestRunner.class)
public class DownloadHelperTest {
    /**
     * MIME type registered with MimeTypeMap in the first test so the viewer intent gets a type for
     * the .xlsx extension.
     */
    static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    PageHost page;

    @Before
    public void openPage() throws Exception {
        page = new PageHost("/policy");
    }

    @After
    public void stopBackend() {
        // PageHost owns the backend, so it is stopped after every test.
        page.backend.stop();
    }

    @Test
    public void excelGoesToViewerThroughFileProviderOrToastsWithoutOne() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("xlsx", XLSX);
        page.bridge.readDocument("excel", page.base + "/files/list.xlsx", "{}");
        // The viewer is started for a result, so the test waits until that start appears.
        PageHost.waitFor(() -> shadowOf(page.activity).peekNextStartedActivityForResult() != null);
        Intent view = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(XLSX, view.getType());
        // The file goes out through the app's FileProvider, and the read-grant flag is what lets
        // another app open it.
        assertEquals("com.lantatec.android.ishare.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // 查看程序经 FileProvider 读到下载的 xlsx (zip)
        try (InputStream in = page.activity.getContentResolver().openInputStream(view.getData())) {
            // "PK" is the zip signature, and xlsx files are zip archives, so the viewer receives
            // the downloaded bytes.
            assertEquals('P', in.read());
            assertEquals('K', in.read());
        }

        // 没装能看 Excel 的程序
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true) no activity resolves the view intent, so the helper shows the
        // toast instead of starting one.
        page.bridge.readDocument("excel", page.base + "/files/list.xlsx", "{}");
        PageHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Application Available to View Excel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void excelFailureAndCancelReportUnderExcel() throws Exception {
        // A failed download is reported on the "excel" channel with code -1.
        page.bridge.readDocument("excel", page.base + "/files/missing.xlsx.bak", "{}");
        PageHost.waitFor(() -> page.lastJs().contains("excel"));
        page.assertDataResult("excel", -1, "下载失败");

        CountDownLatch release = new CountDownLatch(1);
        // The held server lets the download reach 50 % and then waits on the latch, so the dialog
        // can be cancelled mid-download; the latch is released only after the cancel.
        HttpServer held = PageHost.heldDownload(release);
        page.bridge.readDocument("excel", "http://127.0.0.1:" + held.getAddress().getPort() + "/files/big.xlsx", "{}");
        PageHost.idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        PageHost.waitFor(() -> dialog.getProgress() == 50);
        dialog.cancel();
        PageHost.idle();
        release.countDown();
        PageHost.waitFor(() -> page.lastJs().contains("取消下载"));
        // Cancelling the progress dialog reports code 1 on the same "excel" channel.
        page.assertDataResult("excel", 1, "取消下载");
        held.stop(0);
    }

    @Test
    public void rejectsUrlWithoutFileNameAndUnknownType() {
        // A URL ending in "/" has no file name, so readPdf reports an error on the "reader"
        // channel without downloading.
        page.bridge.readPdf(page.base + "/files/", "条款");
        PageHost.idle();
        page.assertDataResult("reader", -1, "下载地址错误，无法解析出文件名");
        final String[] error = new String[1];
        // ".doc" is not a supported type, so onError runs before download returns (error[0] is
        // read straight after) and no progress dialog is opened.
        DownloadHelper.download(page.activity, "report.doc", page.base + "/files/report.doc", new DownloadHelper.DownloadCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(String filePath) {
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        assertEquals("文件格式不支持", error[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fileNameAndTypeRules() {
        // Null input and a string without "/" give null, as does a trailing "/"; the query string
        // stays part of the name.
        assertNull(DownloadHelper.getFileNameFromUrl(null));
        assertNull(DownloadHelper.getFileNameFromUrl("list.pdf"));
        assertNull(DownloadHelper.getFileNameFromUrl("http://h/files/"));
        assertEquals("a.pdf?v=1", DownloadHelper.getFileNameFromUrl("http://h/files/a.pdf?v=1"));
        // 页面传来的 "pdf"、"excel" 没有点，整个名字就是扩展名
        assertTrue(FileTypeChecker.isDocument("pdf"));
        // Type checks ignore case.
        assertTrue(FileTypeChecker.isDocument("Report.PDF"));
        assertFalse(FileTypeChecker.isDocument("list.xlsx"));
        // A trailing dot leaves an empty extension, which is not a document.
        assertFalse(FileTypeChecker.isDocument("pdf."));
        assertTrue(FileTypeChecker.isAudio("b.MP3"));
    }
}
