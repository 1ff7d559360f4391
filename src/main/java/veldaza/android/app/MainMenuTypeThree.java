package veldaza.android.app;

import android.os.Bundle;

import veldaza.android.app.activities.ShopifyBaseActivity;

/**
 * The tabbed main menu (menu types 3 and 9).
 */
public class MainMenuTypeThree extends ShopifyBaseActivity {

    public static boolean shouldRefresh = false;
    public static boolean isLaunchedFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
    }
}
