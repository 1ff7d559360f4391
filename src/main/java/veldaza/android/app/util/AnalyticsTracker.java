/*
 * Sends analytics events for product shares and home-screen banner clicks through the shared
 * PlobalFunctions client. Each method builds a JSONObject of options naming the feature and the
 * action, plus a map of macro values keyed by string resources, then passes both to
 * sendAnalyticsEvents. Product shares also post an activity log request in the background when
 * AppConfig.DebugFlags.enabled is true. Failures never reach the caller: the share path drops them
 * silently and the banner path reports them through ErrorReporter.
 */
package veldaza.android.app.util;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import veldaza.android.app.R;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.activity.PostActivityLogRequest;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.PlobalFunctions;

public class AnalyticsTracker {

    /**
     * Created lazily on the first getInstance call and then reused for the rest of the process.
     */
    private static AnalyticsTracker instance;

    /**
     * The context argument is not used; every call returns the same instance.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Reports a share of productModel from the screen named by fragmentName. The price sent is
     * taken from the first variant only.
     */
    public void trackProductShare(Context context,ProductModel productModel,String fragmentName){
        try {
            // A product with no variants makes get(0) throw. The method then ends before any event
            // is sent, and nothing is reported.
            Variant v = productModel.getVariantList().get(0);
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject analyticsOptions = new JSONObject();
            analyticsOptions.put(context.getString(R.string.tag_analytics_feature_name), fragmentName);
            analyticsOptions.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_product_share));
            HashMap<String, Object> macros = new HashMap<String, Object>();
            macros.put(context.getString(R.string.tag_analytics_macro_product_id), productModel.getProduct_id());
            macros.put(context.getString(R.string.tag_analytics_macro_product_title), productModel.getTitle());
            // The price is converted with String.valueOf, so the macro holds text rather than a
            // number.
            macros.put(context.getString(R.string.tag_analytics_macro_product_price), String.valueOf(v.getPrice()));
            plobalFunctions.sendAnalyticsEvents(macros, analyticsOptions);


            // The activity log is posted only while the debug flag is set, and only after the
            // analytics event has been handed off.
            if (AppConfig.DebugFlags.enabled) {
                Bundle data = new Bundle();
                data.putString("TAG", "LIMESPOT");
                data.putString(context.getString(R.string.type), "ACTIVTY_LOG");
                data.putString("ID", productModel.getProduct_id());
                data.putString("SOURCE PAGE", fragmentName);
                data.putString("ACTIVTY_LOG", "ItemShare");
                // The request runs on the io scheduler and delivers to the main thread. The
                // observer ignores both the result and any error, so nothing waits on the log.
                new PostActivityLogRequest(context, data).send().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {}

                            @Override
                            public void onNext(Bundle result) {
                                onResult(result);
                            }

                            public void onResult(Bundle bundle) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }


        } catch (Exception x) {}
    }

    /**
     * Reports a click on a home-screen item. type selects the action name, bannerModel's
     * type_of_banner selects the link type, and position is zero-based.
     */
    public void trackBannerClick(Context context, String type, BannerModel bannerModel, int position) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject analyticsOptions = new JSONObject();
            analyticsOptions.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_home));

            // A type equal to the banner tag gives the banner action, and one equal to the
            // announcement tag gives the announcement action. Any other value gives the promo
            // action. A null type throws and is reported.
            String action = (type.equals(context.getString(R.string.tag_type_banner)))?
                    context.getString(R.string.action_banner_clicked):
                    (type.equals(context.getString(R.string.tag_type_announcement)))?
                            context.getString(R.string.action_announcement_banner_clicked):
                            context.getString(R.string.action_promo_clicked);

            analyticsOptions.put(context.getString(R.string.tag_analytics_action),action);

            HashMap<String, Object> macros = new HashMap<String, Object>();
            macros.put(context.getString(R.string.tag_analytics_macro_entity_type), type);
            // Maps the banner's destination to a link category, ignoring case. Category and
            // sub-category give Collection, webview and external webview give Page, and product
            // gives Product. Any other value leaves it empty.
            String linkType = "";
            if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))) {
                linkType = "Collection";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.sub_categories))) {
                linkType = "Collection";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))) {
                linkType = "Page";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {
                linkType = "Page";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
                linkType = "Product";
            }

            macros.put(context.getString(R.string.tag_analytics_macro_link_type), linkType);
            // The entity name carries the raw type_of_banner value, not the mapped link type.
            macros.put(context.getString(R.string.tag_analytics_macro_entity_name), bannerModel.getType_of_banner());
            macros.put(context.getString(R.string.tag_analytics_macro_banner_id), bannerModel.getBanner_id());
            macros.put(context.getString(R.string.tag_analytics_macro_banner_name), bannerModel.getBanner_name());
            // Converted to one-based numbering, so the first banner, at position 0, is sent as
            // "1".
            macros.put(context.getString(R.string.tag_analytics_macro_banner_position), String.valueOf(position+1));
            macros.put(context.getString(R.string.tag_analytics_macro_platform),context.getString(R.string.tag_analytics_macro_value_platform));
            macros.put(context.getString(R.string.tag_analytics_macro_ecom_platform),context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            macros.put(context.getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));

            plobalFunctions.sendAnalyticsEvents(macros, analyticsOptions);
        } catch (Exception x) {
            new ErrorReporter(context, x, "YOUR_APP_ID", "YOUR_API_KEY", getClass().getSimpleName()).execute();
        }
    }

}
