// Stand-in for material-calendarview 2.x, which no registry serves: a calendar day backed by a
// threetenbp LocalDate (month 1-12), equal to another when the dates are equal.
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

public final class CalendarDay {
    private final LocalDate date;

    private CalendarDay(LocalDate date) { this.date = date; }

    public static CalendarDay today() { return new CalendarDay(LocalDate.now()); }

    public static CalendarDay from(LocalDate date) { return date == null ? null : new CalendarDay(date); }

    public LocalDate getDate() { return date; }

    public int getYear() { return date.getYear(); }

    public int getMonth() { return date.getMonthValue(); }

    @Override
    public boolean equals(Object o) { return o instanceof CalendarDay && date.equals(((CalendarDay) o).date); }

    @Override
    public int hashCode() { return date.hashCode(); }

    @Override
    public String toString() { return "CalendarDay{" + date + "}"; }
}
