// Stand-in for the engagement SDK's client (the version the code was written for is not served):
// keeps the last profile pushed with b(Map) (push profile); nothing is sent anywhere.
package com.clevertap.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class CleverTapAPI {

    private final Map<String, Object> profile = new HashMap<>();

    public void b(Map<String, Object> update) {
        profile.putAll(update);
    }
}
