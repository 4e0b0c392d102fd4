/*
 * Shows attendance on a month calendar, with per-month counts and an all-time pie chart. Two
 * requests start on creation: one for the current month's attendance and holidays, one for the
 * overall totals. Each month's rows are appended to the shared mattendancelist and mholidaylist
 * arrays and turned into the presentday, absentday, leaveday and holidayday sets, which colour the
 * calendar through EventDecorator and feed showtotaldays. Paging to a month already in
 * alreadyFetched only recounts from those sets, while a new month triggers another request.
 * Tapping a day shows its recorded times, a holiday reason or a Sunday notice.
 */
package jalnero.com.student;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

public class AttendanceActivity extends AppCompatActivity {

    MaterialCalendarView mattcalendar;

    /**
     * The day sets collect days from every fetched month and are never cleared, so each month's
     * counts come from walking that month's dates only; sundays is rebuilt for whichever month is
     * being shown.
     */
    HashSet<CalendarDay> sundays;
    HashSet<CalendarDay> absentday = new HashSet<>();
    HashSet<CalendarDay> presentday = new HashSet<>();
    HashSet<CalendarDay> leaveday = new HashSet<>();
    HashSet<CalendarDay> holidayday = new HashSet<>();

    /**
     * Keys are the month number followed by the year as text; for example, March 2024 gives
     * "32024". A key is added only after that month's request succeeds.
     */
    HashSet<String> alreadyFetched = new HashSet<>();


    /**
     * Shared by both requests, so whichever response arrives first cancels it.
     */
    ProgressDialog pd;

    TextView mpresentcount;
    TextView mabsentcount;
    TextView mleavecount;
    TextView mholidaycount;

    /**
     * Accumulate the raw rows of every fetched month; date taps search these arrays by their
     * "entrydate" text.
     */
    JSONArray mholidaylist;
    JSONArray mattendancelist;

    /**
     * Holds the first object of the totals response; setpiechart reads its four totals.
     */
    JSONObject mtotalrecord;

    PieChart mattendancepiechart;

