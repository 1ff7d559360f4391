package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.service.CategoryLoader;
import ecommerce.plobalapps.shopify.service.BannerLoader;
import ecommerce.plobalapps.shopify.service.FormSubmitter;

import io.b.Observer;
import io.b.a.b.AndroidSchedulers;
import io.b.b.Disposable;
import io.b.h.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.AppConfig;

/**
 * Implementation of handlers for the requests
 */
public class RequestHandler implements Config {
    /**Helper to fetch data*/
    private CartManager appDataHandler;
    /**Context of current service*/
    private Context mContext = null;

    /**Handle request for NATIVE_REGISTER
     * @param msg request object
     * */
    private void _handleNativeRegisterRequest(Message msg) {
        Bundle bundle = msg.getData();
        if(bundle!=null) {
            // The TAG picks the action. A tag that is neither init nor register, or a message with
            // no bundle, gets no reply.
            String reqTag = bundle.getString("TAG");

            //Request to fetch dynamic registrations form
            if (reqTag.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.init))) {
                _handleInitRegisterFormRequest(msg);
            }

            //Request to submit the registration form
            else if(reqTag.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.register))) {
                //Check if the internet connection is available or not
                boolean netAvailable = ConnectionChecker.getInstance(mContext).isNetworkAvailable();
                // The form is only handed to FormSubmitter when a network is available. Otherwise
                // a failure reply goes out at once.
                if (netAvailable) {
                    //Values of the registration form
                    ArrayList<String> values = (ArrayList<String>) bundle.getSerializable(mContext.getResources().getString(StringIds.list));
                    new FormSubmitter(msg.what, msg.replyTo, mContext, values, null).load();
                }

                //Send response saying no internet connection
                else {
                    try {
                        // The offline reply echoes the request's what code and TAG, so the
                        // requester can match it to its submission.
                        Message rMsg = Message.obtain(null, msg.what);
                        Bundle rBundle = new Bundle();
                        rBundle.putBoolean("REQUEST_STATUS", false);
                        rBundle.putString("TAG", reqTag);
                        rBundle.putString(mContext.getResources().getString(StringIds.message), mContext.getResources().getString(StringIds.check_internet));
                        rMsg.setData(rBundle);
                        msg.replyTo.send(rMsg);
                    } catch (Exception se) {
                        new ErrorReporter(mContext, se, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    /**Constructs form for the registration screen depending on the form data
     * received from config
     * @param msg request object
     * */
    private void _handleInitRegisterFormRequest(Message msg){
        try {
            // This reply always uses what code 20, not the request's code, so the requester must
            // listen on 20 for the form.
            Message rMsg = Message.obtain(null, 20);
            Bundle rBundle = new Bundle();
            rBundle.putBoolean("REQUEST_STATUS", true);
            rBundle.putString("TAG", mContext.getString(AppResources.StringIds.init));

            // The base form is parsed fresh from the resource on every call, so saved extras are
            // appended to a new copy each time and never pile up.
            JSONObject config = new JSONObject(mContext.getString(AppResources.StringIds.register_form_json));
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    mContext.getPackageName(), Context.MODE_PRIVATE);
            String extraFormStr = sharedPreferences.getString(
                    mContext.getString(AppResources.StringIds.tag_register_extra_form), "");
            // If the extra-form preference is missing or empty, the base form is sent unchanged.
            if (!TextUtils.isEmpty(extraFormStr)) {
                try {
                    // This is the live array inside config, so items put here appear in
                    // config.toString() below.
                    JSONArray form_array = config.getJSONArray("form");
                    JSONArray extra_array = new JSONArray(extraFormStr);
                    for (int i = 0; i < extra_array.length(); ++i) {
                        JSONObject extraFormItem = extra_array.getJSONObject(i);
                        // Only items with "show" true are appended, in stored order, after the
                        // base fields. If an item has no "show" key, or the stored string does not
                        // parse, merging stops there and the base form plus any items already
                        // added is still sent.
                        if (extraFormItem.getBoolean("show"))
                            form_array.put(extraFormItem);
                    }
                } catch (Exception ue) {
                }
            }
            rBundle.putString(mContext.getString(StringIds.list), config.toString());
            rMsg.setData(rBundle);

            msg.replyTo.send(rMsg);
        } catch (Exception ue) {
            new ErrorReporter(mContext, ue, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**Replies to a custom collection request with a failed status
     * @param msg request object
     * */
    private void _handleCustomCollectionRequest(Message msg){
        try{
            // This handler always replies with a failed status under the request's what code.
            Message rmsg = Message.obtain(null, msg.what);
            Bundle rBundle = new Bundle();
            rBundle.putBoolean("REQUEST_STATUS", false);
            rmsg.setData(rBundle);
            msg.replyTo.send(rmsg);
        }
        catch(Exception e){
            new ErrorReporter(mContext,e,"shopify","",getClass().getSimpleName());
        }
    }

    /**Fetch banner/promo image data
     * @param msg request object
     * */
    // get banner and promo offers list
    private void _handleBannerDataRequest(Message msg){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                mContext.getPackageName(), Context.MODE_PRIVATE);
        boolean promoOnHome = sharedPreferences.getBoolean(mContext.getString(StringIds.tag_show_promo_images_on_home), true);
        boolean bannerImagesOnHome = sharedPreferences.getBoolean(mContext.getString(StringIds.tag_show_banner_images_on_home), true);
        // Both flags default to true, so the loader is skipped only when both are explicitly
        // turned off.
        if(!promoOnHome && !bannerImagesOnHome) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putBoolean("SHOW", false);
            Message responseMessage = Message.obtain(null, msg.what);
            responseMessage.setData(bundle);

            //Also send the banner response
            Message bMessage = Message.obtain(null, 3);
            // Both replies share one bundle, so each carries REQUEST_STATUS false and SHOW false.
            bMessage.setData(bundle);
            try {
                // The request's own reply goes first. If it fails, the banner reply is not
                // attempted.
                msg.replyTo.send(responseMessage);
                msg.replyTo.send(bMessage);
            } catch (RemoteException se) {
                new ErrorReporter(mContext,se, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
        else {
            new BannerLoader(msg.what, msg.replyTo, mContext).load();
        }
    }

    /**Reads the variant ids of the cart out-of-stock request
     * @param msg request object
     * */
    private void _handleCartOutOfStockRequest(Message msg){
        try {
            msg.getData().getStringArrayList(mContext.getString(StringIds.list));
        }
        catch(Exception se){
            new ErrorReporter(mContext, se, AppConfig.clientBasicInfo.getApp_id(),"", getClass().getSimpleName()).execute();
        }
    }

    /**Loads the categories and sends each result back to the requester
     * @param msg request object
     * */
    private void _handleCategoryResponse(Message msg){

        // Message objects are recycled after the handler returns, so the what code and reply
        // Messenger are copied before the asynchronous load starts.
        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;
        new CategoryLoader(mContext).load().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).
                subscribe(new Observer<Bundle>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bundle bundle) {
                try {
                    // Each emitted bundle becomes its own reply under the request's what code.
                    Message message = Message.obtain(null, id);
                    message.setData(bundle);
                    replyTo.send(message);
                }
                catch (Exception e) {

                }
            }

            @Override
            public void onError(Throwable e) {
                // The shared cart state is marked failed and no longer loading before the failure
                // reply, so it holds even if that send throws.
                CartManager.hasError = true;
                appDataHandler.getCartItems().clear();
                appDataHandler.setLoading(false);

                try {
                    Message message = Message.obtain(null, id);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    message.setData(bundle);
                    replyTo.send(message);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }



}
