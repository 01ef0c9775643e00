/*
 * Marks the calendar data source as an abstract base type that CustomCalendarView.setAdapter
 * accepts.
 */
package com.minofen.appbasemodule.ui.widget.ZACalendarView;

public abstract class BaseCalendarData implements CalendarDataSource{
}
