/*
 * Builds a two-column product grid in code inside the shared layout's frame, then waits for
 * ShopifyBaseActivity to report the service binding before it asks for data. The request and its
 * reply are matched by the what code 5. ReplyHandler passes that reply to showProducts, which
 * either fills the grid or leaves the message view showing a reason.
 */
package veldaza.android.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import veldaza.android.app.R;
import veldaza.android.app.adapters.ProductGridAdapter;

/**
 * A category's products (extras ID, title, categorymodel): asks the service for them (what 5)
 * and shows them in the grid of ProductGridAdapter; a card opens ProductDetailsActivity.
 */
public class ProductActivity extends ShopifyBaseActivity {

    private Messenger messenger;
    private RecyclerView gridView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        // Replies arrive through this messenger; its handler is created in onCreate, so it runs on
        // the main thread's looper and may touch views.
        messenger = new Messenger(new ReplyHandler());
        messageView = (TextView) findViewById(R.id.screen_message);
        gridView = new RecyclerView(this);
        // Two products per row.
        gridView.setLayoutManager(new GridLayoutManager(this, 2));
        ((FrameLayout) findViewById(R.id.screen_frame_container)).addView(gridView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The request is sent here rather than in onCreate, so it goes out only once the service
     * connection exists.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder serviceBinder) {
        Intent intent = getIntent();
        String title = intent.getStringExtra(getString(R.string.title));
        // The title extra is rendered as HTML; an empty or absent title leaves the current toolbar
        // title as it is.
        if (!TextUtils.isEmpty(title))
            setStyledTitle(Html.fromHtml(title));
        CategoryModel category = intent.getParcelableExtra(getString(R.string.categorymodel));
        // When no parcelled category was passed, a bare one holding only the ID extra takes its
        // place, so the service always gets a categorymodel.
        if (category == null) {
            category = new CategoryModel();
            category.setCategory_id(intent.getStringExtra("ID"));
        }
        Bundle b = new Bundle();
        b.putString("ID", intent.getStringExtra("ID"));
        b.putParcelable(getString(R.string.categorymodel), category);
        sendMessageToService(5, b, messenger);
    }

    private void showProducts(Message msg) {
        Bundle b = msg.getData();
        ArrayList<ProductModel> products = b.getParcelableArrayList(getString(R.string.product_list));
        // The grid needs all three: a true status, a list, and at least one item; otherwise the
        // message view stays visible.
        if (b.getBoolean("REQUEST_STATUS") && products != null && products.size() > 0) {
            messageView.setVisibility(TextView.GONE);
            gridView.setAdapter(new ProductGridAdapter(this, products, null, getString(R.string.source_screen_plp)));
        } else {
            // The service's own message is shown when the reply carries one; otherwise the
            // no-products text is shown.
            messageView.setText(b.getString(getString(R.string.message), getString(R.string.no_prod_for_category)));
        }
    }

    @SuppressLint("HandlerLeak")
    private class ReplyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Replies with any other what code are ignored.
            if (msg.what == 5)
                showProducts(msg);
        }
    }
}
