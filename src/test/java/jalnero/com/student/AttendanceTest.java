/*
 * Checks the attendance screen against the portal's seeded month. After login it opens the screen,
 * waits for the chart and counts, and compares them with numbers worked out from the calendar
 * itself. It then taps day cells to check the in-time panel and the holiday toasts. Finally it
 * pages the calendar forward and back to check that each month is fetched once and that taps still
 * work on a month paged back to.
 */
package jalnero.com.student;

import static jalnero.com.student.OnlineClassesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AttendanceTest extends AppTestBase {
    private AttendanceActivity act;
    private View root;

    @Test
    public void monthIsMarkedCountedAndChartedTapsShowTimesOrHolidaysAndPagingFetchesEachMonthOnce() throws Exception {
        login("1001", "pass1001");
        act = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        root = act.getWindow().getDecorView();
        PieChart pie = act.findViewById(R.id.attendancepiechart);
        waitFor(() -> pie.getData() != null && month().startsWith(": "));
        // the seed's month: absent 5 and 17, leave 13 and 24, holidays 10 and 20 (a Sunday moves to the Monday)
        YearMonth month = server.attendanceMonth(), next = month.plusMonths(1);
        LocalDate absent = day(month, 5), leave = day(month, 13), holiday = day(month, 10), sunday = month.atDay(1), present = sunday;
        while (sunday.getDayOfWeek() != DayOfWeek.SUNDAY) sunday = sunday.plusDays(1);
        // The present day is the first weekday from the 1st that is none of the six marked dates,
        // each already moved off a Sunday by day.
        while (present.getDayOfWeek() == DayOfWeek.SUNDAY || Arrays.asList(absent, leave, holiday, day(month, 17), day(month, 24),
                day(month, 20)).contains(present)) present = present.plusDays(1);
        // Present days are the days left after Sundays and the six marked dates. Example: a 30-day
        // month with 4 Sundays gives 30 - 4 - 6 = 20.
        int p = month.lengthOfMonth() - sundays(month) - 6;
        // The month view counts Sundays as holidays, so that example shows 2 + 4 = 6. The overall
        // counts asserted next hold only the two seeded holidays.
        String counts = ": " + p + " : 2 : 2 : " + (2 + sundays(month));
        assertEquals(counts, month());
        assertEquals(p + " 2 2 2", texts(root, R.id.presentcountoverall, R.id.absentcountoverall, R.id.leavecountoverall, R.id.holidaycountoverall));
        PieDataSet set = pie.getData().getDataSet();
        StringBuilder slices = new StringBuilder();
        // The value and colour of each slice, in the order present, absent, leave, holiday.
        for (int i = 0; i < 4; i++) slices.append(set.getValues().get(i).getValue()).append(' ').append(set.getColor(i)).append(' ');
        int[] colours = {0xFF3CBA54, 0xFFDB3236, 0xFFF4C20D, 0xFF4885ED}; // present, absent, leave, holiday
        assertEquals((float) p + " " + colours[0] + " 2.0 " + colours[1] + " 2.0 " + colours[2] + " 2.0 " + colours[3] + " ", slices.toString());
        // Sunday cells get their own colour, apart from the four slice colours.
        assertEquals(Arrays.toString(colours) + Color.parseColor("#ff831e"),
                Arrays.toString(new int[]{tint(present), tint(absent), tint(leave), tint(holiday)}) + tint(sunday));

        View times = act.findViewById(R.id.intimescreen);
        cell(present).performClick();
        assertEquals(View.VISIBLE, times.getVisibility());
        assertEquals("07:55 AM ", texts(act.findViewById(R.id.timelayout)));
        // The in-time panel hides itself after two seconds of looper time.
        idleFor(2000);
        assertEquals(View.GONE, times.getVisibility());
        cell(present).performClick();
        // Tapping the panel hides it at once.
        times.performClick();
        assertEquals(View.GONE, times.getVisibility());
        cell(holiday).performClick();
        waitForToast("Holiday: Foundation Day");
        cell(sunday).performClick();
        waitForToast("Holiday: Sunday");

        MaterialCalendarView cal = act.findViewById(R.id.attcalendarview);
        // The next month has no marks, so only its Sundays count, as holidays.
        String nextCounts = ": 0 : 0 : 0 : " + sundays(next);
        cal.goToNext();
        waitFor(() -> month().equals(nextCounts));
        cal.goToPrevious();
        assertEquals(counts, month());
        cal.goToNext();
        assertEquals(nextCounts, month());
        idleFor(500);
        // One request per month, so paging back to a month shows it without fetching it again.
        assertEquals("1 1", fetches(month) + " " + fetches(next));
        assertFalse(act.isFinishing());
        cal.goToPrevious();   // taps on a month paged back to
        cell(holiday).performClick();
        waitForToast("Holiday: Foundation Day");
        cell(sunday).performClick();
        waitForToast("Holiday: Sunday");
        cell(present).performClick();
        assertEquals(View.VISIBLE, times.getVisibility());
    }

    private String month() {
        return texts(root, R.id.presentcount, R.id.absentcount, R.id.leavecount, R.id.holidaycount);
    }

    /**
     * Counts attendance API requests whose month and year parameters match; the month is compared
     * without a leading zero.
     */
    private long fetches(YearMonth m) {
        return server.requests.stream().filter(r -> r.path.contains("attendanceapi.php")
                && ("" + m.getMonthValue()).equals(r.param("month")) && ("" + m.getYear()).equals(r.param("year"))).count();
    }

    private static LocalDate day(YearMonth m, int d) {
        LocalDate date = m.atDay(d);
        return date.getDayOfWeek() == DayOfWeek.SUNDAY ? date.plusDays(1) : date;
    }

    private static int sundays(YearMonth m) {
        int n = 0;
        for (int d = 1; d <= m.lengthOfMonth(); d++) if (m.atDay(d).getDayOfWeek() == DayOfWeek.SUNDAY) n++;
        return n;
    }

    private View cell(LocalDate d) {
        // Finds the day's view by its CalendarDay tag, built from a threetenbp date because that
        // is the type CalendarDay takes.
        return find(act.findViewById(R.id.attcalendarview), CalendarDay.from(org.threeten.bp.LocalDate.of(d.getYear(), d.getMonthValue(), d.getDayOfMonth())));
    }

    /**
     * Depth-first search that returns the first view whose tag equals the given one, or null.
     */
    private static View find(View v, Object tag) {
        View f = tag.equals(v.getTag()) ? v : null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), tag);
        return f;
    }

    /** The colour the app's decorator tinted the day's circle with. */
    private int tint(LocalDate d) throws Exception {
        // Reads the tint through reflection, from the private mTint field of the background's
        // constant state.
        Object state = cell(d).getBackground().getConstantState();
        Field f = state.getClass().getDeclaredField("mTint");
        f.setAccessible(true);
        return ((ColorStateList) f.get(state)).getDefaultColor();
    }
}
