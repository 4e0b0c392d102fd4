/*
 * Static helpers for the student app. They build server endpoint URLs from values read through
 * variableinfo, reformat server timestamps, and pick and inspect files. They also download and
 * open attachments, launch dialer, WhatsApp and browser intents, and post live-class attendance
 * through a shared Volley queue. Each URL getter rebuilds its string on every call and stores it
 * in a private static field before returning it, so that field only ever holds the last string
 * built. downloadAndOpenFile and openFile both use the public Downloads directory, one to save a
 * file under a name and the other to find it again.
 */
package jalnero.com.student.helpingclasses;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import jalnero.com.student.MainActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ocpsoft.prettytime.PrettyTime;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

public class functionhelper {

    /**
     * Shared 12-hour formatter with an AM/PM marker, so a time of 14:05 renders as "02:05 PM" in
     * an English locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat mformattime = new SimpleDateFormat("hh:mm a");

    /**
     * Each URL field starts empty and is overwritten by its getter on every call, so reading a
     * field directly before its getter has run yields an empty string.
     */
    private static String loginurl = "";
    private static String feedbackurl = "";
    private static String albumsurl = "";
    private static String eventsurl = "";
    private static String bannerurl = "";
    private static String onlineclassurl = "";
    private static String messageseeurl= "";
    private static String quizurl = "";
    private static String uploadtokenurl = "";
    private static String createfeedbackurl = "";
    private static String commenturl = "";
    private static String updateSudentURL = "";

    private static String liveclassattendance = "";


    /**
     * Each path is appended straight after getdomain's result with no separator added. The query
     * carries the server name and uses the current session as companyid.
     */
    public static String getLiveclassattendance(Context context) {
        liveclassattendance = variableinfo.getdomain(context)+"liveandvideovisitor.php/?servername="+ variableinfo.getsServerName(context)+"&companyid="+variableinfo.getCurrsession(context);
        return liveclassattendance;
    }

    /**
     * Same shape as the attendance URL, with servername and companyid taken from variableinfo at
     * call time.
     */
    public static String getUpdateSudentURL(Context context) {
        updateSudentURL = variableinfo.getdomain(context)+"addupdatestudent.php/?servername="+ variableinfo.getsServerName(context)+"&companyid="+variableinfo.getCurrsession(context);
        return updateSudentURL;
    }

    /**
     * Only servername is sent here, so any company or session scoping must go in the request body.
     */
    public static String getCommenturl(Context context) {
        commenturl = variableinfo.getdomain(context)+"comment/comment.php/?servername="+ variableinfo.getsServerName(context);
        return commenturl;
    }

    public static String createfeedbackurl(Context context) {
        createfeedbackurl = variableinfo.getdomain(context)+"createfeedbackapi.php/?servername="+ variableinfo.getsServerName(context);
        return createfeedbackurl;
    }

    public static String getUploadtokenurl(Context context) {
        uploadtokenurl = variableinfo.getdomain(context)+"tokenhandleapi.php/?servername="+ variableinfo.getsServerName(context);
        return uploadtokenurl;
    }



    /**
     * Caller values are concatenated without URL encoding, so studentid must already be
     * query-safe. page is printed as a plain decimal.
     */
    public static String getQuizurl(Context context,String studentid,int page) {
        quizurl = variableinfo.getdomain(context)+"quizesapi.php/?servername="+ variableinfo.getsServerName(context)+"&companyid="+variableinfo.getCurrsession(context)+"&studentid="+studentid+"&page="+page;
        return quizurl;
    }

    /**
     * The string ends with "&accountid=" and an empty value, so the caller is expected to append
     * the account id itself.
     */
    public static String getmessageseeurl(Context context) {
        messageseeurl = variableinfo.getdomain(context)+"messageseeapi.php/?servername="+ variableinfo.getsServerName(context)+"&accountid=";
        return messageseeurl;
    }

    /**
     * accounttype comes from the static variableinfo.accounttype field, not from a Context getter,
     * so it reflects whatever that field holds at call time.
     */
    public static String getOnlineclassurl(Context context,String accountid,String work,int page) {
        onlineclassurl = variableinfo.getdomain(context)+"onlineclass/classes.php/?servername="+ variableinfo.getsServerName(context)+"&work="+work+"&companyid="+variableinfo.getCurrsession(context)+"&accountid="+accountid+"&accounttype="+variableinfo.accounttype+"&page="+page;
        return onlineclassurl;
    }

