// Stand-in for material-calendarview 2.x, which no registry serves: told when the shown month
// changes (the day given is the month's first).
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
