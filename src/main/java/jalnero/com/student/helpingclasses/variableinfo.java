/*
 * Keeps the signed-in account's profile, server and session details in static fields shared across
 * the app. They are filled lazily from the "profile" and "serverinfo" SharedPreferences: setinfo
 * loads everything, and the getters call it only while their field still holds its sentinel ("-1"
 * for domain, "0" for the current session). After the first load, values are served from memory.
 * getMainscreenOptionsList instead rebuilds the home-screen option list on every call from fixed
 * entries plus a JSON list stored in preferences.
 */
package jalnero.com.student.helpingclasses;

import android.content.Context;
import android.content.SharedPreferences;

import jalnero.com.student.R;
import jalnero.com.student.data.MainscreenOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class variableinfo {

    public static String accountid="";
    public static String name="";
    /**
     * "-1" marks domain as not yet loaded; getdomain and getsServerName both test this field.
     */
    public static String domain="-1";
    public static String apptype="student";
    public static String servername="-1";

    public static String accounttype="student";
    /**
     * Maps each session key to its company id and is rebuilt by setinfo.
     */
    public static HashMap<String,String> msessionmap=new HashMap<String, String>();
    /**
     * "0" means no session has been chosen yet; getCurrsession replaces it with a company id.
     */
    public static String currsession="0";

    public static int maxsession=-1;

    public static ArrayList<MainscreenOption> mainscreenOptionsList=null;

    public static int apptheme=R.style.DefaultAppTheme;

    public static void setinfo(Context context) {
        SharedPreferences shref = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        accountid = shref.getString("username", "");
        name = shref.getString("name", "");
        // A fresh map drops sessions removed from preferences since the last load.
        msessionmap=new HashMap<>();

        Set<String> myset=shref.getStringSet("sessionlist",new HashSet<String>());
        if(myset.size()!=0) {

            for (String cst : myset) {
                try {
                    // Each set entry is a JSON object with session and companyid; an entry that
                    // fails to parse or lacks either key is skipped, and the others are still
                    // loaded.
                    JSONObject jo = new JSONObject(cst);
                    msessionmap.put(jo.getString("session"), jo.getString("companyid"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        shref = context.getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
        domain = shref.getString("domain","-1");
        servername=shref.getString("servername","-1");

    }
    public static String getsServerName(Context context){

        // The reload is triggered by the domain sentinel because setinfo fills domain and
        // servername together.
        if(domain.equals("-1")){
            variableinfo.setinfo(context);
        }
        return servername;
    }

    public static String getCurrsession(Context context){
        if(currsession.equals("0")){
            variableinfo.setinfo(context);

            // Use the company id of the highest-sorted session key
            ArrayList<String> myarray=new ArrayList<>();
            for (Map.Entry<String, String> entry : msessionmap.entrySet())
            {
                myarray.add(entry.getKey());

            }
            // Sorting is by string order and then reversed, so keys "2019" and "2020" put "2020"
            // first. If no sessions are stored, currsession stays "0" and the next call reloads.
            Collections.sort(myarray);
            Collections.reverse(myarray);
            if(!myarray.isEmpty())
                currsession=msessionmap.get(myarray.get(0));
        }
        return currsession;
    }

    public static String getdomain(Context context){
       if(domain.equals("-1")){
           variableinfo.setinfo(context);
       }
       return domain;
    }

    public static ArrayList<MainscreenOption> getMainscreenOptionsList(Context context ){
        SharedPreferences shref = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        // The list is rebuilt from scratch on each call, replacing the previous static list.
        mainscreenOptionsList=new ArrayList<>();

        mainscreenOptionsList.add(new MainscreenOption("offline","Announcements","R.drawable.cardback.xml","","","#FF715D","#F09A78",R.drawable.icon_announcements));
        mainscreenOptionsList.add(new MainscreenOption("offline","My Attendance","R.drawable.cardback.xml","","","#354569","#5B5C77",R.drawable.icon_attendance));
        mainscreenOptionsList.add(new MainscreenOption("offline","My Fees","R.drawable.cardback.xml","","","#0B7ECF","#6C8DB8",R.drawable.icon_fees));
        mainscreenOptionsList.add(new MainscreenOption("offline","Quiz","R.drawable.cardback.xml","","","#619A0E","#ADCA87",R.drawable.icon_quiz));
        mainscreenOptionsList.add(new MainscreenOption("offline","Events","R.drawable.cardback.xml","","","#9D66DD","#AB82D4",R.drawable.icon_events));
        mainscreenOptionsList.add(new MainscreenOption("offline","Gallery","R.drawable.cardback.xml","","","#3FADB0","#C1E9E8",R.drawable.icon_gallery));
        mainscreenOptionsList.add(new MainscreenOption("offline","My Transport","R.drawable.cardback.xml","","","#E63989","#DA6399",R.drawable.icon_transport));
        mainscreenOptionsList.add(new MainscreenOption("offline","Online Classes","R.drawable.cardback.xml","","","#ED13EA","#EB37EA",R.drawable.icon_onlineclasses));
        mainscreenOptionsList.add(new MainscreenOption("offline","Send Feedback","R.drawable.cardback.xml","","","#354569","#5B5C77",R.drawable.icon_feedback));
        // If the stored text is absent or not a JSON array, parsing throws and only the nine
        // built-in options are returned; a bad element partway through keeps the options added
        // before it.
        String extra = shref.getString("optionslist", "");
        try {
            JSONArray optionss=new JSONArray(extra);
            for(int i=0;i<optionss.length();i++){
                JSONObject jo=optionss.getJSONObject(i);
                // Server-supplied options pass their single color as both colors and 0 in place of
                // an icon resource.
                mainscreenOptionsList.add(new MainscreenOption("online",jo.getString("optionname"),jo.getString("iconurl"),jo.getString("redirecturl"),jo.getString("activityname"),jo.getString("color"),jo.getString("color"),0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainscreenOptionsList;
    }

}
