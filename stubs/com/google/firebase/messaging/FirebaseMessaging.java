// Stand-in for Firebase Cloud Messaging, which needs a Firebase project's credentials and
// Google's servers. It has only the members the app calls and receives no messages.
package com.google.firebase.messaging;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
