/*
 * Draws a standard horizontal progress bar and, while showNumber is true, paints the progress as a
 * percentage label whose left edge slides across the bar with the progress. The setters change the
 * paint or the flag and call invalidate, so the next onDraw uses the new state. onDraw draws the
 * bar first and then the label on top of it.
 */
package com.minofen.appbasemodule.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 水平进度条，可在已完成部分的末端显示百分比数字。
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    /**
     * Anti-aliased paint used only for the label; the constructor sets its size, and its colour
     * stays at the Paint default until setNumberColor is called.
     */
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showNumber = true;

    public HorizontalProgressBarWithNumber(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 10sp to pixels with the display metrics, so the label follows the screen
        // density and the user's font scale.
        numberPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    /** 已完成部分的颜色 */
    public void setProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
        invalidate();
    }

    public void setNumberColor(int color) {
        numberPaint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showNumber) {
            String text = getProgress() + "%";
            // The width the label's left edge can travel: the content width minus the label's own
            // width, so at full progress the label ends at the right padding instead of running
            // past it; e.g. width 200, no padding and a 20px label give a track of 180.
            float track = getWidth() - getPaddingLeft() - getPaddingRight() - numberPaint.measureText(text);
            // With that track, progress 50 of max 100 gives x = 0 + 180 * 50 / 100 = 90; the
            // arithmetic is in float, so a max of 0 yields Infinity or NaN rather than an
            // exception.
            float x = getPaddingLeft() + track * getProgress() / getMax();
            // Baseline that centres the text vertically: ascent is negative, so height minus
            // (ascent + descent), halved, puts the middle of the glyph box at height / 2.
            float y = (getHeight() - numberPaint.ascent() - numberPaint.descent()) / 2f;
            canvas.drawText(text, x, y, numberPaint);
        }
    }
}
