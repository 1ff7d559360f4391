/*
 * Shows the order summary before payment. onCreate reads the buy-now flag, wires the address and
 * continue actions, and totals the cart quantities from CartManager. onServiceBound asks the bound
 * service for order detail lines with message code 27. ReplyHandler routes the reply to
 * handleOrderDetails, which stores the lines, renders them with a total and saves them in
 * CartManager. The continue button forwards the launch intent's address, the buy-now flag and the
 * current orderItems to PaymentOptionsActivity, so pressing it before the reply arrives sends an
 * empty list.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import veldaza.android.app.R;

import org.json.JSONObject;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

public class OrderConfirmationActivity extends ShopifyBaseActivity {

    TextView addressLine1;
    TextView addressLine2;
    TextView addressLine3;
    TextView addressLine4;
    TextView mobileNumberText;
    TextView addressLine5;
    TextView editAddressText;
    TextView addAddressText;
    private LinearLayout itemsLayout;
    private CartManager cartManager;
    private Button continueButton = null;
    /**
     * Wraps a ReplyHandler and is sent with each request, so the service's reply comes back to
     * this activity.
     */
    private Messenger messenger;

    private ArrayList<ShoppingCartItem> cartItems = null;
    /**
     * Starts as an empty list in onCreate and is replaced by the list in the service reply. The
     * continue button passes on whatever this holds at the time of the tap.
     */
    private ArrayList<OrderDetailsItemModel> orderItems;

    private boolean isFromBuyNow = false;

    /**
     * Reports a screen view each time the screen comes to the foreground, not only when it is
     * created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackScreenView();
    }

    /**
     * Builds feature-name and action params plus a platform trait and hands both to
     * appHelper.sendAnalyticsEvents. Failures are reported under the configured app id.
     */
    private void trackScreenView() {
        try {
            JSONObject params = new JSONObject();
            String features = getString(R.string.tag_analytics_order_confirmation);

            params.put(getString(R.string.tag_analytics_feature_name), features);
            params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String,Object> traits = new HashMap<String,Object>();
            traits.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            appHelper.sendAnalyticsEvents(traits, params);
        } catch (Exception ex) {
            new ErrorReporter(this, ex, AppConfig.clientBasicInfo.getApp_id(),
                     "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);

        Intent i = getIntent();
        if (i != null && i.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = i.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));

        cartManager = CartManager.getInstance(this);
        messenger = new Messenger(new ReplyHandler());
        itemsLayout = (LinearLayout) findViewById(R.id.order_confirmation_order_details_items_LinearLayout);
        orderItems = new ArrayList<OrderDetailsItemModel>();
        addressLine1 = (TextView) findViewById(R.id.txtView_Address_line_1);
        addressLine2 = (TextView) findViewById(R.id.txtView_Address_line_2);
        addressLine3 = (TextView) findViewById(R.id.txtView_Address_line_3);
        addressLine4 = (TextView) findViewById(R.id.txtView_Address_line_4);
        addressLine5 = (TextView) findViewById(R.id.txtView_Address_line_5);
        mobileNumberText = (TextView) findViewById(R.id.txtView_mobile_number_value);
        editAddressText = (TextView) findViewById(R.id.txtView_edit_change_address);
        editAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderConfirmationActivity.this, MyAddressesActivity.class);
                intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                startActivity(intent);
                // finish removes this screen when address editing opens, while the add-address
                // action below keeps it on the back stack.
                finish();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        addAddressText = (TextView) findViewById(R.id.txtView_add_address);
        addAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderConfirmationActivity.this, EditAddressActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        continueButton = (Button) findViewById(R.id.btn_continue_to_payment);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // Read from the intent that launched this screen, under the key named by
                // R.string.add. If that extra is absent, null is forwarded to the payment screen.
                AddressModel address = (AddressModel) intent.getParcelableExtra(getString(R.string.add));
                Intent paymentIntent = new Intent(getApplicationContext(), PaymentOptionsActivity.class);
                paymentIntent.putExtra(getString(R.string.add), address);
                paymentIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                // The same R.string.list key is used as the TAG of the service request and as the
                // key of the list in the reply.
                paymentIntent.putExtra(getString(R.string.list), orderItems);
                startActivity(paymentIntent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });

        // cart
        TextView itemCountView = (TextView) findViewById(R.id.txt_item_count);
        // Example: two items with quantities 2 and 3 give totalItems 5, shown through
        // msg_items_count_normal. An item whose quantity read throws is reported and left out of
        // the sum.
        cartItems = cartManager.getCartItems();

        if (cartItems != null && cartItems.size() > 0) {

            int totalItems = 0;

            for (int i1 = 0; i1 < cartItems.size(); i1++) {

                try {
                    totalItems = totalItems + cartItems.get(i1).getQuantity();
                } catch (Exception ex) {
                    new ErrorReporter(this, ex, "YOUR_APP_ID",
                             "YOUR_APP_SECRET",
                            getClass().getSimpleName()).execute();
                }
            }
            itemCountView.setText(String.format(
                    getString(R.string.msg_items_count_normal),
                    String.valueOf(totalItems)));
        } else {
            // Hidden when the cart list is null or empty.
            itemCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void sendToService(int arg, Bundle b) {
        // Routes through the base sendMessageToService with this activity's messenger, so replies
        // land in ReplyHandler.
        sendMessageToService(arg, b, messenger);
    }

    /**
     * Acts only on replies whose REQUEST_STATUS is true and whose TAG equals R.string.list,
     * compared ignoring case. orderItems is replaced before the size check. A reply without a list
     * therefore sets it to null, and an empty list empties it, while the screen keeps its previous
     * rows.
     */
    private void handleOrderDetails(Message msg) {

        try {

            Bundle b = msg.getData();

            boolean result = b.getBoolean("REQUEST_STATUS");

            if (result) {

                String tag = b.getString("TAG");

                if (tag.equalsIgnoreCase(getString(R.string.list))) {
                    orderItems = b.getParcelableArrayList(getResources().getString(R.string.list));
                    if(orderItems != null && orderItems.size() > 0) {
                        showOrderDetails();
                        cartManager.setOrderDetails(orderItems);
                    }
                }
            }

        } catch (Exception ex) {
            new ErrorReporter(this, ex, "YOUR_APP_ID",
                     "YOUR_APP_SECRET",
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Clears and rebuilds the rows on each call, so repeated replies do not duplicate rows. Items
     * with isAdd add their amount and the others subtract it. Example: 100 (add), 20 (not add) and
     * 5 (add) give 85, formatted by appHelper.formatPrice.
     */
    private void showOrderDetails() {

        itemsLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        float totalAmount = 0;

        for (int i = 0; i < orderItems.size(); i++) {
            OrderDetailsItemModel details = orderItems.get(i);
            View view = inflater.inflate(R.layout.order_details_item, null);
            TextView name = (TextView) view.findViewById(R.id.order_details_item_name_textview);
            TextView value = (TextView) view.findViewById(R.id.order_details_item_value_textview);
            name.setText(details.getName());
            value.setText(appHelper.formatPrice(String.valueOf(details.getAmount())));
            if(details.isAdd())
                totalAmount = totalAmount+details.getAmount();
            else
                totalAmount = totalAmount-details.getAmount();
            itemsLayout.addView(view);
        }
        TextView totalTextValue = (TextView) findViewById(R.id.txt_order_final_total_value);
        totalTextValue.setText(appHelper.formatPrice(String.valueOf(totalAmount)));
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder serviceBinder) {

        Intent intent;

        try {
            intent = getIntent();
            handleIntent(intent);
            // The request carries only the TAG, and handleOrderDetails checks the reply against
            // that same key.
            Bundle b = new Bundle();
            b.putString("TAG", getResources().getString(R.string.list));
            // Code 27 must match the case in ReplyHandler, which sends the reply to
            // handleOrderDetails.
            sendToService(27, b);

        } catch (Exception ex) {
            new ErrorReporter(this, ex, "YOUR_APP_ID",
                     "YOUR_APP_SECRET",
                    getClass().getSimpleName()).execute();
        }
    }

    private void handleIntent(Intent intent) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart so it is applied again on every start. Navigation and back both close the
        // screen through finishWithResult.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super is not called here, because finishWithResult does the finish along with the
        // result and the animation.
        finishWithResult();
    }

    /**
     * Sets RESULT_OK with an empty intent, finishes, and then applies the backward slide, so the
     * animation belongs to this closing. Any exception is reported instead of being thrown.
     */
    private void finishWithResult() {
        try {
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.shopify_left_in,
                    R.anim.shopify_right_out);
        } catch (Exception ex) {
            new ErrorReporter(this, ex, "YOUR_APP_ID",
                     "YOUR_APP_SECRET",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * As an inner class it can call handleOrderDetails, so it keeps a reference to the activity
     * while messages are pending.
     */
    @SuppressLint("HandlerLeak")
    private class ReplyHandler extends Handler {

        /**
         * Message codes other than 27 are dropped without any action.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 27:
                    handleOrderDetails(msg);
                    break;

                default:
                    break;
            }
        }

    }

}
