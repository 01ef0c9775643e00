/*
 * Draws a one-month calendar grid as a ViewGroup: a row of seven weekday labels, then one TextView
 * per day taken from a BaseCalendarData adapter. setAdapter adds the children in that fixed order,
 * labels first and then days. onMeasure, onLayout and dispatchDraw all rely on that order,
 * together with the year and month from setYear and setMonth, which decide the column of day 1.
 * Colours, text size and spacing come from static fields that MyCalendarPackingView assigns, so
 * every instance shares them and they must be set before a view is constructed. dispatchDraw then
 * paints marker dots and icons over the laid-out cells.
 */
package com.minofen.appbasemodule.ui.widget.ZACalendarView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomCalendarView extends ViewGroup {
private Context context;
private Paint paint;
/**
 * Column 0 holds the first entry, and onLayout places each day view under the label with the same
 * column index.
 */
private String[] weekDayNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
private View[] weekLabels;
/**
 * Static, so one value is shared by every calendar view; it is read only when labels and day views
 * are created, so a later change affects only views created afterwards.
 */
public static int textColor = 0xFFFFFFFF;
public static float textSize;
private BaseCalendarData adapter;

/** 是否强制去除标记**/
private boolean suppressMarks = true;
/** 是否显示标注 **/
private boolean showMarks = true;

/**
 * 每个的宽度
 */
private float cellWidth = 0f;

/**
 * Height of each day row. onMeasure raises it to the tallest day view it measures and never lowers
 * it, except that the no-days case sets it to 30 dp.
 */
private float rowHeight = 0f;

/**
 * -1 means not set; while year or month is -1, every pass uses 0 as the first-day value instead of
 * asking CalendarUtils.
 */
private int year = -1;
private int month = -1;

/** 行间距 **/
public static float rowSpacing;

/** 日期区域距星期行的偏移 **/
public static float gridTopOffset;

/**
 * Only onMeasure adds this, and onLayout ignores it, so with a non-exact height it becomes empty
 * space below the grid.
 */
public static float extraTopMargin;

/**
 * Extra horizontal space per column, set to 12 dp in init; each column is cellWidth + cellPadding
 * wide, and children are centred in it.
 */
private static float cellPadding;

private ArrayList<ArrayList<View>> rowViews = new ArrayList<>();
private ArrayList<Integer> dayCache = new ArrayList<>();
/**
 * Decoded icon bitmaps keyed by drawable resource id, so each icon is decoded once and reused on
 * every later draw.
 */
private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

int selectedIndex = 0;
/**
 * Every child is added with wrap-content size, so measureChildren gives each label and day view
 * the natural size of its text.
 */
ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

public CustomCalendarView(Context context) {
    super(context);
    init (context, null, 0);
}

public CustomCalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init (context, attrs, 0);
}

public CustomCalendarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init (context, attrs, defStyle);
}

/**
 * Builds the seven weekday label TextViews once, and every setAdapter call re-adds these same
 * objects. It reads the static textColor and textSize at this moment, which is why the packing
 * view sets them before it inflates this view.
 */
private void init (Context context, AttributeSet attrs, int defStyle) {
    this.context = context;
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    // Fill colour of the marker dots; drawBitmap reuses the same paint for icons.
    paint.setColor(0xFF25BD59);
    weekLabels = new View[7];
    for (int i = 0; i < 7; ++i) {
        TextView tv = new TextView(this.context);
        tv.setText(weekDayNames[i]);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        weekLabels[i] = tv;
    }
    cellPadding = MyCalendarPackingView.dpToPx(this.context, 12f);
}

/**
 * 测量中内存高度为wrap情况下 按每行长度等分
 *
 */
