/*
 * Draws the heat map as an overlay: each matched view gets a coloured radial dot whose strength
 * follows its value relative to the largest node value. A thread started in init builds a
 * 256-entry colour gradient, a 150-pixel radial dot and one recoloured dot for each percent from 0
 * to 100. Until the dot for a point's percent exists, that point gets no image. HeatMapTraveler
 * supplies points through setPoints, and refreshTask reruns refreshDots every 15 ms to add, place
 * and remove dot views.
 */
package com.growingio.android.sdk.circle.heatmap;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.circle.OverlayContainer;
import com.growingio.android.sdk.collection.AppState;
import com.growingio.android.sdk.models.HeatMapData;
import com.growingio.android.sdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class HeatMapView extends OverlayContainer {
    private Bitmap radialBitmap;
    private Context context;
    private HeatMapData[] nodes;
    private final int maxPercent = 100;
    private final int bitmapSize = 150;
    private final int radius = 75;
    private final int halfSize = 75;
    private final int lutSize = 256;
    private final int maxAlpha = 200;
    private final int refreshDelay = 15;
    private ArrayList<HeatMapPoint> points = new ArrayList<>();
    private ArrayList<HeatMapPoint> activePoints = new ArrayList<>();
    private int maxValue;
    // Filled by bitmapTask's thread while the UI thread reads it.
    private ConcurrentHashMap<Integer, Bitmap> bitmapCache = new ConcurrentHashMap<>();
    private int[] colorLookup;
    private ArrayList<View> dotViews = new ArrayList<>();
    private Runnable bitmapTask = new Runnable() {
        public void run() {
            HeatMapView.this.createColorLookup();
            HeatMapView.this.createDotBitmap();
            for (int i = 0; i <= maxPercent; i++) {
                HeatMapView.this.cacheBitmap(i);
            }
        }
    };
    private Runnable refreshTask = new Runnable() {
        public void run() {
            HeatMapView.this.refreshDots();
            ThreadUtils.postOnUiThreadDelayed(HeatMapView.this.refreshTask, refreshDelay);
        }
    };

    /**
     * Uses integer division, so value 30 with maxValue 120 gives 25; when no item value is above
     * 0, every point uses 50.
     */
    private int toPercent(int value) {
        if (this.maxValue == 0) {
            return 50;
        }
        return (value * maxPercent) / this.maxValue;
    }

    // Scales each pixel's alpha, colours it from the lookup and caps the alpha at 200
    private Bitmap applyAlphaScale(Bitmap bitmap, float alphaScale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < size; i++) {
            // alphaScale lies between 0.4 and 1.0, so originAlpha stays within 0 to 255 and is a
            // valid index into colorLookup. At scale 0.55 a pixel with alpha 255 becomes 140 and
            // takes entry 140. At scale 1.0 it takes entry 255 but is drawn with alpha 200. Only
            // the RGB part of the lookup entry is kept.
            int originAlpha = (int) (((float) ((pixels[i] >> 24) & 255)) * alphaScale);
            pixels[i] = ((originAlpha <= maxAlpha ? originAlpha : maxAlpha) << 24) | (this.colorLookup[originAlpha] & 16777215);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private Bitmap getCachedBitmap(HeatMapPoint point) {
        // Gives null until the background thread has cached this percent, and refreshDots then
        // retries on its next pass.
        return this.bitmapCache.get(toPercent(point.value));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HeatMapView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundColor(855638016);
        new Thread(this.bitmapTask).start();
        ThreadUtils.postOnUiThreadDelayed(this.refreshTask, refreshDelay);
    }

    public void show2() {
        setVisibility(View.VISIBLE);
        // Cancelling first keeps a single self-reposting refresh chain rather than two.
        ThreadUtils.cancelTaskOnUiThread(this.refreshTask);
        ThreadUtils.postOnUiThreadDelayed(this.refreshTask, refreshDelay);
    }

    // The refresh runs only while the view is shown and attached, so a removed view is let go.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThreadUtils.cancelTaskOnUiThread(this.refreshTask);
        ThreadUtils.postOnUiThreadDelayed(this.refreshTask, refreshDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThreadUtils.cancelTaskOnUiThread(this.refreshTask);
        super.onDetachedFromWindow();
    }

    private void addDot(View dot) {
        this.dotViews.add(dot);
        addView(dot);
    }

    private void cacheBitmap(int percent) {
        // Percent 0 scales alpha by 0.4 and percent 100 by 1.0; for example, percent 25 gives 0.4
        // + 0.15 = 0.55.
        float alphaScale = (((float) percent) / maxPercent) * 0.6f;
        if (!this.bitmapCache.containsKey(percent)) {
            this.bitmapCache.put(percent, applyAlphaScale(Bitmap.createBitmap(this.radialBitmap), 0.4f + alphaScale));
        }
    }

    private void removeDot(View dot) {
        this.dotViews.remove(dot);
        removeView(dot);
    }

    private void refreshDots() {
        HeatMapPoint point;
        View dot;
        this.activePoints.clear();
        this.activePoints.addAll(this.points);
        int pointCount = this.activePoints.size();
        int dotIndex = 0;
        // Marks the dots refreshed in this pass; dots without it are removed below
        Object tag = new Object();
        for (int i = 0; i < pointCount; i++) {
            point = this.activePoints.get(i);
            // Images are made lazily once the point's bitmap is cached. A dot removed on an
            // earlier pass is added again by the next check.
            if (point.imageView == null) {
                Bitmap bitmap = getCachedBitmap(point);
                if (bitmap != null) {
                    point.showImage(this.context, bitmap);
                    addDot(point.imageView);
                }
            }
            if (point.imageView != null && point.imageView.getParent() == null) {
                addDot(point.imageView);
            }
            // Only dots whose views are shown get this pass's tag. A new dot for a hidden view is
            // removed below and added again on a later pass.
            if (point.imageView != null && point.isViewShown()) {
                point.updateImageLayout();
                point.imageView.setTag(84159249, tag);
            }
        }
        int dotCount = this.dotViews.size();
        while (dotIndex < dotCount) {
            dot = this.dotViews.get(dotIndex);
            if (dot.getTag(84159249) != tag) {
                removeDot(dot);
                // Stepping back keeps the index on the dot that shifted into the freed slot. With
                // dots a, b, c and b stale, c is checked next at index 1.
                dotIndex--;
                dotCount--;
            }
            dotIndex++;
        }
    }

    /**
     * Keeps maxValue as the largest item value across all nodes, never below 0, for toPercent to
     * divide by.
     */
    private void computeMaxValue() {
        this.maxValue = 0;
        int size = this.nodes.length;
        for (int i = 0; i < size; i++) {
            for (HeatMapData.Item nodeInfo : this.nodes[i].getItems()) {
                int value = nodeInfo.getValue();
                if (value > this.maxValue) {
                    this.maxValue = value;
                }
            }
        }
    }

    private void createColorLookup() {
        Bitmap bitmap = Bitmap.createBitmap(lutSize, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint clrPaint = new Paint();
        // A 256-pixel strip graded blue, green, yellow, red; CLAMP keeps pure blue below the 0.25
        // stop, so all low alphas map to blue.
        clrPaint.setShader(new LinearGradient(0.0f, 0.0f, lutSize, 1.0f, new int[]{Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED}, new float[]{0.25f, 0.55f, 0.85f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawLine(0.0f, 0.0f, lutSize, 1.0f, clrPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        this.colorLookup = new int[lutSize];
        bitmap.getPixels(this.colorLookup, 0, lutSize, 0, 0, lutSize, 1);
    }

    private void createDotBitmap() {
        // Solid black out to 15% of the radius, then fading to transparent at the 75-pixel edge;
        // only its alpha is used, and colour comes from colorLookup.
        Shader shader = new RadialGradient(halfSize, halfSize, radius, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0.0f, 0.15f, 1.0f}, Shader.TileMode.CLAMP);
        Paint dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setShader(shader);
        RectF rect = new RectF(0.0f, 0.0f, bitmapSize, bitmapSize);
        this.radialBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        new Canvas(this.radialBitmap).drawOval(rect, dotPaint);
    }

    public void setPoints(ArrayList<HeatMapPoint> points) {
        this.points.clear();
        // Copies the list, because the traveler clears and refills its own list on each refresh.
        this.points.addAll(points);
    }

    public void setNodes(HeatMapData[] nodes) {
        this.nodes = nodes;
        computeMaxValue();
        // computeMaxValue has left maxValue at 0 here, so a short notice is shown instead.
        if (nodes.length == 0) {
            Toast.makeText(AppState.getInstance().getGlobalContext(), "当前页面尚无热图数据", Toast.LENGTH_SHORT).show();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
        // Stops the 15 ms refresh; show2 or a new attach restarts it.
        ThreadUtils.cancelTaskOnUiThread(this.refreshTask);
    }

    public void clearNodes() {
        this.nodes = new HeatMapData[0];
        this.points.clear();
    }
}
