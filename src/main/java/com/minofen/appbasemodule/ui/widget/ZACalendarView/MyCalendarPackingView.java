/*
 * Wraps CustomCalendarView with a month and year header and previous and next arrows, configured
 * from the MyCalendarPackingView styled attributes. init first copies those attributes into the
 * calendar's static fields, then inflates the layout, so the inflated calendar picks up text
 * colour and size when it is built. It then binds the header views and the arrow listeners. The
 * header TextViews hold the current month and year: setDate writes them, and each arrow click
 * reads them back through shiftMonth, rewrites them, passes the new year and month to the calendar
 * and notifies the OnDateChangedListener.
 */
package com.minofen.appbasemodule.ui.widget.ZACalendarView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.minofen.appbasemodule.R;

/**
 * CalendarPackingView增加每月的增加和减少，并和CustomCalendarView连接
 */
public class MyCalendarPackingView extends LinearLayout {

    /**
     * Called after an arrow click with the new year, the month as 1–12, and that month's day count
     * from CalendarUtils.getDaysInMonth.
     */
    public interface OnDateChangedListener{
        void onDateChanged(int year, int month, int daysInMonth);
    }

    private CustomCalendarView calendarView;
    private TextView monthText;
    private TextView yearText;

    private OnDateChangedListener listener;

    /**
     * Becomes the calendar view's top margin below the header, read as a RelativeLayout margin, so
     * the inflated layout must give the calendar a RelativeLayout parent; it defaults to 8 dp.
     */
    private float headerMargin;

    /** 行间距 **/
    private int rowSpacing;

    private int textColor;

    // 12个月
    private String[] monthNames = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
    private int[] monthNumbers = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    public MyCalendarPackingView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MyCalendarPackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MyCalendarPackingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init (Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MyCalendarPackingView, defStyle, 0);
        // Each present attribute is written into a CustomCalendarView static, and each absent one
        // gets a dp default. These statics are shared by all calendar views, so the packing view
        // built last decides them.
        if (a.hasValue(R.styleable.MyCalendarPackingView_rowSpacing)) {
            rowSpacing = (int)a.getDimension(
                    R.styleable.MyCalendarPackingView_rowSpacing, dpToPx(context, 10));
            CustomCalendarView.rowSpacing = rowSpacing;
        } else {
            CustomCalendarView.rowSpacing = dpToPx(context, 10);
        }

        if (a.hasValue(R.styleable.MyCalendarPackingView_textColor)) {
            textColor = a.getColor(R.styleable.MyCalendarPackingView_textColor, 0xFF282828);
            CustomCalendarView.textColor = textColor;
        } else {
            CustomCalendarView.textColor = 0xFF282828;
        }

        if (a.hasValue(R.styleable.MyCalendarPackingView_textSize)) {
            CustomCalendarView.textSize = (int)a.getDimension(
                    R.styleable.MyCalendarPackingView_textSize, dpToPx(context, 15));
        } else {
            CustomCalendarView.textSize = dpToPx(context, 15);
        }
        // gridTopOffset defaults to the row spacing assigned just above, so this block must stay
        // after the rowSpacing block.
        if (a.hasValue(R.styleable.MyCalendarPackingView_gridTopOffset)) {
            CustomCalendarView.gridTopOffset = (int)a.getDimension(
                    R.styleable.MyCalendarPackingView_gridTopOffset, CustomCalendarView.rowSpacing);
        } else {
            CustomCalendarView.gridTopOffset = CustomCalendarView.rowSpacing;
        }
        if (a.hasValue(R.styleable.MyCalendarPackingView_extraTopMargin)) {
            CustomCalendarView.extraTopMargin = (int)a.getDimension(
                    R.styleable.MyCalendarPackingView_extraTopMargin, 0);
        } else {
            CustomCalendarView.extraTopMargin = 0;
        }

        if (a.hasValue(R.styleable.MyCalendarPackingView_headerMargin)) {
            headerMargin = a.getDimension(
                    R.styleable.MyCalendarPackingView_headerMargin, dpToPx(context, 8));
        } else {
            headerMargin = dpToPx(context, 8);
        }
        Drawable leftButtonImage = null;
        if (a.hasValue(R.styleable.MyCalendarPackingView_leftButtonImage)) {
            leftButtonImage = a.getDrawable(
                    R.styleable.MyCalendarPackingView_leftButtonImage);
        }
        Drawable rightButtonImage = null;
        if (a.hasValue(R.styleable.MyCalendarPackingView_rightButtonImage)) {
            rightButtonImage = a.getDrawable(
                    R.styleable.MyCalendarPackingView_rightButtonImage);
        }
        // Both drawables were already taken out, so nothing below reads the recycled TypedArray.
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflation must come after the statics are set, because CustomCalendarView reads
        // textColor and textSize in its constructor.
        inflater.inflate(R.layout.view_calendar_packing, this, true);

        calendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
        monthText = (TextView) findViewById(R.id.month_text);
        yearText = (TextView) findViewById(R.id.year_text);
        monthText.setTextColor(CustomCalendarView.textColor);
        yearText.setTextColor(CustomCalendarView.textColor);
        // Header text is 1 dp larger than the day text.
        monthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomCalendarView.textSize + dpToPx(context, 1));
        yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomCalendarView.textSize + dpToPx(context, 1));

        if (leftButtonImage != null) {
            ImageView img = (ImageView) findViewById(R.id.left_button);
            img.setImageDrawable(leftButtonImage);
        }
        if (rightButtonImage != null) {
            ImageView img = (ImageView) findViewById(R.id.right_button);
            img.setImageDrawable(rightButtonImage);
        }

        ((RelativeLayout.LayoutParams)calendarView.getLayoutParams()).topMargin = (int)headerMargin;

        // 设置左右箭头事件
        findViewById(R.id.left_button).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to VdsAgent before the month changes.
                VdsAgent.onClick(this, v);
                // Steps back one month. A null result, when the header text is not a known month
                // name, leaves the calendar and the listener untouched.
                int date[] = shiftMonth(true);
                if (date != null) {
                    calendarView.setYear(date[0]);
                    calendarView.setMonth(date[1]);
                    if (listener != null) {
                        listener.onDateChanged(date[0], date[1], CalendarUtils.getDaysInMonth(date[0], date[1]));
                    }
                }
            }
        });
        findViewById(R.id.right_button).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Same as the left arrow, but one month forward.
                int date[] = shiftMonth(false);
                if (date != null) {
                    calendarView.setYear(date[0]);
                    calendarView.setMonth(date[1]);
                    if (listener != null) {
                        listener.onDateChanged(date[0], date[1], CalendarUtils.getDaysInMonth(date[0], date[1]));
                    }
                }
            }
        });
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /** 显示某年某月 (1-12)，箭头从这里开始切换 */
    public void setDate(int year, int month) {
        // month must be 1–12, or monthNames[month − 1] throws. Arrow clicks later read this header
        // text, so this method must be called before the first click.
        monthText.setText(monthNames[month - 1]);
        yearText.setText("" + year);
        calendarView.setYear(year);
        calendarView.setMonth(month);
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 2.625 is 39.375 + 0.5 = 39.875, which
     * truncates to 39.
     */
    public static int dpToPx(Context context, float dp) {
        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;
        return (int)((dp * scale) + 0.5f);
    }


    // 箭头切换的逻辑
    private int[] shiftMonth(boolean pre) {
        // The current month is found by matching monthText against monthNames, so the header must
        // hold one of these exact strings. yearText must parse as an integer, or Integer.valueOf
        // throws.
        int date[] = new int[]{0, 0};
        for (int i = 0; i < monthNames.length; i++) {
            if ((monthText.getText().toString()).equals(monthNames[i])) {
                if (!pre) {
                    // Among the names, only 十二月 contains 十二月, so this is the wrap at the end of
                    // the year: the text becomes 一月, the year goes up by one, and {year + 1, 1} is
                    // returned.
                    if (monthNames[i].contains(monthNames[11])) {
                        monthText.setText(monthNames[0]);
                        int nextYear = Integer.valueOf(yearText.getText().toString()) + 1;
                        yearText.setText("" + nextYear);
                        date[0] = nextYear;
                        date[1] = 1;
                        return date;
                    } else {
                        // Index i is month i + 1, so the next month is i + 2; e.g. 三月 at index 2
                        // returns month 4 with the same year.
                        monthText.setText(monthNames[i + 1]);
                        date[0] = Integer.valueOf(yearText.getText().toString());
                        date[1] = i + 2;
                        return date;
                    }
                } else if (pre && !monthNames[i].equals(monthNames[0])) {
                    // Going back from index i gives month i; e.g. 三月 returns 2.
                    monthText.setText(monthNames[i - 1]);
                    date[0] = Integer.valueOf(yearText.getText().toString());
                    date[1] = i;
                    return date;
                } else if (pre && monthNames[i].equals(monthNames[0])) {
                    // Stepping back from 一月 sets the text to 十二月 and lowers the year by one,
                    // returning {year − 1, 12}.
                    monthText.setText(monthNames[11]);
                    int previousYear = Integer.valueOf(yearText.getText().toString()) - 1;
                    yearText.setText("" + previousYear);
                    date[0] = previousYear;
                    date[1] = 12;
                    return date;
                }
            }
        }
        // Reached only when monthText matched no month name, in which case no header text has
        // changed.
        return null;
    }
}
