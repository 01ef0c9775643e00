/*
 * These tests run the FileDownloader singleton against a stub backend. Files fetched under
 * "document" are saved in the StoragePaths cache directory as document/<name without query>. A
 * saved file whose size matches the server's is returned without a fetch and without progress
 * calls; a different size is fetched again. Cancelling reports cancel, deletes the partial file,
 * and is reset by the next download. The Outcome listener records how the download ended and opens
 * a latch that the test waits on for up to 10 s.
 */
package com.lantatec.android.ishare.util;

import com.minofen.appbasemodule.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.StubBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FileDownloader：同样大小的文件不再下载，取消 */
@RunWith(AppTestRunner.class)
public class FileDownloaderTest {
    StubBackend backend;
    String base;

    @Before
    public void startBackend() throws Exception {
        backend = new StubBackend();
        base = backend.start(0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** 记下下载的结果 ("success"、"error"、"cancel") */
    static class Outcome implements FileDownloader.DownloadListener {
        /**
         * Counted down once by whichever of cancel, error or success arrives first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String result;
        String path;
        /**
         * Stays 0 when a saved file is reused instead of fetched.
         */
        int progressCalls;

        private void end(String result, String path) {
            this.result = result;
            this.path = path;
            done.countDown();
        }

        @Override
        public void onCancel() {
            end("cancel", null);
        }

        @Override
        public void onProgress(int progress) {
            progressCalls++;
        }

        @Override
        public void onError(Exception ex) {
            end("error", null);
        }

        @Override
        public void onSuccess(String filePath) {
            end("success", filePath);
        }
    }

    private Outcome download(String name, Outcome outcome) throws InterruptedException {
        FileDownloader.getInstance().download(base + "/files/" + name, "document", outcome);
        // Fails the test if no end callback arrives within 10 s.
        assertTrue(outcome.done.await(10, TimeUnit.SECONDS));
        return outcome;
    }

    private static File saved(String name) {
        return new File(StoragePaths.instance.getCacheDir(), "document/" + name);
    }

    @Test
    public void fileOfSameSizeIsReusedOtherSizeFetchedAgain() throws Exception {
        // The query string "?v=1" is dropped from the saved file name.
        Outcome first = download("terms.pdf?v=1", new Outcome());
        assertEquals("success", first.result);
        File file = new File(first.path);
        assertEquals("terms.pdf", file.getName());
        byte[] fetched = Files.readAllBytes(file.toPath());

        // Same length as the fetched file but different bytes, so a reuse can be told apart from a
        // refetch.
        byte[] sameSize = new byte[fetched.length];
        Files.write(file.toPath(), sameSize);
        Outcome second = download("terms.pdf", new Outcome());
        assertEquals(first.path, second.path);
        assertEquals(0, second.progressCalls);
        // The bytes are unchanged, so reuse is decided by size alone, not by content.
        assertArrayEquals(sameSize, Files.readAllBytes(file.toPath()));

        // A 3-byte file differs in size, so the download runs again and restores the fetched
        // bytes.
        Files.write(file.toPath(), new byte[3]);
        assertEquals("success", download("terms.pdf", new Outcome()).result);
        assertArrayEquals(fetched, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelReportsCancelAndDeletesPartialFile() throws Exception {
        // 文件只有一块：取消在读完最后一块之后才到
        Outcome cancelled = download("claim.pdf", new Outcome() {
            @Override
            public void onProgress(int progress) {
                // Cancel is called from inside the progress callback; it is still reported as
                // cancel and the saved file removed.
                FileDownloader.getInstance().cancel();
            }
        });
        assertEquals("cancel", cancelled.result);
        assertFalse(saved("claim.pdf").exists());
        // 取消标记在下一次下载时重置
        assertEquals("success", download("claim.pdf", new Outcome()).result);
    }
}
