package veldaza.android.app.activities;

import android.os.Bundle;

import veldaza.android.app.R;

/**
 * A category's products (extras ID, title, categorymodel).
 */
public class ProductActivity extends ShopifyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
    }
}
