/*
 * Builds and posts notifications whose layout, channel and tap target depend on a type string.
 * shownotification fills a custom RemoteViews layout, asks getchannel for the channel's string
 * resource and pintent for the screen to open, then posts the result under a time-based id. On
 * Android 8.0+ createnotificationchannels must run first, so that the channel id from getchannel
 * exists. Both switches read the same type strings but group them differently.
 */
package jalnero.com.student.helpingclasses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import jalnero.com.student.AlbumActivity;
import jalnero.com.student.MainActivity;
import jalnero.com.student.MessageSeeActivity;
import jalnero.com.student.OnlineClassesActivity;
import jalnero.com.student.QuizSeeActivity;
import jalnero.com.student.R;

public class notificationhelper {
    /**
     * type picks the channel and the target screen. accountid is passed on only for the types that
     * carry it. A null type throws NullPointerException in getchannel's string switch.
     */
    public static void shownotification(Context context,String type,String title,String description,String accountid){
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews customnotification = new RemoteViews(context.getPackageName(),R.layout.custom_notification);
        customnotification.setTextViewText(R.id.title,title);
        customnotification.setTextViewText(R.id.description,description);
        customnotification.setImageViewResource(R.id.image,R.mipmap.ic_launcher_round);
        // The channel id is the text of a string resource, matching how createnotificationchannels
        // names its channels. On 8.0+ the channel's sound, vibration and importance apply instead
        // of the builder settings below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,context.getString(getchannel(type)))
                .setSmallIcon(R.drawable.icon_skooliyanoti)
                .setVibrate(new long[]{3000, 2000, 3000})
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(customnotification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/notificationtone"))
                .setContentIntent(pintent(context,type,accountid));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        }
        // The current time, cut to an int, gives each call a new id, so a new notification is
        // added beside earlier ones instead of replacing one with the same id.
        notificationmanager.notify((int) System.currentTimeMillis(),builder.build());
    }

    public static PendingIntent pintent(Context context, String action,String accountid){
        Intent intent;
        switch (action) {
            // Example: "Homework" opens MessageSeeActivity with accountid, although getchannel
            // puts it on Other_Channel.
            case "Circular":
            case "Notice":
            case "Homework":
                intent = new Intent(context, MessageSeeActivity.class);
                intent.putExtra("accountid", accountid);
                break;
            // Gallery and Event share AlbumActivity; the flag extra tells it which list to show.
            case "Gallery":
                intent = new Intent(context, AlbumActivity.class);
                intent.putExtra("flag", "albums");
                break;
            case "Event":
                intent = new Intent(context, AlbumActivity.class);
                intent.putExtra("flag", "events");
                break;
            case "Quiz":
                intent = new Intent(context, QuizSeeActivity.class);
                intent.putExtra("accountid", accountid);
                break;
            case "videoAddedToclass":
            case "docAddedToClass":
            case "onlineClassAdded":
            case "onlineBannerAdded":
                intent = new Intent(context, OnlineClassesActivity.class);
                intent.putExtra("accountid", accountid);
                break;
            // Any action not listed above opens MainActivity with no extras.
            default:
                intent = new Intent(context, MainActivity.class);
                break;
        }
        // A time-based request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT
        // cannot overwrite the extras of an earlier notification aimed at the same activity.
        return PendingIntent.getActivity(context,(int) System.currentTimeMillis(),intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registers four high-importance channels, each using one string resource as both its id and
     * its visible name. Below API 26 it does nothing.
     */
    public static void createnotificationchannels(Context context){
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notificationtone);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationchannel1 = new NotificationChannel(context.getString(R.string.Circular_Channel), context.getString(R.string.Circular_Channel), NotificationManager.IMPORTANCE_HIGH);
            notificationchannel1.enableVibration(true);
            notificationchannel1.setSound(alarmSound, null);
            notificationmanager.createNotificationChannel(notificationchannel1);
            NotificationChannel notificationchannel2 = new NotificationChannel(context.getString(R.string.Gallery_Channel), context.getString(R.string.Gallery_Channel), NotificationManager.IMPORTANCE_HIGH);
            notificationchannel2.enableVibration(true);
            notificationchannel2.setSound(alarmSound, null);
            notificationmanager.createNotificationChannel(notificationchannel2);
            NotificationChannel notificationchannel3 = new NotificationChannel(context.getString(R.string.Event_Channel), context.getString(R.string.Event_Channel), NotificationManager.IMPORTANCE_HIGH);
            notificationchannel3.enableVibration(true);
            notificationchannel3.setSound(alarmSound, null);
            notificationmanager.createNotificationChannel(notificationchannel3);
            NotificationChannel notificationchannel4 = new NotificationChannel(context.getString(R.string.Other_Channel), context.getString(R.string.Other_Channel), NotificationManager.IMPORTANCE_HIGH);
            notificationchannel4.enableVibration(true);
            notificationchannel4.setSound(alarmSound, null);
            notificationmanager.createNotificationChannel(notificationchannel4);
        }
    }

    /**
     * Returns a string resource id, not the channel id itself; callers turn it into text with
     * getString. Only Circular, Gallery and Event get their own channel, and every other non-null
     * type lands on Other_Channel.
     */
    public static int getchannel(String type){
        int channel;
        switch(type){
            case "Circular":
                channel=R.string.Circular_Channel;
                break;
            case "Gallery":
                channel=R.string.Gallery_Channel;
                break;
            case "Event":
                channel=R.string.Event_Channel;
                break;
            case "Notice":
            case "Quiz":
            default:
                channel=R.string.Other_Channel;
                break;
        }
        return channel;
    }
}
