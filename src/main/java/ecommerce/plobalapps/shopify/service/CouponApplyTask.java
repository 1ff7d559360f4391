/*
 * Checks a typed coupon against the mobile-discount JSON kept in the app's package-named
 * preferences and, on a match, records it locally through SDKUtility. Every reply goes through
 * CheckoutTask's sendSuccess or sendFailure and carries the request's TAG.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.LocalDiscount;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONObject;

/**
 * Applies the app's own discount code: the code under tag_discount_coupon must match the shop's
 * mobile discount setting (tag_mobile_discount: code, amount, enabled), which then becomes the
 * checkout's local discount. The store is not told of it, so its totals never include it and the
 * order summary deducts it. Another code, a disabled setting or no checkout replies
 * REQUEST_STATUS false.
 */
public class CouponApplyTask extends CheckoutTask {
    /**
     * The caller's request Bundle, read only in execute; it holds TAG and the coupon under
     * tag_discount_coupon.
     */
    private Bundle data;

    public CouponApplyTask(int what, Messenger replyTo, Context context, Bundle data) {
        super(what, replyTo, context);
        this.data = data;
    }

    public void execute() {
        String tag = data.getString("TAG");
        try {
            String code = data.getString(context.getString(StringIds.tag_discount_coupon));
            String setting = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString(context.getString(StringIds.tag_mobile_discount), "");
            // An absent or empty setting becomes an empty object, so optBoolean gives false and
            // the request fails as disabled instead of throwing. A setting that isn't JSON throws
            // and ends in the catch below.
            JSONObject discount = TextUtils.isEmpty(setting) ? new JSONObject() : new JSONObject(setting);
            if (checkout() == null || TextUtils.isEmpty(code) || !discount.optBoolean("enabled")
                    || !code.equalsIgnoreCase(discount.optString("code"))) {
                sendFailure(tag, new Exception(context.getString(R.string.coupon_invalid)));
                return;
            }
            // The stored code is kept, not the typed one, so its case follows the setting.
            // getString throws when code or amount is missing, and the catch then sends failure.
            SDKUtility.getInstance(context).setLocalDiscount(
                    new LocalDiscount(discount.getString("code"), discount.getString("amount"), true, false));
            sendSuccess(tag);
        } catch (Exception e) {
            sendFailure(tag, e);
        }
    }
}
