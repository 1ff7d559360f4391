// Stand-in for the support-chat SDK (the version the code was written for is not served): tracks
// whether a user is registered; nothing is sent anywhere.
package io.intercom.android.sdk;

public class Intercom {

    private static final Intercom client = new Intercom();
    private boolean registered;

    public static Intercom client() {
        return client;
    }

    public void logout() {
        registered = false;
    }

    public void registerUnidentifiedUser() {
        registered = true;
    }
}