@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthMode =  MeasureSpec.getMode(widthMeasureSpec);

    int suggestedWidth = MeasureSpec.getSize(widthMeasureSpec);
    int suggestedHeight =  MeasureSpec.getSize(heightMeasureSpec);
    int childWidth = 0;
    int childHeight = 0;
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    int childCount = getChildCount();
    // cellWidth becomes the widest child including the labels, while rowHeight only considers the
    // day views at index 7 and up.
    for (int i = 0; i < childCount; ++i) {
        View v = getChildAt(i);
        childWidth = v.getMeasuredWidth();
        childHeight = v.getMeasuredHeight();
        if(i > 6){
            if(rowHeight < childHeight){
                rowHeight = childHeight;
            }
        }
        if (cellWidth < childWidth) {
            cellWidth = childWidth;
        }
    }

    // Same first-day value as in onLayout and dispatchDraw: a value k from 1 to 7 puts day 1 in
    // column k − 1, and a result of 0 is mapped to 7, column 6, under the last label.
    int dayOfWeek = 0;
    if (year != -1 && month != -1) {
        dayOfWeek = CalendarUtils.getFirstDayOfWeek(year, month);
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
    }
    // weekCount is the number of day rows above the last one. Example: 30 days with dayOfWeek 1
    // gives 37 children, 37 / 7 = 5, minus 1 = 4 rows, and days 29–30 form the last row. With 28
    // days there are 35 children, an exact multiple of 7, so 5 − 2 = 3.
    int weekCount;
    if ((childCount + dayOfWeek - 1) % 7 == 0) {
        weekCount = (childCount + dayOfWeek - 1) / 7;
        weekCount  = weekCount - 2;
    } else {
        weekCount = (childCount + dayOfWeek - 1) / 7;
        weekCount  = weekCount - 1;
    }
    int measureHeight = 0;
    int measureWidth = 0;

    // 若第一行为星期控件，childCount=0时应取默认子元素设置
    if (childCount == 0 || childCount == 7) {
        // With no day views, the height comes from a fixed 30 dp row height instead of from
        // measured children.
        rowHeight = MyCalendarPackingView.dpToPx(context, 30f);
        measureHeight = (weekCount + 6) * (int) rowHeight;
    } else {
        // weekCount rows of rowHeight plus rowSpacing, plus the label row and both top offsets;
        // the tallest view of the last row is added below this.
        measureHeight = (int) (rowHeight + rowSpacing) * weekCount + getChildAt(0).getMeasuredHeight() + (int) gridTopOffset + (int) extraTopMargin;
        // 最后一行子元素的最大高度
        int lastRowCurrentDayCount = (dayOfWeek + adapter.getDayCount() - 1) % 7;
        // Number of days in the last row: with dayOfWeek 1 and 30 days, (1 + 30 − 1) % 7 = 2. A
        // remainder of 0 means the row is full, so 7.
        if (lastRowCurrentDayCount == 0) {
            lastRowCurrentDayCount = 7;
        }
        int lastRowMaxChildHeight = 0;
        for (int i = 0; i < lastRowCurrentDayCount; i++) {
            // The day views follow the seven labels, so the last one is the last child.
            View v = getChildAt(childCount - 1 - i);
            if (lastRowMaxChildHeight < v.getMeasuredHeight()) {
                lastRowMaxChildHeight =  v.getMeasuredHeight();
            }
        }
        measureHeight = measureHeight + lastRowMaxChildHeight;

        // 判断最后一行是否有标记图
        if (adapter != null && adapter.hasMarkers()) {
            // Icons are drawn centred in the spacing gap below their row, so one extra rowSpacing
            // is reserved if any day in the last row has an icon (iconResId not -1).
            for (int i = 0; i < lastRowCurrentDayCount; i++) {
                if (adapter.getDay(adapter.getDayCount() - 1 - i).iconResId != -1) {
                    measureHeight += (int)rowSpacing;
                    break;
                }
            }
        }
    }
    // Without an exact width, the grid is seven columns of the widest child plus padding. With an
    // exact width, cellWidth is recomputed so that seven columns fill it, e.g. 700 px with 36 px
    // padding gives 64.
    measureWidth = (int) ((cellWidth + cellPadding) * 7f);
    if (widthMode == MeasureSpec.EXACTLY) {
        cellWidth = suggestedWidth / 7f - cellPadding;
        measureWidth = suggestedWidth;
    }
    if (heightMode == MeasureSpec.EXACTLY) {
        measureHeight = suggestedHeight;
    }

    setMeasuredDimension(measureWidth, measureHeight);
}

@Override
protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int childWidth;
    int childHeight;
    float cl;
    float ct;
    int dayOfWeekFirstDay = 0;
    if (year != -1 && month != -1) {
        dayOfWeekFirstDay = CalendarUtils.getFirstDayOfWeek(year, month);
        if (dayOfWeekFirstDay == 0) {
            dayOfWeekFirstDay = 7;
        }
    }
    int childCount = getChildCount();
    for (int i = 0; i < childCount; ++i) {
        View view = getChildAt(i);
        childWidth = view.getMeasuredWidth();
        childHeight = view.getMeasuredHeight();
        // Centres the child horizontally in its column of width cellWidth + cellPadding.
        float horizontalPadding = (cellWidth + cellPadding - childWidth) / 2f;
        // 星期标注的位置
        if (i < 7) {
            // Labels fill row 0 at the very top, one per column.
            cl = (int) ((cellWidth + cellPadding) * (i % 7) + horizontalPadding);
            ct = 0;
            view.layout((int) cl, (int) ct, (int) cl + childWidth, (int) ct + childHeight);
        } else {
            // 日数字位置
            cl = (cellWidth + cellPadding) * ((i + dayOfWeekFirstDay - 1) % 7) + horizontalPadding;
            // Child i is day i − 6 and sits at grid position i + dayOfWeekFirstDay − 1;
            // subtracting 1 from the row removes the label row. Example: with first day 3, child 7
            // (day 1) is at position 9, column 2, row 0, and child 13 (day 7) is at position 15,
            // column 1, row 1. Rows start below the labels plus gridTopOffset, and each child is
            // centred vertically in rowHeight.
            ct = gridTopOffset + getChildAt(0).getMeasuredHeight() + (rowHeight - childHeight) / 2 + ((i + dayOfWeekFirstDay - 1) / 7 - 1) * (rowHeight + rowSpacing);

            view.layout((int) cl, (int) ct, (int) cl + childWidth, (int) ct + childHeight);
        }
    }
}

