package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.service.CouponRemoveTask;
import ecommerce.plobalapps.shopify.service.GiftCardRemoveTask;
import ecommerce.plobalapps.shopify.service.ShippingChargeTask;
import ecommerce.plobalapps.shopify.service.CustomerAccountTask;
import ecommerce.plobalapps.shopify.service.CouponApplyTask;
import ecommerce.plobalapps.shopify.service.GiftCardApplyTask;
import ecommerce.plobalapps.shopify.service.LogoutTask;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.CheckoutLineItem;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.CheckoutVariant;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.CheckoutShippingRate;
import ecommerce.plobalapps.shopify.buy3.model.LocalDiscount;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;

/**
 * Handles client requests and replies through the sender's messenger.
 */
public class RequestHandler implements Config {
  private Context mContext = null;
  private CartManager appDataHandler;
  /**
   * Dispatches on the "TAG" string, compared case-insensitively with string resources. A null data
   * bundle, an empty TAG or an unmatched TAG sends no reply. Any failure, including sending to the
   * reply messenger, goes to ErrorReporter instead of being thrown.
   */
  private void _handleShippingChargeRequest(Message message) {
    try {
      String TAG;
      Message reply;
      Bundle mBundle;
      Bundle data = message.getData();
      if (data != null) {
        TAG = data.getString("TAG");
        if (!TextUtils.isEmpty(TAG)) {
          if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.list))) {

            // The summary is built now, so the task works from the checkout cached at the time of
            // the request.
            Bundle mResultBundle = getOderDetailsFromCheckOut();

              new ShippingChargeTask(message.what, message.replyTo, mContext, TAG, mResultBundle).execute();
          }
          else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.set_shipping_charge))) {
            // The selected rate arrives as JSON under the set_shipping_charge key and is parsed
            // with Gson.
            String SELECTED_CHARGE = data.getString(mContext.getString(AppResources.StringIds.set_shipping_charge));
            Gson mGson = new Gson();
            CheckoutShippingRate mShippingCharge = mGson.fromJson(SELECTED_CHARGE, CheckoutShippingRate.class);
            new ShippingChargeTask(message.what, message.replyTo, mContext, TAG,
                mShippingCharge).execute();
          }
          else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.cart_order_details))) {
            // The reply reuses the request's what so the client can match it.
            reply = Message.obtain(null, message.what);
            mBundle = new Bundle();
            Bundle mOrderDetailItems = getOderDetailsFromCheckOut();
            mBundle.putBoolean("REQUEST_STATUS", true);
            mBundle.putString("TAG", mContext.getString(AppResources.StringIds.cart_order_details));
            mBundle.putBundle(mContext.getString(AppResources.StringIds.cart_order_details), mOrderDetailItems);
            reply.setData(mBundle);
            message.replyTo.send(reply);
          }else if(TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.shipping_charge_id))){
            reply = Message.obtain(null, message.what);
            mBundle = new Bundle();
            try {
              SDKUtility mSDKUtility = SDKUtility.getInstance(mContext);
              Checkout checkout = mSDKUtility.getCheckoutNew();
              // "-1" is sent when there is no checkout or no shipping rate chosen, so the client
              // always gets a string.
              String shippingId = "-1";
              if (checkout != null) {
                CheckoutShippingRate shippingRate = checkout.shippingRate;
                if(shippingRate != null){
                  shippingId = shippingRate.id;
                }
              }
              mBundle.putBoolean("REQUEST_STATUS", true);
              mBundle.putString(mContext.getString(AppResources.StringIds.shipping_charge_id), shippingId);
              mBundle.putString("TAG", mContext.getString(AppResources.StringIds.shipping_charge_id));
              reply.setData(mBundle);
              message.replyTo.send(reply);
            }catch (Exception e){
              // This catch sends no reply, so the client gets no answer when reading the checkout
              // or sending fails.
              new ErrorReporter(mContext,e,AppConfig.clientBasicInfo.getApp_id(), "",getClass().getSimpleName()).execute();
            }

          }else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.config))){
            reply = Message.obtain(null, message.what);
            mBundle = new Bundle();
            // Shop settings come from the app-private preferences file named after the package.
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String response = mSharedPreferences.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(response)) {
              try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject mShopObject = jsonObject.getJSONObject("shop");
                if(!mShopObject.isNull("has_gift_cards")) {
                  boolean mHasGiftCard = mShopObject.getBoolean("has_gift_cards");
                  mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_gift_card), mHasGiftCard);
                }

                // A stored plobal_has_discounts preference overrides the shop response's
                // has_discounts flag, which is read only when that key is absent.
                if(mSharedPreferences.contains("plobal_has_discounts")){
                  boolean mHas_discounts = mSharedPreferences.getBoolean("plobal_has_discounts", false);
                  mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_discount_coupon), mHas_discounts);
                }else {
                  if (!mShopObject.isNull("has_discounts")) {
                    boolean mHasDiscountsCode = mShopObject.getBoolean("has_discounts");
                    mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_discount_coupon), mHasDiscountsCode);
                  }
                }
                // REQUEST_STATUS is set only after the whole shop object has parsed. If parsing
                // throws, the reply below still goes out, without any REQUEST_STATUS entry.
                mBundle.putBoolean("REQUEST_STATUS", true);

              }catch (Exception e){
                new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
              }
            }else {
              mBundle.putBoolean("REQUEST_STATUS", false);
            }
            // Default shipping is sent even without a shop response, as an empty string when
            // unset.
            mBundle.putString(mContext.getString(AppResources.StringIds.tag_default_shipping), mSharedPreferences.getString(mContext.getString(AppResources.StringIds.tag_default_shipping), ""));

            mBundle.putString("TAG", mContext.getString(AppResources.StringIds.config));
            reply.setData(mBundle);
            message.replyTo.send(reply);
          }
        }
      }
    } catch (Exception e) {
      new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
  }

  /**
   * With a data bundle, one reply is sent whatever the TAG, an empty bundle for an unmatched TAG.
   * With no data bundle, the reply carries REQUEST_STATUS false.
   */
  private void _handlePaymentOperationRequest(Message message) {
    Bundle data = message.getData();
    if (data != null) {
      String TAG = data.getString("TAG");

      final Message reply = Message.obtain(null, message.what);
      try {
        Bundle mBundle = new Bundle();
        if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.list))) {
          ArrayList<PaymentOptionsModel> mOptionsModels = new ArrayList<PaymentOptionsModel>();
            SDKUtility mSDKUtility = SDKUtility.getInstance(mContext);
            Checkout checkout = mSDKUtility.getCheckoutNew();
            if (checkout != null) {
              SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
              String payment_options = mSharedPreferences.getString(mContext.getString(AppResources.StringIds.tag_payment_options), "");
              if(!TextUtils.isEmpty(payment_options)) {
                JSONArray options = new JSONArray(payment_options);
                // Each option must have "id", "status" and "Label". A missing key makes getString
                // throw, which ends the loop and skips the reply.
                for (int i = 0; i < options.length(); i++) {
                  JSONObject object = options.getJSONObject(i);
                  String id = object.getString("id");
                  String status = object.getString("status");
                  String androidPayKey = "";
                  if (object.has("android_pay_key")) {
                    androidPayKey = object.getString("android_pay_key");
                    // Options with an Android Pay key are only listed when launched from the preview activity
                    if (!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent().getClassName().contains(
                      "PreviewMainActivity")) {
                      continue;
                    }
                  }
                  // The Apple Pay entry is always dropped, whatever its status.
                  if(id.equalsIgnoreCase(mContext.getString(AppResources.StringIds.apple_pay))){
                    continue;
                  }
                  // Only options whose status is "active", in any case, are listed. The Android
                  // Pay key travels in the label field and is empty when the option has none.
                  if (status.equalsIgnoreCase("active")) {
                    PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                    paymentOptionsModel.setName(object.getString("Label"));
                    paymentOptionsModel.setId(id);
                    paymentOptionsModel.setLabel(androidPayKey);
                    mOptionsModels.add(paymentOptionsModel);
                  }
                }
                // The order summary bundle replaces mBundle, so the payment list is added on top
                // of the order details in the same reply.
                mBundle = getOderDetailsFromCheckOut();
                mBundle.putBoolean("REQUEST_STATUS", true);
                mBundle.putString("TAG", mContext.getString(AppResources.StringIds.list));
                mBundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.list), mOptionsModels);
              }else{
                mBundle.putBoolean("REQUEST_STATUS", false);
                mBundle.putString("TAG", mContext.getString(AppResources.StringIds.list));
              }
            }
        } else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.config))) {
          SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
          String response = mSharedPreferences.getString("SHOP_RESPONSE", "");
          if (!TextUtils.isEmpty(response)) {
            try {
              JSONObject jsonObject = new JSONObject(response);
              JSONObject mShopObject = jsonObject.getJSONObject("shop");
              if(!mShopObject.isNull("has_gift_cards")) {
                boolean mHasGiftCard = mShopObject.getBoolean("has_gift_cards");
                mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_gift_card), mHasGiftCard);
              }

              if(mSharedPreferences.contains("plobal_has_discounts")){
                boolean mHas_discounts = mSharedPreferences.getBoolean("plobal_has_discounts", false);
                mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_discount_coupon), mHas_discounts);
              }else {
                if (!mShopObject.isNull("has_discounts")) {
                  boolean mHasDiscountsCode = mShopObject.getBoolean("has_discounts");
                  mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_discount_coupon), mHasDiscountsCode);
                }
              }
              mBundle.putBoolean("REQUEST_STATUS", true);

            }catch (Exception e){
              new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
          }else {
            mBundle.putBoolean("REQUEST_STATUS", false);
          }
          mBundle.putString("TAG", mContext.getString(AppResources.StringIds.config));
        }
        reply.setData(mBundle);
        message.replyTo.send(reply);
      } catch (Exception e) {
        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
      }
    } else {
      try {
        final Message reply = Message.obtain(null, message.what);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("REQUEST_STATUS", false);
        reply.setData(mBundle);
        message.replyTo.send(reply);
      } catch (Exception e) {
        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
      }
    }
  }

  private static final String TAG = RequestHandler.class.getSimpleName();

  /**
   * Builds the order summary rows in a fixed order: order total, shipping, each gift card, the
   * local discount, then tax. Rows with isAdd true add to the sum and rows with isAdd false are
   * deductions. With no checkout an empty bundle is returned; on any exception, whatever keys were
   * put so far are returned.
   */
  private Bundle getOderDetailsFromCheckOut() {
    String mTotalPrice = "";
    Bundle mBundle = new Bundle();
    try {
      SDKUtility mSDKUtility = SDKUtility.getInstance(mContext);
      Checkout mCheckout = mSDKUtility.getCheckoutNew();
      Gson mGson = new Gson();
      if (mCheckout != null) {
        LocalDiscount localDiscount = mSDKUtility.getLocalDiscount();
        ArrayList<OrderDetailsItemModel> mOrderDetailsModels = new ArrayList<>();
        if (mCheckout.shippingAddress != null) {
          String mAddressModelJson = mGson.toJson(mCheckout.shippingAddress);
          mBundle.putString(mContext.getString(AppResources.StringIds.address_model), mAddressModelJson);
        }
        if (mCheckout.totalPrice != null) {
          OrderDetailsItemModel mItemModel = new OrderDetailsItemModel();
          mItemModel.setName(mContext.getString(AppResources.StringIds.order_total));
          // Amounts go through String.valueOf and Float.parseFloat, so their string form must be a
          // plain number. For example, a total of 90.00 with an applicable discount of 10 gives a
          // total row of 100.0, and the discount row below lists 10 as a deduction.
          float mOrderAmount = Float.parseFloat(String.valueOf(mCheckout.totalPrice));
          float mFinalAmount = mOrderAmount;
          float discountAmount = 0;
          if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.enabled) {
            // The discount amount is a string; a non-numeric value throws and is caught at the end
            // of the method.
            discountAmount = Float.parseFloat(localDiscount.amount);
            // An applicable local discount is added back to the order total
            if(localDiscount.isApplicable()) {
              mFinalAmount = mOrderAmount + discountAmount;
            }
          }
          mItemModel.setAmount(mFinalAmount);
          mItemModel.setIsAdd(true);
          mOrderDetailsModels.add(mItemModel);
        }

        if (mCheckout.shippingRate != null) {
          CheckoutShippingRate mShippingCharge = mCheckout.shippingRate;
          if (mShippingCharge != null) {
            float mShippingRate = 0;
            if (mShippingCharge != null) {
              mShippingRate = Float.parseFloat(String.valueOf(mShippingCharge.price));
            }
            // A rate of 0 still gets a row; only values of -1 or lower are left out.
            if (mShippingRate > -1) {
              OrderDetailsItemModel mShippingRateItem = new OrderDetailsItemModel();
              mShippingRateItem.setId(mContext.getString(AppResources.StringIds.tag_shipping_rate));
              mShippingRateItem.setName(mContext.getString(AppResources.StringIds.title_shipping_charge));
              mShippingRateItem.setAmount(mShippingRate);
              mShippingRateItem.setIsAdd(true);
              mOrderDetailsModels.add(mShippingRateItem);
            }
          }
        }

        if (mCheckout.giftCards != null) {
          List<CheckoutLineItem> mGiftCardApplied = mCheckout.giftCards;
          if (mGiftCardApplied.size() > 0) {
            for (int i = 0; i < mGiftCardApplied.size(); i++) {
              CheckoutLineItem mGiftCard = mGiftCardApplied.get(i);
              if (mGiftCard != null) {
                // The row name carries the gift card serialized as JSON, not display text; the
                // discount row below does the same.
                String mGiftCardJson = mGson.toJson(mGiftCard);
                OrderDetailsItemModel mGiftCardItem = new OrderDetailsItemModel();
                mGiftCardItem.setId(mContext.getString(AppResources.StringIds.tag_gift_card));
                mGiftCardItem.setName(mGiftCardJson);
                mGiftCardItem.setIsAdd(false);
                // The gift card amount must be non-null, or the whole summary stops here.
                mGiftCardItem.setAmount(mGiftCard.amount.floatValue());
                mOrderDetailsModels.add(mGiftCardItem);
              }
            }
          }
        }

        if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.enabled) {
          String json = mGson.toJson(localDiscount);
          OrderDetailsItemModel local = new OrderDetailsItemModel();
          local.setId(mContext.getString(AppResources.StringIds.tag_discount_coupon));
          local.setName(json);
          local.setIsAdd(false);
          local.setAmount(Float.parseFloat(localDiscount.amount));
          mOrderDetailsModels.add(local);
        }
        if(mCheckout.taxAmount!= null) {
          Logger.debug(TAG, "Is tax included " + mCheckout.taxIncluded);
          // A tax row is added only when the tax is positive and not already included in prices.
          if(Float.parseFloat(String.valueOf(mCheckout.taxAmount))>0 && !mCheckout.taxIncluded) {
            OrderDetailsItemModel mItemModel = new OrderDetailsItemModel();
            mItemModel.setName(mContext.getString(AppResources.StringIds.tax_title));
            mItemModel.setAmount(Float.parseFloat(String.valueOf(mCheckout.taxAmount)));
            mItemModel.setIsAdd(true);
            mOrderDetailsModels.add(mItemModel);
          }
        }
        // The cart manager keeps the same list object that is sent to the client.
        appDataHandler.setOrderItems(mOrderDetailsModels);
        mBundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.cart_order_details), mOrderDetailsModels);
        if (mCheckout.lineItems != null) {
          List<CheckoutVariant> mLineItemModel = mCheckout.lineItems;
          mBundle.putSerializable(mContext.getString(AppResources.StringIds.line_item_model), (Serializable) mLineItemModel);
          // Total quantity is the sum of line quantities, sent as a string; lines of 2 and 3 give
          // "5".
          int quantity = 0;
          for (int i = 0; i < mLineItemModel.size(); i++) {
            quantity += mLineItemModel.get(i).quantity;
          }
          mBundle.putString(mContext.getString(AppResources.StringIds.total_quantity), String.valueOf(quantity));
        }


        mTotalPrice = mCheckout.formattedTotal;
        if (!TextUtils.isEmpty(mTotalPrice)) {
          mBundle.putString(mContext.getString(AppResources.StringIds.total_price), mTotalPrice);

        }
      }
    } catch (Exception e) {
      new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
    return mBundle;
  }

  /**
   * The task runs on the io scheduler and its results arrive on the main thread. Each emitted
   * bundle is forwarded with what 42, not the request's what, and is dropped when replyTo is null.
   * An error replies REQUEST_STATUS false.
   */
  private void _handleCustomerAccountRequest(Message message) {
      try {
          final Messenger replyTo = message.replyTo;
          new CustomerAccountTask(message.what, replyTo, mContext)
                  .execute()
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribeOn(Schedulers.io())
                  .subscribe(new Observer<Bundle>() {
                      @Override
                      public void onSubscribe(Disposable d) {

                      }

                      @Override
                      public void onNext(Bundle bundle) {
                          try {
                              final Message reply = Message.obtain(null, 42);
                              if (replyTo != null) {
                                  reply.setData(bundle);
                                  replyTo.send(reply);
                              }
                          } catch (Exception e) {
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          try {
                              final Message reply = Message.obtain(null, 42);
                              Bundle errorBundle = new Bundle();
                              errorBundle.putBoolean("REQUEST_STATUS", false);
                              reply.setData(errorBundle);
                              replyTo.send(reply);
                          } catch (RemoteException e1) {
                              e1.printStackTrace();
                          }
                      }

                      @Override
                      public void onComplete() {

                      }
                  });
      } catch (Exception e) {
          new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
      }
  }

  /**
   * Apply or remove is chosen by TAG and the whole data bundle goes to the task. Any other TAG
   * sends no reply.
   */
  private void handleGiftCardRequest(Message message) {
    Bundle data = message.getData();
    if (data != null) {
      String TAG = data.getString("TAG");

      if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.tag_apply))) {
        new GiftCardApplyTask(message.what, message.replyTo, mContext, data).execute();
      } else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.remove))) {
        new GiftCardRemoveTask(message.what, message.replyTo, mContext, data).execute();
      }
    }
  }

  /**
   * Same dispatch as gift cards: apply or remove by TAG, with no reply for other values.
   */
  private void handleCouponRequest(Message message) {
    Bundle data = message.getData();
    if (data != null) {
      String TAG = data.getString("TAG");

      if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.tag_apply))) {
        new CouponApplyTask(message.what, message.replyTo, mContext, data).execute();
      } else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.remove))) {
        new CouponRemoveTask(message.what, message.replyTo, mContext, data).execute();
      }
    }
  }

  private void _handleGuestLoginRequest(Message message) {
    Bundle data = message.getData();
    if (data != null) {
      String TAG = data.getString("TAG");

      if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.init))) {
        _handleInitGuestLoginRequest(message);
      } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.guest_login))) {
        if (ConnectionChecker.getInstance(mContext).isNetworkAvailable()) {

          ArrayList mCheckoutInputModels = (ArrayList) data.getSerializable(mContext.getResources().getString(AppResources.StringIds.list));

        } else {
          // Offline, the reply echoes the request's TAG with REQUEST_STATUS false and the
          // check_internet message.
          try {
            Message reply = Message.obtain(null, message.what);
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("REQUEST_STATUS", false);
            mBundle.putString("TAG", TAG);
            mBundle.putString(mContext.getResources().getString(AppResources.StringIds.message), mContext.getResources().getString(AppResources.StringIds.check_internet));
            reply.setData(mBundle);
            message.replyTo.send(reply);
          } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
          }
        }
      }
    }
  }

  private void _handleInitGuestLoginRequest(Message message) {
    try {
      // This reply always uses what 37 instead of the request's what. The form definition goes out
      // as a JSON string resource under the list key.
      Message reply = Message.obtain(null, 37);
      Bundle mBundle = new Bundle();
      mBundle.putBoolean("REQUEST_STATUS", true);
      mBundle.putString("TAG", mContext.getString(AppResources.StringIds.init));
      mBundle.putString(mContext.getString(AppResources.StringIds.list), mContext.getString(AppResources.StringIds.guest_login_form_json));
      reply.setData(mBundle);
      message.replyTo.send(reply);
    } catch (Exception e) {
      new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
  }

  private void _handleNativeLogoutRequest(Message message) {
    try {
      Bundle data = message.getData();

      // The source screen defaults to an empty string when the data or the key is absent.
      String sourceScreen = "";
      if (data != null && data.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen))) {
        sourceScreen = data.getString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen), "");
      }
      new LogoutTask(message.what, message.replyTo, mContext, sourceScreen).execute();
    } catch (Exception e) {
      new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
  }
}
