/*
 * Keeps process-wide session state for the buy client: the GraphClient, the logged-in customer and
 * access token, the cart lines, and the current shop, checkout and discount. The customer, token,
 * client and cart live in static fields. Shop, checkout and discount live on the singleton created
 * by getInstance. initializeBuyClient must run before graphClient() returns anything but null. It
 * first restores any saved customer token and object from SharedPreferences via Gson, then builds
 * the client with the shop domain and SDK key from Utility.
 */
package ecommerce.plobalapps.shopify.common;

import kotlin.Unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belnorex.client.GraphClient;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LocalDiscount;
import ecommerce.plobalapps.shopify.buy3.model.Shop;

import java.util.List;

import okhttp3.OkHttpClient;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

public class SDKUtility {

    public static final int ERROR_TYPE_DEFAULT = -4000;
    private static SDKUtility instance;
    private static Context myContext;
    private static GraphClient graphClient;
    private static Customer.CustomerAccessToken customerAccessToken;
    private static Customer customer;
    /**
     * Public static and mutable, so every caller shares and can replace the same cart list.
     */
    public static List<Checkout.CheckoutVariant> CartLineItemList;
    private Shop shop;
    private Checkout checkoutNew;
    private LocalDiscount localDiscount;

    private SDKUtility() {

    }

    /**
     * Only the first call's context is used. Its application context is stored so the static field
     * does not keep the caller's own context.
     */
    public static SDKUtility getInstance(Context context) {
        if (instance == null) {
            myContext = context.getApplicationContext();
            instance = new SDKUtility();
        }
        return instance;
    }

    public void initializeBuyClient() {

        Utility mUtility = Utility.getInstance(myContext);

        String shop_domain = mUtility.getShop_url();
        String app_id = mUtility.getApp_api_key();
        String api_key = mUtility.get_Sdk_api_key();

        SharedPreferences userDetails = myContext.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);
        Gson gson = new Gson();


        String customerToken = userDetails.getString("CUSTOMERNEWTOKEN", "");

        // The customer is restored only when a token was saved. Values already held in memory are
        // kept rather than overwritten by the saved ones.
        if (!TextUtils.isEmpty(customerToken)) {
            if (SDKUtility.getCustomerAccessToken() == null) {
                SDKUtility.setCustomerAccessToken(gson.fromJson(customerToken, Customer.CustomerAccessToken.class));
            }

            if (SDKUtility.getCustomer() == null) {
                String cust_object = userDetails.getString("CUSTOMERNEWOBJECT", "");
                if (!TextUtils.isEmpty(cust_object)) {
                    SDKUtility.setCustomer(gson.fromJson(cust_object, Customer.class));
                }
            }

        }

        try {

            OkHttpClient okClient = buildOkHttpClient();
            // The client gets the OkHttp client built below and a 10 MB HTTP cache in the app
            // cache directory. A failure is reported through ErrorReporter, and graphClient keeps
            // its previous value, which is null on the first attempt.
            graphClient = GraphClient.Companion.build(myContext, shop_domain, api_key, builder -> {
                builder.httpClient(okClient);
                builder.httpCache(myContext.getCacheDir(), cache_builder -> {
                    // 10 MB cache
                    cache_builder.setMaxSizeBytes(10 * 1024 * 1024L);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });

        } catch (Exception ex) {
            new ErrorReporter(myContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Plain default OkHttp client with no extra configuration.
     */
    private static OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    /**
     * Clears only the in-memory customer. The saved preferences remain, so a later
     * initializeBuyClient restores that customer again.
     */
    public void clearCustomer() {
        customer = null;
        customerAccessToken = null;
    }

    public static Customer.CustomerAccessToken getCustomerAccessToken() {
        return customerAccessToken;
    }

    public static void setCustomerAccessToken(Customer.CustomerAccessToken customerAccessToken) {
        SDKUtility.customerAccessToken = customerAccessToken;
    }

    public Checkout getCheckoutNew() {
        return checkoutNew;
    }

    public void setCheckoutNew(Checkout checkoutNew) {
        this.checkoutNew = checkoutNew;
    }

    public LocalDiscount getLocalDiscount() {
        return localDiscount;
    }

    public void setLocalDiscount(LocalDiscount localDiscount) {
        this.localDiscount = localDiscount;
    }

    public static Customer getCustomer() {
        return customer;
    }

    public static void setCustomer(Customer customer) {
        SDKUtility.customer = customer;
    }


    public static GraphClient graphClient() {
        return graphClient;
    }

    public void clearCheckOut() {
        this.checkoutNew = null;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }
}
