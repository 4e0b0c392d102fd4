/*
 * Turns each incoming FCM data message into a notification by passing its type, title, description
 * and accountid entries to notificationhelper; any key missing from the payload arrives there as
 * null.
 */
package jalnero.com.student;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jalnero.com.student.helpingclasses.notificationhelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        notificationhelper.shownotification(this, data.get("type"), data.get("title"), data.get("description"), data.get("accountid"));
    }
}
