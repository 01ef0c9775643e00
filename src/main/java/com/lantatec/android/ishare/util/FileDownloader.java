/*
 * Downloads a URL asynchronously with OkHttp into a type-named folder under the app cache dir. It
 * reports progress, success, cancel or error through DownloadListener on OkHttp's callback thread.
 * There is one shared instance with one cancel flag: cancel() affects whichever download is
 * running, and download() resets the flag, so a cancel made before a new download starts is
 * cleared. An existing file whose length equals the response's Content-Length is reused without
 * being written again.
 */
package com.lantatec.android.ishare.util;

import com.minofen.appbasemodule.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader{
    private static FileDownloader instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * volatile so the copy loop on OkHttp's thread sees a cancel() made from another thread.
     */
    private volatile boolean cancelled = false;

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void cancel() {
        cancelled = true;
    }

    public interface DownloadListener {

        public void onCancel();

        public void onProgress(int progress);

        public void onError(Exception ex);

        public void onSuccess(String filePath);


    }

    public void download(final String url, final String type, final DownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // Reset before the call is queued.
        cancelled = false;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                listener.onError(ex);
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buf = new byte[2048];
                int len = 0;
                String saveDir = createDownloadDir(type);
                try {
                    is = resp.body().byteStream();
                    // 服务器的错误页 (404 等) 不能当作下载好的文件
                    if (!resp.isSuccessful()) {
                        listener.onError(new IOException("HTTP " + resp.code()));
                        return;
                    }
                    // Returns -1 when the server sends no length, and then the reuse check below
                    // never matches.
                    long contentLength = resp.body().contentLength();
                    //文件已经存在则不再下载
                    File file = new File(saveDir, getFileName(url));
                    // A file with the same name and length counts as already downloaded, so
                    // onSuccess fires with no onProgress calls.
                    if (file.exists() && contentLength != -1 && file.length() == contentLength) {
                        listener.onSuccess(file.getAbsolutePath());
                        return;
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        // Cancellation is checked only between 2 KB reads.
                        if (cancelled) {
                            break;
                        }

                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: 1024 of 4096 bytes gives 0.25 × 100 = 25.
                        int progress = (int) (sum * 1.0f / contentLength * 100);
                        listener.onProgress(progress);
                    }
                    if (!cancelled) {
                        fos.flush();
                        //下载完成
                        listener.onSuccess(file.getAbsolutePath());
                    } else {
                        // 取消后删掉不完整的文件；取消在读完最后一块之后才到也回调 onCancel
                        file.delete();
                        listener.onCancel();
                    }
                } catch (Exception ex) {
                    listener.onError(ex);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * mkdirs returns false when the directory already exists. createNewFile then does nothing,
     * because the path is already there.
     */
    private String createDownloadDir(String type) throws IOException {
        //创建下载文件夹
        File saveDir = new File(StoragePaths.instance.getCacheDir(), type);
        if (!saveDir.mkdirs()) {
            saveDir.createNewFile();
        }
        return saveDir.getAbsolutePath();
    }

    private String getFileName(String url) {
        String path = url.split("\\?")[0];
        return path.substring(path.lastIndexOf("/") + 1)
                .replaceAll("\\?", "").replaceAll("=", "");
    }
}
