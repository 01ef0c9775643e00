package com.minofen.appbasemodule.ui.widget.ZACalendarView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.minofen.appbasemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class CalendarViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final MyCalendarPackingView packing = new MyCalendarPackingView(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.textColor, "#ff0000").addAttribute(R.attr.rowSpacing, "20px").build());

    private String header() {
        return ((TextView) packing.findViewById(R.id.month_text)).getText() + " "
                + ((TextView) packing.findViewById(R.id.year_text)).getText();
    }

    @Test
    public void arrowsStepMonthsAcrossYearsAndTellListener() {
        assertEquals(0xffff0000, ((TextView) packing.findViewById(R.id.month_text)).getCurrentTextColor());
        assertEquals(20f, CustomCalendarView.rowSpacing, 0f);
        packing.setOnDateChangedListener((year, month, days) -> events.add(year + "-" + month + ":" + days));
        packing.setDate(2023, 12);
        assertEquals("十二月 2023", header());
        packing.findViewById(R.id.right_button).performClick();
        assertEquals("一月 2024", header());
        packing.findViewById(R.id.right_button).performClick();
        packing.findViewById(R.id.left_button).performClick();
        packing.findViewById(R.id.left_button).performClick();
        assertEquals("十二月 2023", header());
        assertEquals("[2024-1:31, 2024-2:29, 2024-1:31, 2023-12:31]", events.toString());
    }

    /** May 2024: 31 days from a Wednesday; day 10 has an icon, day 15 two dots. */
    private CustomCalendarView may2024(final int iconDay) {
        CustomCalendarView calendar = packing.findViewById(R.id.calendar_view);
        packing.setDate(2024, 5);
        calendar.setAdapter(new BaseCalendarData() {
            public int getDayCount() { return 31; }
            public boolean hasMarkers() { return true; }
            public DayItem getDay(int index) {
                DayItem item = new DayItem();
                item.day = index + 1;
                item.iconResId = index + 1 == iconDay ? R.mipmap.icon_back : -1;
                item.showDots = index + 1 == 15;
                return item;
            }
        });
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        calendar.layout(0, 0, 700, calendar.getMeasuredHeight());
        return calendar;
    }

    private List<String> drawn(CustomCalendarView calendar) {
        final List<String> marks = new ArrayList<>();
        calendar.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                marks.add("dot " + Math.round(cx));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                marks.add("icon " + Math.round(left + bitmap.getWidth() / 2f));
            }
        });
        return marks;
    }

    private static int column(View view) {
        return view.getLeft() / 100;
    }

    @Test
    public void laysOutWeekdayLabelsAndDaysFromFirstWeekdayWithMarks() {
        CustomCalendarView calendar = may2024(10);
        assertEquals(7 + 31, calendar.getChildCount());
        assertEquals("周一", ((TextView) calendar.getChildAt(0)).getText().toString());
        assertEquals("周日", ((TextView) calendar.getChildAt(6)).getText().toString());
        View first = calendar.getChildAt(7);
        View sixth = calendar.getChildAt(7 + 5);
        assertEquals("1", ((TextView) first).getText().toString());
        assertEquals(2, column(first));     // 周三
        assertEquals(0, column(sixth));     // 周一, next row
        assertEquals(true, sixth.getTop() > first.getTop());
        assertEquals(4, column(calendar.getChildAt(7 + 30)));
        // dots straddle the left edge of day 15 (column 2), the icon sits under day 10 (column 4)
        assertEquals("[icon 450, dot 183, dot 217]", drawn(calendar).toString());
    }

    @Test
    public void iconInLastRowAddsRowSpacingToHeight() {
        int plain = may2024(10).getMeasuredHeight();
        assertEquals(plain + 20, may2024(31).getMeasuredHeight());
    }
}
