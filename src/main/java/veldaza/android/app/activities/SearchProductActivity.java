package veldaza.android.app.activities;

import android.os.Bundle;

import veldaza.android.app.R;

/**
 * A screen the app opens; it shows the toolbar only.
 */
public class SearchProductActivity extends ShopifyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
    }
}
