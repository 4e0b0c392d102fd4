// Stand-in for Firebase Instance ID, which needs Google Play services and Firebase servers (neither
// here): the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
