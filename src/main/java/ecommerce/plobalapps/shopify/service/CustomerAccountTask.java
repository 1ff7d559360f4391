/*
 * Wraps a blocking API call in a cold Observable. Nothing runs until subscription, and the work
 * runs on the subscribing thread. The setting is written to client_basic_details before the Bundle
 * is emitted.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;

import org.json.JSONObject;

import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.ApiRequester;

/**
 * Fetches the shop's customer-account setting (disabled, optional or required) from the shop's app
 * proxy and stores it where Utility.getCustomerAccountSettings reads it. The one emitted Bundle
 * holds REQUEST_STATUS true, the setting as TAG and, when accounts are optional or required,
 * is_user_loged_in; a failed fetch ends in onError.
 */
public class CustomerAccountTask {
    private Context context = null;

    /** The caller forwards the emitted Bundle itself, so what and replyTo are not kept. */
    public CustomerAccountTask(int what, android.os.Messenger replyTo, Context context) {
        this.context = context;
    }

    public Observable<Bundle> execute() {
        return Observable.create(emitter -> {
            Utility utility = Utility.getInstance(context);
            // sendRequest runs synchronously inside the emitter. A null response or any code other
            // than 200 counts as failure.
            ResponseModel response = ApiRequester.getInstance(context).sendRequest(utility.getURL(LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS), null, "GET", null, null, new ContentValues());
            if (response == null || response.getResponse_code() != 200) {
                // The error's message is the response body, or an empty string when there was no
                // response.
                emitter.onError(new Exception(response == null ? "" : response.getResponse()));
                return;
            }
            // A body that isn't JSON or lacks the customer_account key throws out of the lambda,
            // and Observable.create routes that to onError.
            String setting = new JSONObject(response.getResponse()).getString(context.getString(StringIds.customer_account));
            // commit writes synchronously, so the value is stored before the Bundle is emitted.
            context.getSharedPreferences("client_basic_details", Context.MODE_PRIVATE).edit()
                    .putString(context.getString(StringIds.customer_account), setting).commit();
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", setting);
            // Login state is added only for optional or required, and the match ignores case. For
            // any other value, such as disabled, the key is absent from the Bundle.
            if (setting.equalsIgnoreCase(context.getString(R.string.optional)) || setting.equalsIgnoreCase(context.getString(R.string.required))) {
                bundle.putBoolean(context.getString(R.string.is_user_loged_in), utility.IsUserLoggedIn());
            }
            emitter.onNext(bundle);
            emitter.onComplete();
        });
    }
}
