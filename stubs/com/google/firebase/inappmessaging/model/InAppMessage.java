// Stand-in for firebase-inappmessaging's message model, which the registry does not serve: a message with the custom data that click listeners read.
package com.google.firebase.inappmessaging.model;

import java.util.Map;

public class InAppMessage {
    private final Map<String, String> data;

    public InAppMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