    /**
     * Same parameters as the online class URL, only the script under onlineclass differs.
     */
    public static String getbannerurl(Context context,String accountid,String work,int page) {
        bannerurl = variableinfo.getdomain(context)+"onlineclass/banner.php/?servername="+ variableinfo.getsServerName(context)+"&work="+work+"&companyid="+variableinfo.getCurrsession(context)+"&accountid="+accountid+"&accounttype="+variableinfo.accounttype+"&page="+page;
        return bannerurl;
    }

    public static String getalbumsurl(Context context,int page) {
        albumsurl = variableinfo.getdomain(context)+"albumsapi.php/?servername="+ variableinfo.getsServerName(context)+"&companyid="+variableinfo.getCurrsession(context)+"&page="+page;
        return albumsurl;
    }

    private static String attendanceURL = "";
    /**
     * studentid is read from variableinfo.accountid, and month and year are inserted exactly as
     * passed, with no range check or zero padding.
     */
    public static String getMyAttendanceUrl(Context context, int month, int year) {
        attendanceURL=variableinfo.getdomain(context)+"attendanceapi.php/?servername="+ variableinfo.getsServerName(context)+"&studentid="+variableinfo.accountid+"&companyid="+variableinfo.getCurrsession(context)+"&month="+month+"&year="+year;
        return attendanceURL;
    }

    private static String attendancecountURL = "";
    /**
     * Carries no month or year, unlike the per-month attendance URL.
     */
    public static String getTotalAttendanceUrl(Context context) {
        attendancecountURL=variableinfo.getdomain(context)+"attendancecount.php/?servername="+ variableinfo.getsServerName(context)+"&studentid="+variableinfo.accountid+"&companyid="+variableinfo.getCurrsession(context);
        return attendancecountURL;
    }

    public static String geteventsurl(Context context,int page) {
        eventsurl = variableinfo.getdomain(context)+"eventsapi.php/?servername="+ variableinfo.getsServerName(context)+"&companyid="+variableinfo.getCurrsession(context)+"&page="+page;
        return eventsurl;
    }

    public static String getfeedbackurl(Context context) {
        feedbackurl = variableinfo.getdomain(context)+"getfeedbackapi.php/?servername="+ variableinfo.getsServerName(context)+"&companyid="+variableinfo.getCurrsession(context);
        return feedbackurl;
    }

    public static String getLoginurl(Context context) {
        loginurl = variableinfo.getdomain(context)+"loginapi.php/?servername="+ variableinfo.getsServerName(context);
        return loginurl;
    }

    public static Intent getfilechooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        String[] mimeTypes = {"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/plain",
                "application/pdf",
                "image/*",
                "video/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(intent,"Choose a file");
    }


