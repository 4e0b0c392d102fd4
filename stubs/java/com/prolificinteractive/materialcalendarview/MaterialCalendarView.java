// Stand-in for material-calendarview 2.x, which no registry serves: a LinearLayout showing one month
// as a header ("<" month year ">"), a weekday row and 6 rows of 7 day cells (TextViews, Sunday first,
// only this month's days, tagged with their CalendarDay). Decorators added to it set the cells'
// backgrounds; tapping a cell selects it and reports it; "<" / ">" (goToPrevious / goToNext) page
// months and report the new month.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Months change here only through the arrows or goToPrevious and goToNext, whereas the library's
 * calendar also pages between months by swiping.
 */
public class MaterialCalendarView extends LinearLayout {
    public static final int SHOW_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView[] cells = new TextView[42];
    private final Drawable[] decorations = new Drawable[42];
    private final TextView title;
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selected;
    private int selectionColor = Color.GRAY;
    private int showOtherDates = SHOW_NONE;   // other months' days are never shown in the grid
    private int selectionMode = SELECTION_MODE_SINGLE;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) { this(context, null); }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int dp = Math.round(getResources().getDisplayMetrics().density);
        LinearLayout header = row();
        header.addView(arrow("<", new OnClickListener() {
            @Override
            public void onClick(View v) { goToPrevious(); }
        }, dp));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(">", new OnClickListener() {
            @Override
            public void onClick(View v) { goToNext(); }
        }, dp));
        LinearLayout weekdays = row();
        for (String name : new String[]{"S", "M", "T", "W", "T", "F", "S"}) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            weekdays.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            label.setText(name);
        }
        for (int r = 0; r < 6; r++) {
            LinearLayout week = row();
            for (int c = 0; c < 7; c++) {
                final TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { select((CalendarDay) cell.getTag()); }
                });
                FrameLayout holder = new FrameLayout(context);
                holder.addView(cell, new FrameLayout.LayoutParams(36 * dp, 36 * dp, Gravity.CENTER));
                week.addView(holder, new LayoutParams(0, 40 * dp, 1));
                cells[r * 7 + c] = cell;
            }
        }
        showMonth();
    }

    /**
     * The value is stored but never read: the grid always leaves other months' days blank, whereas
     * the library shows them for its other SHOW_ flags.
     */
    public void setShowOtherDates(int showOtherDates) { this.showOtherDates = showOtherDates; }

    /**
     * Any mode other than single selects nothing here yet still reports the tapped day as
     * selected, whereas the library also has modes for no, multiple and range selection.
     */
    public void setSelectionMode(int mode) { selectionMode = mode; }

    public void setSelectionColor(int color) {
        selectionColor = color;
        for (int i = 0; i < cells.length; i++) refresh(i);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) { dateListener = listener; }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) { monthListener = listener; }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        for (int i = 0; i < cells.length; i++) if (apply(decorator, i)) refresh(i);
    }

    public void goToPrevious() { changeMonth(month.minusMonths(1)); }

    public void goToNext() { changeMonth(month.plusMonths(1)); }

    private void changeMonth(LocalDate first) {
        month = first;
        showMonth();
        if (monthListener != null) monthListener.onMonthChanged(this, CalendarDay.from(month));
    }

    private void showMonth() {
        title.setText(month.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + month.getYear());
        int offset = month.getDayOfWeek().getValue() % 7;   // Sunday first
        for (int i = 0; i < cells.length; i++) {
            int day = i - offset + 1;
            boolean inMonth = day >= 1 && day <= month.lengthOfMonth();
            cells[i].setText(inMonth ? String.valueOf(day) : "");
            cells[i].setTag(inMonth ? CalendarDay.from(month.withDayOfMonth(day)) : null);
            cells[i].setClickable(inMonth);
            decorations[i] = null;
            for (DayViewDecorator decorator : decorators) apply(decorator, i);
            refresh(i);
        }
    }

    /** Lets the decorator decorate cell i if it wants that day; true when the cell's background changed. */
    private boolean apply(DayViewDecorator decorator, int i) {
        CalendarDay day = (CalendarDay) cells[i].getTag();
        if (day == null || !decorator.shouldDecorate(day)) return false;
        DayViewFacade facade = new DayViewFacade();
        decorator.decorate(facade);
        // Only the background a decorator sets is used here; the library's facade also applies
        // text spans, selection drawables and disabled days.
        if (facade.background == null) return false;
        decorations[i] = facade.background;
        return true;
    }

    private void refresh(int i) {
        Drawable background = decorations[i];
        boolean isSelected = selected != null && selected.equals(cells[i].getTag());
        cells[i].setTextColor(isSelected ? ColorStateList.valueOf(Color.WHITE) : title.getTextColors());
        if (isSelected) {
            ShapeDrawable mark = new ShapeDrawable(new OvalShape());
            mark.getPaint().setColor(selectionColor);
            background = background == null ? mark : new LayerDrawable(new Drawable[]{background, mark});
        }
        cells[i].setBackground(background);
    }

    private void select(CalendarDay day) {
        if (day == null) return;
        if (selectionMode == SELECTION_MODE_SINGLE) {
            selected = day;
            for (int i = 0; i < cells.length; i++) refresh(i);
        }
        if (dateListener != null) dateListener.onDateSelected(this, day, true);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView arrow(String text, OnClickListener onClick, int dp) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setGravity(Gravity.CENTER);
        arrow.setMinWidth(40 * dp);
        arrow.setMinHeight(40 * dp);
        arrow.setOnClickListener(onClick);
        return arrow;
    }
}
