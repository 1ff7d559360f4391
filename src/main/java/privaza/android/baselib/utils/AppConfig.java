/*
 * Holds process-wide settings in public static fields and nested static classes, read and written
 * directly from anywhere with no locking. Every value starts disabled, empty, or as a fresh empty
 * collection, so code must set values before relying on them.
 */
package privaza.android.baselib.utils;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.FeatureModel;

/**
 * App wide settings: the client details stored at start and the integrations' settings.
 */
public class AppConfig {

    public static ClientBasicInfo clientBasicInfo = new ClientBasicInfo();

    public static String campaignId = "";

    /**
     * A java.util.Stack, whose methods are synchronized, holding fragments in push order with the
     * last pushed on top.
     */
    public static Stack<Fragment> fragmentStack = new Stack<>();

    public static List<FeatureModel> appFeatures = new ArrayList<>();

    /**
     * These nested classes hold only static fields, so their values are reached through the class
     * name rather than an instance.
     */
    public static class LimeSpotConfig {
        public static boolean isEnabled = false;
        public static String baseUrl = "";
        public static String contextId = "";
        public static String integrationPartyGuid = "";
        public static String containerGuid = "";
    }

    public static class Tracking {
        public static String baseUrl = "";
        public static String token = "";
        public static boolean useUuid = false;
    }

    public static class KlaviyoConfig {
        public static boolean isEnabled = false;
    }

    public static class ReviewConfig {
        /**
         * The preferences key under which the reviews base URL is stored.
         */
        public static final String baseUrl = "REVIEWS_BASE_URL";
    }

    /**
     * Starts false and stays false until something assigns it.
     */
    public static class MultiLanguage {
        public static boolean enabled = false;
    }

    public static class Features {
        public static boolean trackWithoutLogin = false;
    }

    public static class DebugFlags {
        public static boolean enabled = false;
    }
}
