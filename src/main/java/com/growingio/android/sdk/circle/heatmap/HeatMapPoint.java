/*
 * Holds one heat-map marker: a matched view, the index, value and ratio of its data item, and the
 * ImageView that draws its dot. HeatMapView creates the image with showImage once a dot bitmap for
 * the point's value is cached. On each refresh it calls isViewShown and updateImageLayout to keep
 * the image over the view.
 */
package com.growingio.android.sdk.circle.heatmap;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.growingio.android.sdk.models.HeatMapData;
import com.growingio.android.sdk.models.ViewNode;

public class HeatMapPoint {
    public View view;
    public int index;
    public int value;
    public double ratio;
    public ImageView imageView;

    public HeatMapPoint(ViewNode info, HeatMapData.Item nodeInfo) {
        this.index = nodeInfo.getIndex();
        this.value = nodeInfo.getValue();
        this.ratio = nodeInfo.getRatio();
        this.view = info.view;
    }

    public void reset() {
    }

    public void showImage(Context context, Bitmap bitmap) {
        this.imageView = new ImageView(context);
        this.imageView.setImageBitmap(bitmap);
        // The image starts sized to the view with no margins, and updateImageLayout moves it into
        // place; FIT_XY stretches the square dot bitmap to the view's width and height.
        this.imageView.setLayoutParams(new FrameLayout.LayoutParams(this.view.getWidth(), this.view.getHeight()));
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    // Moves the image over the view, only when its size or screen position changed
    public void updateImageLayout() {
        if (this.imageView != null) {
            int width = this.view.getWidth();
            int height = this.view.getHeight();
            int[] location = new int[2];
            this.view.getLocationOnScreen(location);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
            // New params are set only on a change, because setting them asks for a relayout and
            // this runs on every 15 ms refresh; the margins are the view's screen coordinates.
            if (lp == null || lp.width != width || lp.height != height || lp.leftMargin != location[0] || lp.topMargin != location[1]) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.leftMargin = location[0];
                params.topMargin = location[1];
                this.imageView.setLayoutParams(params);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isViewShown() {
        // Checks only the view itself, not its ancestors; a root view with no parent counts as not
        // shown.
        if (this.view.getVisibility() == View.VISIBLE && this.view.getAlpha() != 0.0f) {
            View rootView = this.view.getRootView();
            if (rootView != null && rootView.getParent() != null) {
                return true;
            }
        }
        return false;
    }
}
