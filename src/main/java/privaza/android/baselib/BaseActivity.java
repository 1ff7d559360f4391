/*
 * Base activity for screens that need no service. onCreate sets appHelper, so subclasses can use
 * it only after calling super.onCreate.
 */
package privaza.android.baselib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import privaza.android.baselib.utils.PlobalFunctions;

/**
 * Base of the app's screens that need no service: appHelper reads the stored client details.
 */
public class BaseActivity extends AppCompatActivity {

    protected PlobalFunctions appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context, so the helper is not tied to this activity's
        // lifetime.
        appHelper = PlobalFunctions.getInstance(getApplicationContext());
    }
}
