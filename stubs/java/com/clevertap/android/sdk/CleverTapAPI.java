// Stand-in for the engagement SDK's client (the version the code was written for is not served):
// keeps the last profile pushed with b(Map) (push profile) and the events pushed with pushEvent;
// nothing is sent anywhere.
package com.clevertap.android.sdk;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {

    private final Map<String, Object> profile = new HashMap<>();

    /** The events pushed, each as its name and properties, in order. */
    public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public void b(Map<String, Object> update) {
        profile.putAll(update);
    }

    public void pushEvent(String name, Map<String, Object> properties) {
        events.add(new AbstractMap.SimpleEntry<>(name, new HashMap<>(properties)));
    }
}
