package com.minofen.appbasemodule.ui.widget.ZACalendarView;

/**
 * 日历数据获取源
 */
public interface CalendarDataSource {
  /**
   * @return 日期项的数量
   */
  int getDayCount();

  /**
   * Given the item index, return the DayItem.
   */
  DayItem getDay(int index);

  /**
   * When true, CustomCalendarView checks last-row icons to add extra height.
   */
  boolean hasMarkers();
}
