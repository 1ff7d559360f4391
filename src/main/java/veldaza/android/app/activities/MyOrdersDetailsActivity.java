/*
 * Shows a fixed order-details layout and sets its title once the base activity's service is bound.
 * It inflates the main menu and slides out with the left-in/right-out animation when the user goes
 * back.
 */
package veldaza.android.app.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Menu;

import veldaza.android.app.R;

public class MyOrdersDetailsActivity extends ShopifyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_details);

    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder serviceBinder) {
        setStyledTitle(Html.fromHtml(getString(R.string.order_details)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
