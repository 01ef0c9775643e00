package com.minofen.appbasemodule.ui.widget.ZACalendarView;

/**
 * 日历中的一天
 */
public class DayItem {
    /** 日期数字，日视图显示它 */
    public int day;
    /** 画在该日下方的图标，-1 表示没有 */
    public int iconResId = -1;
    /** 是否画两个标记点 */
    public boolean showDots;
}
