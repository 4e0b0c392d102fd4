// Stand-in for Firebase Cloud Messaging, whose delivery needs Firebase servers (not here): the service
// an app extends to receive messages and new tokens; nothing calls it on its own.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
