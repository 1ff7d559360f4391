/*
 * Puts the intent's message extra, keyed by the R.string.message text, into the shared layout's
 * screen_message view; an absent extra shows as empty text.
 */
package veldaza.android.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import veldaza.android.app.R;

/**
 * Shown in place of the app once its free trial has ended: the platform's message.
 */
public class FreeTrialExpiredActivity extends ShopifyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById runs, or the lookup finds no view.
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.screen_message)).setText(getIntent().getStringExtra(getString(R.string.message)));
    }
}
