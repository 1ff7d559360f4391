/*
 * start checks the address, swaps the login marker for the stored email, then hands everything to
 * CheckoutTask.createCheckout along with orderItems(). createCheckout's last argument is called
 * with the new checkout and replies success. Both replies shown here carry a null tag.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Places the order for a guest or a signed-in customer: creates the store's checkout of the cart
 * (or the buy-now item) with the shipping address, the email and the integrations' attributes and
 * note, keeps it as the current one and replies REQUEST_STATUS true. A signed-in customer's
 * request carries the login tag in place of an email, so the stored email is used.
 */
public class PlaceOrderTask extends CheckoutTask {
    private AddressModel address;
    private String email;
    private ArrayList<IntegrationsModel> integrations;

    public PlaceOrderTask(int what, Messenger replyTo, Context context, AddressModel address, String email,
                     ArrayList<IntegrationsModel> integrations) {
        super(what, replyTo, context);
        this.address = address;
        this.email = email;
        this.integrations = integrations;
    }

    public void start() {
        // Without an address no checkout is attempted, and the reply is unexpected_error with a
        // null tag.
        if (address == null) {
            sendFailure(null, new Exception(context.getString(StringIds.unexpected_error)));
            return;
        }
        // The comparison ignores case. A guest's real email passes through unchanged.
        if (context.getString(StringIds.login).equalsIgnoreCase(email))
            email = Utility.getInstance(context).getKeyValuePair("EMAIL");
        // The callback ignores the checkout it receives and only calls sendSuccess with a null
        // tag.
        createCheckout(orderItems(), address, email, integrations, null, checkout -> sendSuccess(null));
    }
}