    /**
     * mtimer hides the times overlay after two seconds; tapping the overlay cancels the timer and
     * hides it at once.
     */
    CountDownTimer mtimer;
    RelativeLayout mintimescreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_attendance);

        pd = new ProgressDialog(AttendanceActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        mattcalendar = findViewById(R.id.attcalendarview);
        // SHOW_NONE hides neighbouring months' days in the grid.
        mattcalendar.setShowOtherDates(MaterialCalendarView.SHOW_NONE);
        mattcalendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        mattcalendar.setSelectionColor(ContextCompat.getColor(this, R.color.black));

        mpresentcount=findViewById(R.id.presentcount);
        mabsentcount=findViewById(R.id.absentcount);
        mleavecount=findViewById(R.id.leavecount);
        mholidaycount=findViewById(R.id.holidaycount);
        mattendancepiechart=findViewById(R.id.attendancepiechart);

        sundays = new HashSet<>();
        absentday = new HashSet<>();
        presentday = new HashSet<>();
        leaveday = new HashSet<>();
        holidayday = new HashSet<>();

        mholidaylist = new JSONArray();
        mattendancelist = new JSONArray();
        mtotalrecord = new JSONObject();

        mintimescreen = findViewById(R.id.intimescreen);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mtoolbarname = findViewById(R.id.toolbarname);
        mtoolbarname.setText("Attendance");


        mintimescreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mtimer != null) {
                    mtimer.cancel();
                }
                mintimescreen.setVisibility(View.GONE);
            }
        });

        // CalendarDay.today() selects the current month for the first fetch; the totals request is
        // queued right after it.
        fetchjson(CalendarDay.today());

        fetchTotalAttendance();

        mattcalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Checks run in the order present, holiday, Sunday, so a day in more than one set
                // takes the first match; absent, leave and unmarked days show nothing.
                if (presentday.contains(date)) {
                    ArrayList<String> timelist = new ArrayList<>();

                    // Times arrive as 24-hour "HH:mm:ss" and are shown as 12-hour with AM/PM; for
                    // example, "14:05:00" becomes "02:05 PM ". A time that fails to parse is
                    // skipped.
                    SimpleDateFormat outputtimeformat = new SimpleDateFormat("hh:mm a ");
                    SimpleDateFormat inputtimeformat = new SimpleDateFormat("HH:mm:ss");

                    for (int i = 0; i < mattendancelist.length(); i++) {
                        try {
                            // date.getDate() is a threeten LocalDate, whose toString is ISO
                            // yyyy-MM-dd, so a row matches only if its trimmed entrydate has that
                            // exact form. Every matching row adds a time, so a day with several
                            // entries lists them all.
                            if (mattendancelist.getJSONObject(i).getString("entrydate").trim().equals(date.getDate().toString())) {
                                try {
                                    timelist.add(outputtimeformat.format(inputtimeformat.parse(mattendancelist.getJSONObject(i).getString("time"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (timelist.size() != 0) {

                        LinearLayout timelayout = mintimescreen.findViewById(R.id.timelayout);

                        // Old views are removed first so times from a previously tapped day don't
                        // remain.
                        timelayout.removeAllViews();

                        for (int i = 0; i < timelist.size(); i++) {
                            TextView mtimetext = new TextView(AttendanceActivity.this);
                            mtimetext.setText(timelist.get(i));
                            mtimetext.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            mtimetext.setTextColor(Color.parseColor("#3cba54"));
                            mtimetext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                            timelayout.addView(mtimetext);
                        }

                        mintimescreen.setVisibility(View.VISIBLE);
                        // Only the finish callback acts: the overlay closes two seconds after it
                        // opens, and the one-second tick does nothing.
                        mtimer = new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                mintimescreen.setVisibility(View.GONE);


                            }
                        }.start();
                    }
                } else if (holidayday.contains(date)) {

                    // Shows the reason of the first holiday row for that date and stops; the
                    // return also ends the listener call.
                    for (int i = 0; i < mholidaylist.length(); i++) {
                        try {
                            if (mholidaylist.getJSONObject(i).getString("entrydate").trim().equals(date.getDate().toString().trim())) {
                                Toast.makeText(AttendanceActivity.this, "Holiday: " + mholidaylist.getJSONObject(i).getString("reason"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (sundays.contains(date)) {
                    Toast.makeText(AttendanceActivity.this, "Holiday: Sunday", Toast.LENGTH_SHORT).show();
                }

            }
        });


        mattcalendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

                // An already-fetched month is recounted from the existing sets. The assignment
                // inside the argument list rebuilds sundays for the new month before showtotaldays
                // reads it.
                if (alreadyFetched.contains("" + date.getMonth() + date.getYear())) {
                    showtotaldays(presentday, absentday, leaveday, holidayday, sundays = setsundays(date), date);
                } else {
                    fetchjson(date);
                }
            }
        });

    }

    /**
     * Requests one month's attendance, passing the CalendarDay month (1 to 12) and year to the URL
     * builder. A success value other than 1, unparsable JSON or a network error shows the failure
     * toast, cancels the dialog and closes the screen.
     */
    private void fetchjson(final CalendarDay calday) {

        String url = functionhelper.getMyAttendanceUrl(AttendanceActivity.this, calday.getMonth(), calday.getYear());
        pd.show();
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("success")==1) {

                                // The month is recorded before its rows are merged, so later
                                // paging back to it skips the request.
                                alreadyFetched.add("" + calday.getMonth() + calday.getYear());

                                // keep every fetched month's rows: taps on a month paged back to look them up
                                JSONArray holidays = obj.getJSONArray("holidaylist"), days = obj.getJSONArray("attendancelist");
                                for (int i = 0; i < holidays.length(); i++) {
                                    mholidaylist.put(holidays.get(i));
                                }
                                for (int i = 0; i < days.length(); i++) {
                                    mattendancelist.put(days.get(i));
                                }

                                updateui(calday);

                                pd.cancel();

                            } else {
                                functionhelper.failedtoast(AttendanceActivity.this);
                                pd.cancel();
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(AttendanceActivity.this);
                            pd.cancel();
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AttendanceActivity.this);
                pd.cancel();
                finish();
            }
        });

        MySingletonQueue.getInstance(AttendanceActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the all-time totals. Only the first object of "totalrecord" is used, and failures
     * close the screen just as the monthly request does.
     */
    private void fetchTotalAttendance() {
        String url = functionhelper.getTotalAttendanceUrl(AttendanceActivity.this);
        pd.show();
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("success")==1) {

                                mtotalrecord = obj.getJSONArray("totalrecord").getJSONObject(0);

                                setpiechart();
                                pd.cancel();
                            } else {
                                functionhelper.failedtoast(AttendanceActivity.this);
                                pd.cancel();
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(AttendanceActivity.this);
                            pd.cancel();
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(AttendanceActivity.this);
                pd.cancel();
                finish();
            }

        });

        MySingletonQueue.getInstance(AttendanceActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds the given month's Sundays, then classifies every stored row, not just this month's,
     * by an attendancevalue of "P", "A" or "L"; any other value adds no day. Each EventDecorator
     * copies the set it is given, so only decorators added after a day is inserted colour that
     * day; they are therefore added again as rows are processed.
     */
    private void updateui(CalendarDay calday) {

        sundays = setsundays(calday);

        for (int i = 0; i < mattendancelist.length(); i++) {
            try {
                JSONObject attobj = mattendancelist.getJSONObject(i);
                if (attobj.getString("attendancevalue").equals("P")) {
                    // datetocalendarday turns the entrydate text into a CalendarDay so it can be
                    // matched against calendar cells and the set lookups in the listeners.
                    presentday.add(functionhelper.datetocalendarday(attobj.getString("entrydate")));
                } else if (attobj.getString("attendancevalue").equals("A")) {
                    absentday.add(functionhelper.datetocalendarday(attobj.getString("entrydate")));
                } else if (attobj.getString("attendancevalue").equals("L")) {
                    leaveday.add(functionhelper.datetocalendarday(attobj.getString("entrydate")));
                }

                mattcalendar.addDecorator(new EventDecorator(ContextCompat.getColor(AttendanceActivity.this, R.color.present), presentday));
                mattcalendar.addDecorator(new EventDecorator(ContextCompat.getColor(AttendanceActivity.this, R.color.absent), absentday));
                mattcalendar.addDecorator(new EventDecorator(ContextCompat.getColor(AttendanceActivity.this, R.color.leave), leaveday));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < mholidaylist.length(); i++) {
            try {
                JSONObject holobj = mholidaylist.getJSONObject(i);
                // Holiday rows carry no status value; every row's date goes into holidayday.
                holidayday.add(functionhelper.datetocalendarday(holobj.getString("entrydate")));

                mattcalendar.addDecorator(new EventDecorator(ContextCompat.getColor(AttendanceActivity.this, R.color.holiday), holidayday));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Counts use the month passed in, which is the month just fetched.
        showtotaldays(presentday, absentday, leaveday, holidayday, sundays, calday);

    }


    /**
     * Paints a tinted circle behind each day in its own copy of a day set.
     */
    private class EventDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<CalendarDay> dates;

        public EventDecorator(int color, HashSet<CalendarDay> dates) {
            this.color = color;
            // Copying the set fixes this decorator's days at construction, so later additions to
            // the source set don't change it.
            this.dates = new HashSet<>(dates);
        }


        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // The colour is set on the drawable loaded from resources, then a separate drawable is
            // built from its constant state for each decorated view.
            final Drawable drawable = ContextCompat.getDrawable(AttendanceActivity.this, R.drawable.circleback);
            drawable.setTint(color);
            view.setBackgroundDrawable(drawable.mutate().getConstantState().newDrawable());
        }
    }

    /**
     * Shows the all-time totals as numbers and as a percentage pie chart. If any of the four
     * totals is missing, the method returns before touching the views. For example, totals of 15,
     * 3, 1 and 1 give slices of 75%, 15%, 5% and 5%.
     */
    private void setpiechart() {
        int present, absent, leave, holiday;
        try {
            present = mtotalrecord.getInt("totalpresent");
            absent = mtotalrecord.getInt("totalabsent");
            leave = mtotalrecord.getInt("totalleave");
            holiday = mtotalrecord.getInt("totalholiday");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // These are the overall count views, separate from the per-month fields that share their
        // names.
        TextView mpresentcount = findViewById(R.id.presentcountoverall);
        TextView mabsentcount = findViewById(R.id.absentcountoverall);
        TextView mleavecount = findViewById(R.id.leavecountoverall);
        TextView mholidaycount = findViewById(R.id.holidaycountoverall);

        mpresentcount.setText("" + present);
        mabsentcount.setText("" + absent);
        mleavecount.setText("" + leave);
        mholidaycount.setText("" + holiday);


        PieChart attendancepiechart = findViewById(R.id.attendancepiechart);
        attendancepiechart.setNoDataText("Loading");
        attendancepiechart.getDescription().setEnabled(false);
        Legend l = attendancepiechart.getLegend();
        l.setEnabled(false);

        attendancepiechart.setUsePercentValues(true);
        attendancepiechart.setDrawHoleEnabled(true);
        attendancepiechart.setHoleColor(Color.WHITE);


        ArrayList<PieEntry> yvalue = new ArrayList<>();
        // Entry order must match the colour order set below: present, absent, leave, holiday.
        yvalue.add(new PieEntry(present, ""));//present
        yvalue.add(new PieEntry(absent, ""));//absent
        yvalue.add(new PieEntry(leave, ""));//leave
        yvalue.add(new PieEntry(holiday, ""));//holiday


        PieDataSet dataset = new PieDataSet(yvalue, "");
        dataset.setSliceSpace(0);
        dataset.setColors(ContextCompat.getColor(AttendanceActivity.this, R.color.present),
                ContextCompat.getColor(AttendanceActivity.this, R.color.absent),
                ContextCompat.getColor(AttendanceActivity.this, R.color.leave),
                ContextCompat.getColor(AttendanceActivity.this, R.color.holiday));

        PieData data = new PieData(dataset);
        data.setValueTextSize(16);
        data.setValueFormatter(new PercentFormatter(attendancepiechart));
        attendancepiechart.setData(data);
        attendancepiechart.invalidate();
    }

    /**
     * Collects every Sunday of the given month and also adds an orange decorator for them.
     * Calendar months start at 0 and CalendarDay months at 1, hence the -1 and +1. For example, in
     * September 2024 the 1st is already a Sunday, so the set holds the 1st, 8th, 15th, 22nd and
     * 29th; adding 7 more reaches 6 October and the loop stops.
     */
    private HashSet<CalendarDay> setsundays(CalendarDay date) {

        HashSet<CalendarDay> sundays = new HashSet<>();

        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth() - 1, 1);

        int month = calendar.get(Calendar.MONTH);

        // Move to the first Sunday
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Iterate through all Sundays of the month
        while (calendar.get(Calendar.MONTH) == month) {

            sundays.add(CalendarDay.from(LocalDate.of(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH))));

            // Move to the next Sunday
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }

        mattcalendar.addDecorator(new EventDecorator(Color.parseColor("#ff831e"), sundays));

        return sundays;
    }

    /**
     * Walks each date of the given month and counts it in at most one bucket, in the priority
     * present, absent, leave, then holiday or Sunday. For example, a Sunday with a present record
     * counts only as present, and days in none of the sets are not counted. Results go to the
     * monthly labels prefixed with ": ".
     */
    private void showtotaldays(HashSet<CalendarDay> presentday,
                               HashSet<CalendarDay> absentday,
                               HashSet<CalendarDay> leaveday,
                               HashSet<CalendarDay> mholdiayday,
                               HashSet<CalendarDay> sundays, CalendarDay date) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth() - 1, 1);

        int month = calendar.get(Calendar.MONTH);

        int presentcount = 0;
        int absentcount = 0;
        int leavecount = 0;
        int holidayCount = 0;

        // Iterate through all days of the month
        while (calendar.get(Calendar.MONTH) == month) {
            CalendarDay dateObj = CalendarDay.from(LocalDate.of(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)));

            if (presentday.contains(dateObj)) {
                presentcount += 1;
            } else if (absentday.contains(dateObj)) {
                absentcount += 1;
            } else if (leaveday.contains(dateObj)) {
                leavecount += 1;
            } else if (mholdiayday.contains(dateObj) || sundays.contains(dateObj)) {
                holidayCount += 1;
            }

            // Move to the next day

            calendar.add(Calendar.DAY_OF_MONTH, 1);

        }

        mpresentcount.setText(": " + presentcount);
        mabsentcount.setText(": " + absentcount);
        mholidaycount.setText(": " + holidayCount);
        mleavecount.setText(": " + leavecount);
    }
}
