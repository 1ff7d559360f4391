/*
 * Keeps the signed-in user's details in static fields, so every caller in the process shares one
 * copy and a set from anywhere replaces it for all. Each field starts as an empty string rather
 * than null, so getters return "" before any set; a setter passed null will store null. This
 * static state lasts only as long as the app process.
 */
package privaza.android.baselib.model;

/**
 * The signed-in user's name, id and access token, held for the app's screens.
 */
public class UserBasicInfo {

    private static String fbUserName = "";
    private static String plobalUserId = "";
    private static String plobalAccessToken = "";

    public static String getFbUserName() {
        return fbUserName;
    }

    public static void setFbUserName(String fbUserName) {
        UserBasicInfo.fbUserName = fbUserName;
    }

    public static String getPlobalUserId() {
        return plobalUserId;
    }

    public static void setPlobalUserId(String plobalUserId) {
        UserBasicInfo.plobalUserId = plobalUserId;
    }

    public static String getPlobalAccessToken() {
        return plobalAccessToken;
    }

    public static void setPlobalAccessToken(String plobalAccessToken) {
        UserBasicInfo.plobalAccessToken = plobalAccessToken;
    }
}
