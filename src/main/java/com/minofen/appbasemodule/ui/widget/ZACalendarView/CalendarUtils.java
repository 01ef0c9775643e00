/*
 * Answers month-layout questions for a calendar grid by building a cleared Calendar at day 1 of
 * the given month and reading fields from it.
 */
package com.minofen.appbasemodule.ui.widget.ZACalendarView;

import java.util.Calendar;

/**
 * 月份均为 1-12
 */
public class CalendarUtils {

    /** 该月 1 号是星期几：0 周日，1 周一 …… 6 周六 */
    public static int getFirstDayOfWeek(int year, int month) {
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting SUNDAY maps it onto
        // 0..6.
        return firstDay(year, month).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /** 该月的天数 */
    public static int getDaysInMonth(int year, int month) {
        return firstDay(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar firstDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and other fields that getInstance filled in, so only the
        // date set below counts.
        calendar.clear();
        // Calendar months are 0-based, hence month - 1; e.g. month 2 of a leap year becomes index
        // 1 (February), for which getActualMaximum gives 29.
        calendar.set(year, month - 1, 1);
        return calendar;
    }
}
