// Stand-in for firebase-inappmessaging's click listener type, which the registry does not serve: the stand-in FirebaseInAppMessaging shows no messages, so no click reaches a listener.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingClickListener {
    void messageClicked(InAppMessage inAppMessage, Action action);
}
