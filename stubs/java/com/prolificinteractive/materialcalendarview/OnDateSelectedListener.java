// Stand-in for material-calendarview 2.x, which no registry serves: told when a day is tapped.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