@Override
protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    /** 屏蔽点点**/
    if (showMarks == false || suppressMarks) {
        return;
    }

    int dayCount = adapter.getDayCount();
    int firstDay = 0;
    if (year != -1 && month != -1) {
        firstDay = CalendarUtils.getFirstDayOfWeek(year, month);
        if (firstDay == 0) {
            firstDay = 7;
        }
    }

    for (int i = 0; i < dayCount; ++i) {
        DayItem item = adapter.getDay(i);
        if (item == null) {
            // A null day item ends drawing with an exception instead of being skipped.
            throw new IllegalArgumentException("The getItem is null.");
        }

        // 左起第 i 个的位置
        if (i != 0 && item.showDots == true) {
            // Here i is the day index, not the child index. cellIndex is the grid position, so
            // its row is cellIndex / 7 with no label offset.
            int cellIndex = firstDay + i - 1;
            // The dots straddle the left edge of the cell: starting half a column left of that
            // edge and stepping a third of a column twice puts them one sixth of a column on each
            // side. Cells in column 0 have no left neighbour in their row, so they get no dots.
            if (cellIndex % 7 != 0) {
                float cl = (cellWidth + cellPadding) * ((firstDay - 1 + i) % 7) - (cellWidth + cellPadding) / 2;
                // Vertically, the dots sit in the middle of the rowSpacing gap under the cell's
                // row, which is (row + 1) full row steps minus half a gap.
                float ct = (cellIndex / 7 + 1) * (rowHeight + rowSpacing) + getChildAt(0).getMeasuredHeight() + gridTopOffset - rowSpacing / 2;
                for (int j = 0; j < 2; j++) {
                    cl += (cellWidth + cellPadding) / 3;
                    canvas.drawCircle(cl, ct, 3, paint);
                }
            }
        }
        // An iconResId of -1 means no icon. Any other id is decoded once, centred horizontally in
        // the cell and centred vertically in the same gap as the dots.
        if (item.iconResId != -1) {
            Bitmap bitmap;
            bitmap = bitmapCache.get(item.iconResId);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(this.getResources(), item.iconResId);
                bitmapCache.put(item.iconResId, bitmap);
            }
            int cellIndex = firstDay + i - 1;
            float cl = (cellWidth + cellPadding) * (cellIndex % 7) + (cellWidth + cellPadding) / 2;
            float ct = (cellIndex / 7 + 1) * (rowHeight + rowSpacing) + getChildAt(0).getMeasuredHeight() + gridTopOffset - rowSpacing / 2;
            canvas.drawBitmap(bitmap, cl - bitmap.getWidth() / 2f, ct - bitmap.getHeight() / 2f, paint);
        }
    }
}

/**
 * 设置数据源：放入 7 个星期标注和每天一个日视图，有标记时画标记点和图标
 */
public void setAdapter(BaseCalendarData adapter) {
    this.adapter = adapter;
    // Marks are drawn only when the adapter reports markers.
    suppressMarks = !adapter.hasMarkers();
    // Clearing first and re-adding the labels keeps them at child indices 0–6, which measure,
    // layout and draw all assume. One TextView per day is then appended in adapter order.
    removeAllViews();
    for (View label : weekLabels) {
        addView(label, defaultLayoutParams);
    }
    for (int i = 0; i < adapter.getDayCount(); i++) {
        TextView tv = new TextView(context);
        tv.setText(String.valueOf(adapter.getDay(i).day));
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addView(tv, defaultLayoutParams);
    }
}

/**
 * Nothing here requests a layout; the new value is used on the next measure, layout and draw pass.
 */
public void setYear(final int year) {
    this.year = year;
}

public void setMonth(final int month) {
    this.month = month;
}

}