    /**
     * Returns a two-element array of display name and size. The size is the decimal text of the
     * SIZE column. Only the first row is read, so the provider is expected to return a row with
     * both columns.
     */
    public static String[] getfileinfo(Context context, Uri fileuri){
        String[] metainfo;
        Cursor returnCursor = context.getContentResolver().query(fileuri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        String filename = returnCursor.getString(nameIndex);
        String filesize = Long.toString(returnCursor.getLong(sizeIndex));
        // The cursor is closed before the array is built because both values have already been
        // copied out as strings.
        returnCursor.close();
        metainfo= new String[] {filename,filesize};
        return metainfo;
    }

    /**
     * Uses the system display density and truncates. With density 2.75, 10 dp gives 27.5 and
     * returns 27.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Truncates the same way. 27 px at density 2.75 gives 9.8 and returns 9, so a dp-to-px-to-dp
     * round trip can lose one unit.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * NEW_TASK lets this start from a non-activity context, and CLEAR_TASK with it wipes the
     * existing task so MainActivity becomes its only root.
     */
    public static void restartApp(Context context){
        Intent restartIntent = new Intent(context, MainActivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(restartIntent);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and renders the gap from now
     * with PrettyTime, such as a relative phrase like "3 hours ago". Returns null when parsing
     * fails.
     */
    public static String DateToTime(String time){
        String myDate = null;
        PrettyTime mprettytime = new PrettyTime();
        SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date mdate = mformat.parse(time);
            myDate = mprettytime.format(mdate);}
        catch (ParseException e) {
            e.printStackTrace();
        }
        return myDate;
    }


    /**
     * Keeps only the time part of a "yyyy-MM-dd HH:mm:ss" value, so a time of 14:30:00 becomes
     * "02:30 PM". Returns null on a parse failure.
     */
    public static String FormatchangeDatetotime(String time){
        String datetoreturn=null;
        SimpleDateFormat formattoconvertdatetotime = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date=format2.parse(time);
            datetoreturn=formattoconvertdatetotime.format(date);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return datetoreturn;
    }


    /**
     * Day without padding plus short month name, so the fifth of March gives "5 Mar" in an English
     * locale. Returns null on a parse failure.
     */
    public static String FormatchangeDate(String time){
        String datetoreturn=null;
        SimpleDateFormat formattoconvertdatetotime = new SimpleDateFormat("d MMM");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date=format2.parse(time);
            datetoreturn=formattoconvertdatetotime.format(date);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return datetoreturn;
    }

    /**
     * Returns the full weekday name, such as "Monday" in an English locale, or null if the input
     * does not parse.
     */
    public static String FormatchangeDay(String time){
        String datetoreturn=null;
        SimpleDateFormat formattoconvertdatetotime = new SimpleDateFormat("EEEE");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date=format2.parse(time);
            datetoreturn=formattoconvertdatetotime.format(date);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return datetoreturn;
    }

    /**
     * Gives a full month name, unpadded day and four-digit year, such as "March 5" followed by a
     * comma and the year.
     */
    public static String FormatchangeDate2(String time){
        String datetoreturn=null;
        SimpleDateFormat formattoconvertdatetotime = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date=format2.parse(time);
            datetoreturn=formattoconvertdatetotime.format(date);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return datetoreturn;
    }

    /**
     * Same output as FormatchangeDate2 but expects a date-only input. DateFormat.parse reads from
     * the start and ignores trailing text, so a full timestamp also parses here.
     */
    public static String FormatchangeDate3(String time){
        String datetoreturn=null;
        SimpleDateFormat formattoconvertdatetotime = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date=format2.parse(time);
            datetoreturn=formattoconvertdatetotime.format(date);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return datetoreturn;
    }

    /**
     * Never returns null. ThreeTen's parse must consume the whole string, so a bad value or one
     * carrying a time part leaves the 1970-01-01 fallback in place.
     */
    public static CalendarDay datetocalendarday(String time){
        CalendarDay calendarday=null;
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate rDate  = LocalDate.parse("1970-01-01", format);
        try {
            rDate= LocalDate.parse(time, format);
        }catch (DateTimeParseException e) {
            e.printStackTrace();
        }
        calendarday = CalendarDay.from(rDate);
        return calendarday;
    }

    /**
     * Vibrates for 150 ms. API 26 and later use a one-shot VibrationEffect, and older releases use
     * the millisecond overload. The VIBRATE permission is required.
     */
    public static void vibrate(Context context){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150,VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
        }
    }


    public static void failedtoast(Context context){
        Toast.makeText(context,"Failed: Try Again",Toast.LENGTH_SHORT).show();
    }

    public static void successtoast(Context context){
        Toast.makeText(context,"Success",Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns true only when an active network exists and reports itself connected. Server
     * reachability is not checked.
     */
    public static boolean checkinternet(Context context){
        boolean connected=false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        if(networkinfo != null && networkinfo.isConnected()){
            connected=true;
        }
        return connected;
    }


    /**
     * Resolves the name inside public Downloads and turns it into a content URI through
     * FileProvider. The authority packageName + ".fileprovider" must match the provider declared
     * for the app.
     */
    private static void openFile(Context context,String filename) {
        // Get URI and MIME type of file
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),filename);
            // The FileProvider URI lets another app read the file without direct file-path access.
            Uri path = FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider", file);

            // Open file with user selected app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Types are picked by the first substring match in this order, so a name like
            // "notes.docx.pdf" is sent as Word because ".doc" is tested first.
            if(filename.contains(".doc") || filename.contains(".docx")) {
                // Word document
                intent.setDataAndType(path, "application/msword");
            }
            else if(filename.contains(".pdf")) {
                // PDF file
                intent.setDataAndType(path, "application/pdf");
            }
            else if(filename.contains(".ppt") || filename.contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            }
            else if(filename.contains(".xls") || filename.contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(path, "application/vnd.ms-excel");
            }
            else if(filename.contains(".zip")) {
                // ZIP file
                intent.setDataAndType(path, "application/zip");
            }
            else if(filename.contains(".rar")) {
                // RAR file
                intent.setDataAndType(path, "application/x-rar-compressed");
            }
            else if(filename.contains(".rtf")) {
                // RTF file
                intent.setDataAndType(path, "application/rtf");
            }
            else if(filename.contains(".wav") || filename.contains(".mp3")) {
                // Audio files
                intent.setDataAndType(path, "audio/x-wav");
            }
            else if(filename.contains(".gif")) {
                // GIF file
                intent.setDataAndType(path, "image/gif");
            }
            else if(filename.contains(".jpg") || filename.contains(".jpeg") || filename.contains(".png")) {
                // Image files
                intent.setDataAndType(path, "image/jpeg");
            }
            else if(filename.contains(".txt")) {
                // Text file
                intent.setDataAndType(path, "text/plain");
            }
            else if(filename.contains(".3gp") || filename.contains(".mpg") || filename.contains(".mpeg") || filename.contains(".mpe") || filename.contains(".mp4") || filename.contains(".avi")) {
                // Video files
                intent.setDataAndType(path, "video/*");
            }
            else {
                // Any other file type
                intent.setDataAndType(path, "*/*");
            }
            // The read grant lets the viewer app open the content URI. NO_HISTORY drops the viewer
            // from the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Only a missing handler is caught here. Any other exception, such as FileProvider
            // rejecting the file path, propagates to the caller.
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file name is everything after the last '/', so ".../files/report.pdf" gives
     * "report.pdf", and any query string stays part of the name.
     */
    public static void downloadAndOpenFile(Context context,String url){
        String filename = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),filename);
        // An existing file of that name is opened as is, without comparing it to the server copy.
        if(file.exists()) {
            openFile(context,filename);
        } else{
            // The dialog ignores outside touches. It is shown only after the download is enqueued
            // and is cancelled by the completion receiver.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading...");
            progressDialog.setCanceledOnTouchOutside(false);
            DownloadManager.Request downloadrequest = new DownloadManager.Request(Uri.parse(url)).setTitle(filename).setDescription("Downloading").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setAllowedOverMetered(true).setAllowedOverRoaming(true).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // A one-element array lets the anonymous receiver read an id that is assigned after
            // the receiver is created, since captured locals must be effectively final.
            long[] requestedid = new long[1];
            BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts for other downloads are ignored, and the receiver stays
                    // registered until its own id arrives.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != requestedid[0]) return;
                    progressDialog.cancel();
                    // Unregistering on the first matching broadcast makes the receiver handle its
                    // download exactly once.
                    context.unregisterReceiver(this);
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    // The file opens only if the status is successful. A failed download just
                    // closes the dialog without a message.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                            openFile(context,filename);
                        }
                    }
                    cursor.close();
                }
            };
            // Registering before enqueue ensures a quick completion broadcast cannot arrive before
            // the receiver is listening.
            context.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            requestedid[0] = downloadManager.enqueue(downloadrequest);
            progressDialog.show();
        }

    }

    public static void whatsappmessage(Context context,String number){
        // A 10-digit number gets the +91 country prefix. A number of any other length, including
        // one already prefixed, is used unchanged.
        if (number.length()==10){number="+91"+number;}
        // The text parameter is left empty, so the chat opens with no prefilled message.
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=");
        Intent sendIntent =new Intent("android.intent.action.VIEW", uri);
        context.startActivity(sendIntent);
    }

    public static void phonecall(Context context,String number){
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:"+number));
        // The dialer starts only if some app resolves the intent. Otherwise the method silently
        // does nothing.
        if (callIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(callIntent);
        }
    }

    public static String getvideothumblainurl(String url){
        // The regex is an optional 'h' followed by "v=", so element 1 is the text after the first
        // "v=". The URL must contain "v=", and any parameters after the id remain in the thumbnail
        // path.
        String [] videoid = url.split("h?v=");
        url = "https://img.youtube.com/vi/" + videoid[1] + "/mqdefault.jpg";
        return url;
    }

    public static void openlink(String url,Context context){
        // The URL is parsed as is and viewed with whatever app handles its scheme.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }


    /**
     * Sends a fire-and-forget POST, and both listeners are empty, so success and failure are
     * ignored.
     */
    public static void markLiveClassAttendance(Context context,String type,String idtype,String id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getLiveclassattendance(context),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type",type);
                // The key name comes from the caller through idtype, so the server sees whichever
                // id field the caller chose.
                params.put(idtype,id);
                params.put("studentid",variableinfo.accountid);
                params.put("accounttype",variableinfo.apptype);
                return params;
            }
        };
        // The request is queued on the app-wide singleton queue, which sends it asynchronously.
        MySingletonQueue.getInstance(context).addToRequestQueue(stringRequest);
    }
}
