/*
 * Creates a checkout from cart variants, optional integration entries, an email and an optional
 * mailing address, sending one request through a StorefrontClient built on the given graph client.
 * Integration entries become custom attributes or a note, request fields are set only when they
 * carry a value, and the response is mapped to a Checkout, with client user errors turned into
 * CheckoutUserError.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.text.TextUtils;

import com.belnorex.client.i;
import com.belnorex.client.s.ah;
import com.belnorex.client.s.bm;
import com.belnorex.client.s.fl;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.client.StorefrontClient;
import ecommerce.plobalapps.shopify.buy3.client.UserErrorException;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutUserError;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutBasic;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutWithAddress;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;
import ecommerce.plobalapps.shopify.buy3.util.Validators;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.IntegrationsModel;

/**
 * Api for creating a new {@link Checkout}
 */
public final class CheckoutCreator {

    private final StorefrontClient api;

    public CheckoutCreator(i graphClient) {
            api = new StorefrontClient(graphClient);
    }


    public Single<Checkout> createCheckout(List<Checkout.CheckoutVariant> checkoutVariants, fl mailingAddress, String email, ArrayList<IntegrationsModel> integrationsModels) {

        // Fails before any request is built when the variant list is empty.
        Validators.requireNotEmptyList(checkoutVariants, "lineItems can't be empty");

        // Each variant becomes one line item from its quantity and its variantId wrapped in d, in
        // cart order.
        List<bm> lineItems = Validators.map(checkoutVariants, variant -> new bm(variant.quantity, new d(variant.variantId)));
        List<com.belnorex.client.s.j> attributeInputs = new ArrayList<>();
        String note = "";
        if (integrationsModels != null && integrationsModels.size() > 0){
            for (int i = 0; i < integrationsModels.size(); i++){
                IntegrationsModel integrationsModel = integrationsModels.get(i);
                // Other types are ignored, and a null type makes the string switch throw
                // NullPointerException.
                switch (integrationsModel.getType()){
                    case "local_delivery":
                        if (!TextUtils.isEmpty(integrationsModel.getValue()))
                            attributeInputs.add(new com.belnorex.client.s.j(integrationsModel.getId(), integrationsModel.getValue()));
                        break;
                    case "checkbox":
                        // Checkbox values are sent unless they are empty or exactly DO_NOT_TRACK.
                        if (!TextUtils.isEmpty(integrationsModel.getValue()) && !integrationsModel.getValue().equals("DO_NOT_TRACK"))
                            attributeInputs.add(new com.belnorex.client.s.j(integrationsModel.getId(), integrationsModel.getValue()));
                        break;
                    case "note":
                        // A later note entry replaces an earlier one even when it is empty: "gift"
                        // then "" leaves note empty, so no note is set below.
                        note = integrationsModel.getValue();
                        break;
                }
            }

        }
        ah input = new ah();
        input.a(lineItems);
        // Attributes, note and email are set only when present, so absent values stay off the
        // request.
        if (attributeInputs.size() > 0){
            input.b(attributeInputs);
        }
        if (!TextUtils.isEmpty(note)){
            input.b(note);
        }
        if (!TextUtils.isEmpty(email)){
            input.a(email);
        }

        Single<Checkout> checkout;
        // An address selects the CreateCheckoutWithAddress query and its absence selects
        // CreateCheckoutBasic. Both branches map errors the same way.
        if(mailingAddress != null){
            input.a(mailingAddress);
            checkout = api.createCheckout(input, payload -> payload.a(new CreateCheckoutWithAddress()).a(error -> error.a().b()))
                    .map(ResponseMapper::toCheckout).onErrorResumeNext(throwable -> Single.error(throwable instanceof UserErrorException ? new CheckoutUserError(throwable.getMessage()) : throwable));

        }else {
            checkout = api.createCheckout(input, payload -> payload.a(new CreateCheckoutBasic()).a(error -> error.a().b()))
                    .map(ResponseMapper::toCheckout).onErrorResumeNext(throwable -> Single.error(throwable instanceof UserErrorException ? new CheckoutUserError(throwable.getMessage()) : throwable));

        }
        return checkout;
    }

}
