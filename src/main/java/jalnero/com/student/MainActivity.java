/*
 * Serves as the student app's home screen. A device with no stored school is sent to school
 * selection, and one with no stored user is sent to login. Otherwise the stored credentials are
 * checked with the server, and the reply builds the dashboard: counters, an optional birthday
 * card, two recent videos, the navigation drawer, the session spinner and the options grid.
 * Failures show an error screen whose button logs out. The drawer offers logout, profile switching
 * and data reload; logout deletes the server token and wipes the "profile" and "serverinfo"
 * preference files. Much state is shared through static fields of variableinfo (domain, accountid,
 * accounttype, currsession, maxsession) and the "profile" preferences that the requests both read
 * and write.
 */
package jalnero.com.student;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;

import de.hdodenhof.circleimageview.CircleImageView;

import jalnero.com.student.Adapters.MainScreenOptionsAdapter;
import jalnero.com.student.data.MainscreenOption;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Handle to the "profile" preference file, assigned in onCreate. Every request and view fill
     * below reads it, and it holds the username, password, name, photo and cached school data.
     */
    SharedPreferences prefs;
    /**
     * Assigned only in initializenavigationdrawer, which runs after a successful credential check,
     * so it stays null until then; onBackPressed guards for that.
     */
    DrawerLayout mdrawerlayout;
    Spinner msessionspinner;
    /**
     * Credential-check endpoint with the server name already in its query string. It is built once
     * in onCreate and reused by every refresh.
     */
    String checkuspassapi;
    /**
     * The internet error screen also serves as the crash screen. The splash covers the dashboard
     * while a request is in flight.
     */
    RelativeLayout minterneterrorscreen, msplashscreen;
    TextView mloginagainbutton;
    SwipeRefreshLayout mrefreshlayout;
    ImageView msplashimage;
    /**
     * Card that is parked mostly off the right edge after a successful check and slid into view by
     * the zoom button.
     */
    MaterialCardView mzoomview;
    /**
     * Ends with "accounttype=", so every caller appends variableinfo.accounttype to complete the
     * query.
     */
    private String schoolinfourl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and screen recordings and off
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // The theme must be applied before setContentView inflates the layout, otherwise the views
        // are built with the default theme. The chosen style id is also kept in the static
        // variableinfo.apptheme.
        variableinfo.apptheme = PreferenceManager.getDefaultSharedPreferences(this).getInt("apptheme", R.style.DefaultAppTheme);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_main);
        // The update check is asynchronous and only touches the error screen if the store reports
        // an update, so it can start before the views below are looked up.
        checkforappupdate();
        msplashscreen = findViewById(R.id.splashscreen);
        msplashimage = findViewById(R.id.splashimage);
        msessionspinner = findViewById(R.id.sessionspinner);
        // setinfo runs before the two URLs are built because both read variableinfo state such as
        // the domain and server name.
        variableinfo.setinfo(MainActivity.this);
        schoolinfourl = variableinfo.domain + "schoolinfo.php/?servername=" + variableinfo.getsServerName(this) + "&accounttype=";
        checkuspassapi = variableinfo.getdomain(this) + "checkuspassapi.php/?servername=" + variableinfo.getsServerName(this);
        mloginagainbutton = findViewById(R.id.loginagainbutton);
        minterneterrorscreen = findViewById(R.id.interneterrorscreen);
        mrefreshlayout = findViewById(R.id.swiperefresh);
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        // "-1" is the sentinel for "never logged in", and the routing below depends on it.
        String user = prefs.getString("username", "-1");
        SharedPreferences serverdata = getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
        String sServerName = serverdata.getString("servername", "-1");
        // The splash image URL is stored in serverinfo alongside the server name, so the splash
        // can show before any request is made.
        Glide.with(this)
                .asBitmap()
                .load(serverdata.getString("splash", ""))
                .into(msplashimage);
        mzoomview = findViewById(R.id.zoomview);
        // School choice is checked first: without a stored server name the user goes to
        // SchoolSelectActivity even if a username is stored. finish() removes this screen from the
        // back stack so Back does not return to it.
        if (sServerName.equals("-1")) {
            startActivity(new Intent(MainActivity.this, SchoolSelectActivity.class));
            finish();
        } else if (user.equals("-1")) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        } else {
            // Only a fully set-up device reaches the network check. The pull-to-refresh listener
            // reruns the same check and hides its spinner at once, since the splash overlay shows
            // progress instead.
            checkinternetandproceed();
            mrefreshlayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            checkinternetandproceed();
                            mrefreshlayout.setRefreshing(false);
                        }
                    }
            );
            setonclick();
        }

    }

    /**
     * Asks Play Core whether a newer version exists. When one is available and an immediate update
     * is allowed, it repurposes the shared error screen with an "Update" button rather than
     * starting the in-app update flow; both the message and the button open the store listing.
     * With no update, or if the task fails, nothing is shown.
     */
    private void checkforappupdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                final TextView txterrortext = findViewById(R.id.errortext);
                final TextView txtpostbtntext = findViewById(R.id.postbtntext);
                txterrortext.setText("App Update Required,\n Click here to update");
                txterrortext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoStore();
                    }
                });
                txtpostbtntext.setText("Update");
                txtpostbtntext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoStore();
                    }
                });

                findViewById(R.id.errorscreen).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens the store app through the market: scheme. If no installed app handles that scheme,
     * ActivityNotFoundException triggers the fallback to the web listing for the same package
     * name.
     */
    final void gotoStore() {
        String appPackageName = getApplicationContext().getPackageName();
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setData(Uri.parse("market://details?id=" + appPackageName));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Wires the zoom button to slide the parked card into view and back.
     */
    private void setonclick() {
        ImageView mzoombutton = findViewById(R.id.zoombutton);
        mzoombutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the card left by its width minus 80 dp. Combined with the right margin of
                // 55 dp minus the width set in checkuspass, this leaves all but 25 dp of the card
                // on screen. For example, with a 400 px card and 2 px per dp, the card starts with
                // 110 px visible and moves 240 px left, leaving 350 px visible.
                ObjectAnimator animation = ObjectAnimator.ofFloat(mzoomview, "translationX", mzoomview.getWidth() * -1 + functionhelper.dpToPx(80));
                animation.setDuration(1000);
                animation.start();
                // With the interval equal to the 5000 ms total, only onFinish matters: after 5 s
                // the card slides back to translation 0, its parked position. A second tap within
                // those 5 s starts another timer, and the earlier one still fires.
                new CountDownTimer(5000, 5000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        ObjectAnimator animation = ObjectAnimator.ofFloat(mzoomview, "translationX", 0);
                        animation.setDuration(1000);
                        animation.start();
                    }
                }.start();
            }
        });
    }

    /**
     * Gates the credential check on connectivity. With a connection the check runs and the error
     * screen hides; without one only the error screen shows, and the user must pull to refresh.
     */
    private void checkinternetandproceed() {
        if (functionhelper.checkinternet(MainActivity.this)) {
            checkuspass();
            minterneterrorscreen.setVisibility(View.GONE);
        } else {
            minterneterrorscreen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the stored credentials and builds the dashboard from the JSON reply, whose keys are
     * success, license, total, birthdaycard and youtubelink.
     */
    private void checkuspass(){
        // The splash stays up until a branch below hides it. Every path either hides it or hands
        // over to deletetoken, which shows and hides it itself.
        msplashscreen.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, checkuspassapi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respo = new JSONObject(response);
                            // A success value other than 1 means the stored credentials were
                            // rejected, so the else branch logs out through deletetoken.
                            if (respo.getInt("success") == 1) {
                                // A license value of 0 stops here: the dashboard is never
                                // initialised, and the only action left is OK, which logs out.
                                if(respo.getInt("license") == 0){
                                    TextView errortxttxt = findViewById(R.id.errortext);
                                    errortxttxt.setText("License Expired" + "\n" +
                                            "Contact Vendor");
                                    findViewById(R.id.errorscreen).setVisibility(View.VISIBLE);
                                    TextView postbtntxt = findViewById(R.id.postbtntext);
                                    postbtntxt.setText("OK");
                                    msplashscreen.setVisibility(View.GONE);
                                    postbtntxt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            deletetoken();
                                        }
                                    });
                                    return;
                                }
                                // A missing key from here on throws JSONException and lands in the
                                // catch, which shows the crash screen. Counters already filled
                                // keep their new values.
                                JSONObject totaldata = respo.getJSONObject("total");
                                TextView mquiznumber = findViewById(R.id.quiznumber);
                                mquiznumber.setText(totaldata.getString("quiz"));
                                TextView mannouncenumber = findViewById(R.id.announcemetnsnumber);
                                mannouncenumber.setText(totaldata.getString("announcement"));
                                TextView mvideonumber = findViewById(R.id.videosnumber);
                                mvideonumber.setText(totaldata.getString("video"));
                                JSONObject birthdaydata = respo.getJSONObject("birthdaycard");
                                // Only types 1 and 2 show a card; any other type leaves the card
                                // as the layout defines it.
                                if(birthdaydata.getInt("type") == 1 || birthdaydata.getInt("type") == 2){
                                    showbirthdaycard(birthdaydata.getInt("type"), birthdaydata.getString("cardimageurl"), birthdaydata.getString("status"), birthdaydata.getString("btntext"), birthdaydata.getString("url"));
                                }
                                // Pins the card to the top right, 50 dp from the top, with a
                                // negative right margin so only 55 dp of it shows. For example, a
                                // width of 400 px at 2 px per dp gives a margin of 110 − 400 =
                                // −290 px, leaving 110 px on screen. getWidth reads the current
                                // layout, and a view not yet laid out reports 0.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.setMargins(0, functionhelper.dpToPx(50), functionhelper.dpToPx(55)-mzoomview.getWidth(), 0);
                                mzoomview.setLayoutParams(params);
                                mzoomview.setVisibility(View.VISIBLE);
                                // initializeapp runs on every successful check, including each
                                // pull-to-refresh. The drawer, spinner and grid are therefore
                                // rebuilt each time, and the spinner returns to the newest
                                // session.
                                initializeapp();
                                // getJSONArray throws here if youtubelink is missing, which goes
                                // to the catch below. Problems inside the array are handled within
                                // setrecentvideos.
                                setrecentvideos(respo.getJSONArray("youtubelink"));
                                msplashscreen.setVisibility(View.GONE);
                            } else {
                                deletetoken();
                            }
                        }
                        catch (JSONException e) {
                            // A malformed reply hides the splash and offers the crash screen with
                            // its login-again button.
                            e.printStackTrace();
                            msplashscreen.setVisibility(View.GONE);
                            showCrashErrorScreen();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure takes the same crash-screen path as a
                        // malformed reply.
                        msplashscreen.setVisibility(View.GONE);
                        showCrashErrorScreen();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", prefs.getString("username", "NA").replace("'", "''"));
                params.put("passwordin", prefs.getString("password", "NA").replace("'", "''"));
                params.put("apptype", variableinfo.apptype);
                SharedPreferences serverdata = getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
                params.put("servername", serverdata.getString("servername", "NA").replace("'", "''"));
                params.put("notificationtoken", prefs.getString("notificationtoken", ""));
                params.put("uniqueID", Settings.Secure.getString(MainActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                return params;
            }
        };
        // Added to the app-wide singleton queue. Volley delivers callbacks on the main thread,
        // which is why the listeners touch views directly.
        MySingletonQueue.getInstance(MainActivity.this).addToRequestQueue(request);
    }

    /**
     * Type 1 greets the signed-in student by stored name and shows the stored photo; its "Thanks"
     * button hides the card, which also hides itself after 10 s. Type 2 shows no greeting, hides
     * the profile image, uses the button text from the server, and its button opens
     * WebpageActivity at redirecturl. The background image loads for both types.
     */
    private void showbirthdaycard(int type, String cardimageurl, String status, String btntext, final String redirecturl) {
        CircleImageView mprofileimage = findViewById(R.id.bdayprofileimage);
        TextView mbdaytext = findViewById(R.id.bdaytext);
        TextView mbdaystatus = findViewById(R.id.bdaystatus);
        ImageView mbackground = findViewById(R.id.bdaybackground);
        Glide.with(this)
                .asBitmap()
                .load(cardimageurl)
                .into(mbackground);
        TextView btntxt = findViewById(R.id.birthdaybuttontext);
        if(type == 1) {
            mbdaytext.setText("Happy Birthday " + prefs.getString("name", "") + "!!");
            btntxt.setText("Thanks");
            String url = prefs.getString("photo", "");
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(mprofileimage);
        } else {
            mbdaytext.setText("");
            btntxt.setText(btntext);
            mprofileimage.setVisibility(View.GONE);
        }
        mbdaystatus.setText(status);
        final RelativeLayout birthdaycardrelative = findViewById(R.id.birthdaycard);
        View mbdaybtn = findViewById(R.id.bdaythanksbtn);
        mbdaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the type parameter captured by this listener; the same value chosen at
                // display time decides between dismissing and navigating.
                if(type == 1) {
                    birthdaycardrelative.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(MainActivity.this, WebpageActivity.class);
                    intent.putExtra("redirecturl", redirecturl);
                    intent.putExtra("activityname", "");
                    startActivity(intent);
                }
            }
        });
        birthdaycardrelative.setVisibility(View.VISIBLE);
        if(type == 1) {
            // With the interval equal to the 10000 ms total, only onFinish runs. Ten seconds after
            // showing, a type 1 card hides whether or not Thanks was tapped.
            new CountDownTimer(10000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    birthdaycardrelative.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    /**
     * Fills the two recent-video tiles from the first two array entries. Both entries and their
     * link and title are read before any view is touched. An array with fewer than two entries
     * therefore throws JSONException first and leaves both tiles unchanged; the exception is only
     * printed.
     */
    private void setrecentvideos(JSONArray youtubelinks) {
        ImageView mrecentvideo1image = findViewById(R.id.recentvideo1image);
        ImageView mrecentvideo2image = findViewById(R.id.recentvideo2image);
        TextView mrecentvideo1subject = findViewById(R.id.recentvideo1subject);
        TextView mrecentvideo2subject = findViewById(R.id.recentvideo2subject);
        TextView mrecentvideo1title = findViewById(R.id.recentvideo1title);
        TextView mrecentvideo2title = findViewById(R.id.recentvideo2title);
        try {
            final JSONObject video1obj = youtubelinks.getJSONObject(0);
            final JSONObject video2obj = youtubelinks.getJSONObject(1);
            final String link1 = video1obj.getString("link");
            final String link2 = video2obj.getString("link");
            final String title1 = video1obj.getString("title");
            final String title2 = video2obj.getString("title");
            Glide.with(MainActivity.this)
                    .asBitmap()
                    .load(functionhelper.getvideothumblainurl(link1))
                    .into(mrecentvideo1image);
            mrecentvideo1subject.setText(video1obj.getString("subject"));
            mrecentvideo1title.setText(title1);
            Glide.with(MainActivity.this)
                    .asBitmap()
                    .load(functionhelper.getvideothumblainurl(link2))
                    .into(mrecentvideo2image);
            mrecentvideo2subject.setText(video2obj.getString("subject"));
            mrecentvideo2title.setText(title2);

            mrecentvideo1image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent playintent = new Intent(MainActivity.this, VideoPlayActivity.class);
                    // split takes a regex: "h?v=" matches "v=" with an optional h before it, and
                    // index 1 is the text after the first match. A link ending "watch?v=abc"
                    // splits at "v=" and yields the id "abc".
                    playintent.putExtra("videoid", link1.split("h?v=")[1]);
                    playintent.putExtra("activityname", title1);
                    startActivity(playintent);
                }
            });
            mrecentvideo2image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent playintent = new Intent(MainActivity.this, VideoPlayActivity.class);
                    playintent.putExtra("videoid", link2.split("h?v=")[1]);
                    playintent.putExtra("activityname", title2);
                    startActivity(playintent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests school info only when no school name is cached (the "NA" default), so normal
     * launches skip that request. The drawer, spinner and grid are built at once from cached data,
     * and fetchschoolinfo rebuilds the grid and drawer when its reply arrives.
     */
    private void initializeapp() {
        if (prefs.getString("schoolname", "NA").equals("NA"))
            fetchschoolinfo(schoolinfourl + variableinfo.accounttype);
        initializenavigationdrawer();
        setsessionspinner();
        setoptionslist();
    }

    /**
     * Reuses the internet error overlay with crash text and reveals a login-again button that logs
     * out through deletetoken.
     */
    private void showCrashErrorScreen() {
        TextView errorscreentext = findViewById(R.id.crasherrortext);
        errorscreentext.setText("Error Loading" + "\n" +
                "Swipe down to refresh" + "\n" + "\n" +
                "Or Login Again");
        minterneterrorscreen.setVisibility(View.VISIBLE);
        mloginagainbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletetoken();
            }
        });
        mloginagainbutton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a two-column grid from variableinfo.getMainscreenOptionsList. Each call installs a
     * new adapter in place of the previous one.
     */
    private void setoptionslist() {
        RecyclerView recyclerView = findViewById(R.id.optionsrview);
        ArrayList<MainscreenOption> mainscreenOptions = variableinfo.getMainscreenOptionsList(this);
        MainScreenOptionsAdapter adapter = new MainScreenOptionsAdapter(mainscreenOptions, MainActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Sorts the session keys of msessionmap as strings and reverses them, so the greatest key
     * comes first and becomes the default. For example, keys "A", "C", "B" give the order C, B, A,
     * and currsession becomes the value stored under "C". That value is also parsed into
     * maxsession, so it must be an integer string, and the map needs at least one entry for
     * get(0).
     */
    private void setsessionspinner() {
        ArrayList<String> lsessions = new ArrayList<>();
        for (Map.Entry<String, String> entry : variableinfo.msessionmap.entrySet())
            lsessions.add(entry.getKey());
        Collections.sort(lsessions);
        Collections.reverse(lsessions);
        variableinfo.currsession = variableinfo.msessionmap.get(lsessions.get(0));
        variableinfo.maxsession = Integer.valueOf(variableinfo.currsession);
        ArrayAdapter<String> spinneradapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, lsessions);
        msessionspinner.setAdapter(spinneradapter);
        msessionspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the chosen key back to its session value. Only currsession changes;
                // maxsession keeps the newest session set above.
                variableinfo.currsession = variableinfo.msessionmap.get(msessionspinner.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets this activity as the navigation listener, makes the drawer button open the drawer from
     * the left, then fills the header and dashboard profile views.
     */
    private void initializenavigationdrawer() {
        mdrawerlayout = findViewById(R.id.drawerlayout);
        NavigationView mnavigationview = findViewById(R.id.navigationview);
        mnavigationview.setNavigationItemSelectedListener(MainActivity.this);
        View mdrawerbtn = findViewById(R.id.drawerbtn);
        mdrawerbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdrawerlayout.openDrawer(Gravity.LEFT);
            }
        });
        setnavigationdrawerprofile();
    }

    /**
     * Fills the drawer header and dashboard from the profile preferences and the serverinfo logo.
     * It is called again after school info, login info or a profile edit arrives, so it must stay
     * safe to repeat.
     */
    private void setnavigationdrawerprofile() {
        View headerView = ((NavigationView) findViewById(R.id.navigationview)).getHeaderView(0);
        ImageView navigationprofile = headerView.findViewById(R.id.profile_image);
        ImageView mainmenuprofile = findViewById(R.id.profileimagemainscreen);
        TextView teachername = headerView.findViewById(R.id.teachername);
        TextView mmenuname = findViewById(R.id.namemainscreen);
        TextView mmenumobile = findViewById(R.id.phonenumbermainscreen);
        TextView mclasssection = findViewById(R.id.classsectionmainscreen);
        TextView mschoolname = headerView.findViewById(R.id.schoolname);
        String url = prefs.getString("photo", "");
        Glide.with(MainActivity.this)
                .asBitmap()
                .load(url)
                .into(navigationprofile);
        Glide.with(MainActivity.this)
                .asBitmap()
                .load(url)
                .into(mainmenuprofile);
        teachername.setText(prefs.getString("name", ""));
        mclasssection.setText(prefs.getString("classname", "") + " - " + prefs.getString("section", ""));
        mmenuname.setText(prefs.getString("name", ""));
        mmenumobile.setText(prefs.getString("contactno", ""));
        mschoolname.setText(prefs.getString("schoolname", ""));
        // Formats the date as weekday, month, day and year in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d " + "yyyy");
        TextView currentdate = findViewById(R.id.mainscreendate);
        Calendar c = Calendar.getInstance();
        currentdate.setText(sdf.format(c.getTime()));
        TextView mgreetingtext = findViewById(R.id.greetingtext);
        // Buckets the 24-hour clock: 12 to 17 is afternoon, 5 to 11 is morning, and everything
        // else (18 to 23 and 0 to 4) is evening. For example, 17:59 has hour 17 and gives
        // afternoon, while 04:30 has hour 4 and gives evening.
        if (c.get(Calendar.HOUR_OF_DAY) >= 12 && c.get(Calendar.HOUR_OF_DAY) <= 17) {
            mgreetingtext.setText("Hi, Good Afternoon");
        } else if (c.get(Calendar.HOUR_OF_DAY) > 4 && c.get(Calendar.HOUR_OF_DAY) < 12) {
            mgreetingtext.setText("Hi, Good Morning");
        } else {
            mgreetingtext.setText("Hi, Good Evening");
        }
        TextView mainmenuschoolname = findViewById(R.id.schoolnamemainscreen);
        mainmenuschoolname.setText(prefs.getString("schoolname", ""));
        SharedPreferences serverdata = getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
        ImageView schoollogo = findViewById(R.id.mainscreenschoollogo);
        // Loads the school logo; the URL defaults to "-1" when serverinfo holds none.
        Glide.with(this)
                .asBitmap()
                .load(serverdata.getString("logourl", "-1"))
                .into(schoollogo);
    }

    /**
     * Closes the drawer, then dispatches on the item id. Logout, school info, settings and privacy
     * policy are deferred by a CountDownTimer whose 300 ms total is shorter than its 1000 ms
     * interval, so only onFinish runs, about 300 ms after the drawer starts closing. Returning
     * false means NavigationView does not mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        mdrawerlayout.closeDrawer(Gravity.LEFT);
        if (menuItem.getItemId() == R.id.logoutoption) {
            new CountDownTimer(300, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    deletetoken();
                }
            }.start();
        } else if (menuItem.getItemId() == R.id.reloaddataoption) {
            // Reload fires both requests at once. Each updates its own views when its reply
            // arrives, in whatever order they come back.
            fetchschoolinfo(schoolinfourl + variableinfo.accounttype);
            fetchlogininfo(functionhelper.getLoginurl(MainActivity.this));
        } else if (menuItem.getItemId() == R.id.schoolinfooption) {
            new CountDownTimer(300, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    startActivity(new Intent(MainActivity.this, SchoolinfoActivity.class));
                }
            }.start();
        } else if (menuItem.getItemId() == R.id.settingoption) {
            new CountDownTimer(300, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }
            }.start();
        } else if (menuItem.getItemId() == R.id.privacypolicyoption) {
            new CountDownTimer(300, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://schoolapp.example/privacypolicy/studentapp.html"));
                    startActivity(browserIntent);
                }
            }.start();
        } else if (menuItem.getItemId() == R.id.myprofileoption) {
            Intent profileintent = new Intent(MainActivity.this, MyProfileActivity.class);
            // Request code 1 is matched in onActivityResult to refresh the profile views after an
            // edit.
            startActivityForResult(profileintent, 1);
        } else if (menuItem.getItemId() == R.id.switchprofileoption) {
            // Before returning to login, saves the current photo, password and name under
            // accountid in the "savedprofiles" JSON in the default preferences; an existing entry
            // for that account is kept unchanged. The profile file is then cleared but serverinfo
            // is kept, so the next launch goes to login rather than school selection. If the saved
            // JSON cannot be parsed, the exception is printed and nothing is cleared.
            Intent loginintent = new Intent(MainActivity.this, LoginActivity.class);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String savedprofile = sharedPreferences.getString("savedprofiles", "{}");
            try {
                JSONObject jsonObject = new JSONObject(savedprofile);
                if (!jsonObject.has(variableinfo.accountid)) {
                    JSONObject current_profile = new JSONObject();
                    current_profile.put("photo", prefs.getString("photo", ""));
                    current_profile.put("password", prefs.getString("password", ""));
                    current_profile.put("name", prefs.getString("name", ""));
                    jsonObject.put(variableinfo.accountid, current_profile);
                }
                sharedPreferences.edit().putString("savedprofiles", jsonObject.toString()).commit();
                prefs.edit().clear().commit();
                startActivity(loginintent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (menuItem.getItemId() == R.id.takeatouroption) {
            Intent coursescreenintent = new Intent(MainActivity.this, WebpageActivity.class);
            // Opens the server's tour page for the current school inside WebpageActivity.
            coursescreenintent.putExtra("redirecturl", variableinfo.getdomain(this) + "takeatour.php/?servername=" + variableinfo.getsServerName(this));
            coursescreenintent.putExtra("activityname", "Take a Tour");
            startActivity(coursescreenintent);
        }
        return false;
    }

    /**
     * Fetches school details with a GET and, on success, caches them in the profile preferences
     * with one commit per field, then rebuilds the grid and drawer. A success value other than 1
     * is ignored, and a missing key stops the writes with the earlier fields already stored. A
     * network failure only shows the failure toast.
     */
    private void fetchschoolinfo(String requestapi) {
        StringRequest request = new StringRequest(Request.Method.GET, requestapi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respo = new JSONObject(response);
                            if (respo.getInt("success") == 1) {
                                prefs.edit().putString("schoolname", respo.getString("schoolname")).commit();
                                prefs.edit().putString("schoolcity", respo.getString("city")).commit();
                                prefs.edit().putString("currsessionid", respo.getString("currsessionid")).commit();
                                prefs.edit().putString("currsessionyear", respo.getString("currsessionyear")).commit();
                                prefs.edit().putString("schoolphone", respo.getString("phone")).commit();
                                prefs.edit().putString("schoolmobile", respo.getString("mobile")).commit();
                                prefs.edit().putString("schoolemail", respo.getString("email")).commit();
                                prefs.edit().putString("optionslist", respo.getString("optionslist")).commit();
                                prefs.edit().putString("machine", respo.getString("machine")).commit();
                                // Clears the static options list in variableinfo after the new
                                // optionslist string is stored and before the grid is rebuilt.
                                variableinfo.mainscreenOptionsList = null;
                                setoptionslist();
                                setnavigationdrawerprofile();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        functionhelper.failedtoast(MainActivity.this);
                    }
                }
        );
        MySingletonQueue.getInstance(MainActivity.this).addToRequestQueue(request);
    }

    /**
     * Writes the login reply into the profile preferences with one commit per field. The password
     * stored is the one passed in, not a value from the reply. Because each commit is separate, a
     * missing key stops the sequence with the earlier fields already stored, followed by a failure
     * toast and the splash hidden.
     */
    private void savelogininfo(JSONObject respo, String password) {
        SharedPreferences sharedPreferences = getSharedPreferences("profile", Context.MODE_PRIVATE);
        try {
            JSONObject studentinfo = respo.getJSONObject("studentinfo");
            sharedPreferences.edit().putString("username", studentinfo.getString("studentid")).commit();
            sharedPreferences.edit().putString("name", studentinfo.getString("name")).commit();
            sharedPreferences.edit().putString("password", password).commit();
            sharedPreferences.edit().putString("classname", studentinfo.getString("class")).commit();
            sharedPreferences.edit().putString("section", studentinfo.getString("section")).commit();
            sharedPreferences.edit().putString("admissionno", studentinfo.getString("admissionno")).commit();
            sharedPreferences.edit().putString("route", studentinfo.getString("route")).commit();
            sharedPreferences.edit().putString("busno", studentinfo.getString("busno")).commit();
            sharedPreferences.edit().putString("caste", studentinfo.getString("caste")).commit();
            sharedPreferences.edit().putString("address1", studentinfo.getString("address1")).commit();
            sharedPreferences.edit().putString("address2", studentinfo.getString("address2")).commit();
            sharedPreferences.edit().putString("city", studentinfo.getString("city")).commit();
            sharedPreferences.edit().putString("contactno", studentinfo.getString("contactno")).commit();
            sharedPreferences.edit().putString("admissiondate", studentinfo.getString("admissiondate")).commit();
            sharedPreferences.edit().putString("fathername", studentinfo.getString("fathername")).commit();
            sharedPreferences.edit().putString("mothername", studentinfo.getString("mothername")).commit();
            sharedPreferences.edit().putString("photo", studentinfo.getString("photo")).commit();
            sharedPreferences.edit().putString("dob", studentinfo.getString("dob")).commit();
            JSONArray sessionlist = respo.getJSONArray("sessionlist");
            // Stores each session as its JSON text in a string set. A HashSet keeps no order and
            // merges identical entries, so the display order comes only from the sort in
            // setsessionspinner.
            Set<String> sessionset = new HashSet<>();
            for (int i = 0; i < sessionlist.length(); i++) {
                sessionset.add(sessionlist.getJSONObject(i).toString());
            }
            sharedPreferences.edit().putStringSet("sessionlist", sessionset).commit();
            // setinfo reloads the stored data into variableinfo before the spinner, grid and
            // drawer are rebuilt from it.
            variableinfo.setinfo(MainActivity.this);
            setsessionspinner();
            setoptionslist();
            setnavigationdrawerprofile();
            msplashscreen.setVisibility(View.GONE);
        } catch (JSONException e) {
            functionhelper.failedtoast(MainActivity.this);
            msplashscreen.setVisibility(View.GONE);
        }
    }

    /**
     * Logs in again with the stored username and password, trimmed and with single quotes doubled.
     * A success reply is saved through savelogininfo, which hides the splash on both of its paths;
     * any other reply shows a toast and hides the splash here.
     */
    private void fetchlogininfo(String requestapi) {
        msplashscreen.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, requestapi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respo = new JSONObject(response);
                            if (respo.getInt("success") == 1) {
                                savelogininfo(respo, prefs.getString("password", ""));
                            }
                            else {
                                Toast.makeText(MainActivity.this, "Login Failed: Check username and password", Toast.LENGTH_SHORT).show();
                                msplashscreen.setVisibility(View.GONE);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(MainActivity.this);
                            msplashscreen.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        functionhelper.failedtoast(MainActivity.this);
                        msplashscreen.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", prefs.getString("username", "").trim().replace("'", "''"));
                params.put("password", prefs.getString("password", "").trim().replace("'", "''"));
                params.put("apptype", variableinfo.apptype);
                return params;
            }
        };
        MySingletonQueue.getInstance(MainActivity.this).addToRequestQueue(request);
    }

    /**
     * Logs out by posting a delete action with an empty token for variableinfo.accountid. Only a
     * success reply clears local data; any other reply, bad JSON or a network error leaves the
     * user signed in and shows the failure toast.
     */
    private void deletetoken() {
        msplashscreen.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, variableinfo.domain + "tokenhandleapi.php/?servername=" + variableinfo.getsServerName(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respo = new JSONObject(response);
                            if (respo.getInt("success") == 1) {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                String savedprofile = sharedPreferences.getString("savedprofiles", "{}");
                                JSONObject jsonObject = new JSONObject(savedprofile);
                                // Drops this account from the saved profiles written by the
                                // switch-profile option.
                                if (jsonObject.has(variableinfo.accountid)) {
                                    jsonObject.remove(variableinfo.accountid);
                                }
                                sharedPreferences.edit().putString("savedprofiles", jsonObject.toString()).commit();
                                // Both preference files are wiped, so the next onCreate finds no
                                // server name and starts at school selection. The static domain is
                                // also reset to "-1".
                                MainActivity.this.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().clear().commit();
                                MainActivity.this.getSharedPreferences("serverinfo", Context.MODE_PRIVATE).edit().clear().commit();
                                variableinfo.domain = "-1";
                                startActivity(new Intent(MainActivity.this, SchoolSelectActivity.class));
                                finish();
                                Toast.makeText(MainActivity.this, "Logged Out", Toast.LENGTH_SHORT).show();
                            } else {
                                msplashscreen.setVisibility(View.GONE);
                                functionhelper.failedtoast(MainActivity.this);
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            msplashscreen.setVisibility(View.GONE);
                            functionhelper.failedtoast(MainActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        msplashscreen.setVisibility(View.GONE);
                        functionhelper.failedtoast(MainActivity.this);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("accountid", variableinfo.accountid);
                // The apptype field is fixed to "student" here, while the other requests send
                // variableinfo.apptype.
                params.put("apptype", "student");
                params.put("action", "delete");
                params.put("token", "");
                return params;
            }
        };
        MySingletonQueue.getInstance(MainActivity.this).addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used for MyProfileActivity, with RESULT_OK refreshes the profile
        // views.
        if(requestCode == 1){
            if (resultCode == RESULT_OK) {
                setnavigationdrawerprofile();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer stays null until a credential check succeeds, so before that Back falls
        // straight through to the default behaviour.
        if (mdrawerlayout != null && mdrawerlayout.isDrawerOpen(Gravity.LEFT)) {
            mdrawerlayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

}
