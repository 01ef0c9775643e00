/*
 * Renders a local PDF named by the "path" extra into a vertical column of bitmaps inside a scroll
 * view, using the "title" extra as the title. onCreate builds the views and calls showPages. It
 * then sets RESULT_OK in every case, with "resultCode" and "message" extras telling success or
 * failure, so the caller learns the outcome from the result intent rather than from the result
 * code.
 */
package com.lantatec.android.ishare.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lantatec.android.ishare.webview.ZAWebView;
import com.minofen.appbasemodule.ui.ActivityBase;

import java.io.File;

/**
 * 显示下载好的 PDF ("path"), 每页画成一张图排在滚动视图里。结果 ("resultCode", "message") 交回网页。
 */
public class PDFActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getIntent().getStringExtra("title"));

        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);

        Intent result = new Intent();
        try {
            // A missing "path" extra makes new File throw a NullPointerException, which the catch
            // below turns into the failure result.
            showPages(new File(getIntent().getStringExtra("path")), pages);
            result.putExtra("resultCode", ZAWebView.STATUS_READ_SUCCESS);
            result.putExtra("message", "打开成功");
        } catch (Throwable e) {
            // 坏文件、页数多时内存不够、设备上的 PdfRenderer 用不了：都交回失败，不让应用崩溃
            e.printStackTrace();
            result.putExtra("resultCode", ZAWebView.STATUS_READ_FAILED);
            result.putExtra("message", "文件无法打开");
        }
        // RESULT_OK is set on both paths, so the caller has to read the "resultCode" extra to tell
        // success from failure.
        setResult(RESULT_OK, result);
    }

    /**
     * 按屏幕宽度把每一页画成位图
     */
    private void showPages(File file, LinearLayout pages) throws Exception {
        // Each bitmap is as wide as the screen, and its height keeps the page's aspect ratio.
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next one is opened, because PdfRenderer allows
                // only one open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Integer arithmetic truncates. For example, a 612 by 792 page on a 1080 px
                    // wide screen gives 1080 * 792 / 612 = 1397 px.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                            Bitmap.Config.ARGB_8888);
                    // Fills the bitmap with white first, so areas the page leaves unpainted show
                    // white instead of transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView imageView = new ImageView(this);
                    imageView.setImageBitmap(bitmap);
                    imageView.setAdjustViewBounds(true);
                    pages.addView(imageView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }
}
