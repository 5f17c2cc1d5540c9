// Stand-in for firebase-inappmessaging's message stream, which the registry does not serve: the program's stream callbacks hand it errors and events, and it logs them; it fetches and shows no messages.
package com.google.firebase.inappmessaging.internal;

import android.util.Log;

public class InAppMessageStreamManager {
    private static final String TAG = "FIAM.Headless";

    public static void onError(Throwable error) {
        Log.w(TAG, "Event stream error", error);
    }

    public static void onEvent(String event) {
        Log.d(TAG, "Event: " + event);
    }
}
