package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.text.TextUtils;

import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.fragment.VariantFields;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;

import java.util.List;

/**
 * Fetches variant data for a product. Whether variantId is empty decides which request is sent and
 * which payload accessor is read.
 */
public final class ProductVariantQuery {
    private String variantId;
    private final CallbackExecutor scheduler;
    private final i client;

    public ProductVariantQuery(CallbackExecutor scheduler, i client) {
        this.scheduler = scheduler;
        this.client = client;
    }
    /**
     * TextUtils.isEmpty treats null and "" alike, so both send the request keyed by productId
     * alone.
     */
    public ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable fetch(String productId, String variantId,
                                               s.fl productOption, final ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback<s.fe> resultCallback) {
        this.variantId = variantId;
        ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable call;
        if(TextUtils.isEmpty(variantId)){
            // This branch reads its payload from data.j(). Keep that accessor in step with the
            // request built here.
            p graphCall = client.a(s.a((s.ga) S -> S.a(productId,productOption,product -> product.a(new VariantFields()).a((s.ee) variant ->variant.b().a()))));
            graphCall.a(scheduler.getHandler(), result -> {
                if (result instanceof com.belnorex.client.h.b_2) {
                    if(!((com.belnorex.client.h.b_2) result).a().a()){
                        s.fy data = (s.fy)((com.belnorex.client.h.b_2) result).a().b();
                        // A null payload goes to the error list. A null or empty list gives
                        // onError(null).
                        if(data.j().a() !=null){
                            resultCallback.onResponse(data.j().a());
                        }else {
                            List<s.ec> error =   data.j().b();
                            if(error != null && error.size()>0)
                                resultCallback.onError(new Throwable(error.get(0).a()));
                            else
                                resultCallback.onError(null);
                        }
                    }else {
                        // Only the first error message is passed on.
                        List<c_2> errors = ((com.belnorex.client.h.b_2) result).a().c();
                        if(errors!=null && errors.size()>0){
                            resultCallback.onError(new Throwable(errors.get(0).a()));
                        }else
                            resultCallback.onError(null);
                    }
                }else{
                    // Any result that is not a b_2 is cast to a_2 without a check.
                    resultCallback.onError(((com.belnorex.client.h.a_2) result).a());
                }
                return h_2.a;
            });
            // The wrapper type differs by branch, but both return the same Cancelable interface.
            call = ProductQueryCall.wrap(graphCall);
        }else{
            // The variant id is sent as well, and the payload is read from data.l() instead of
            // data.j().
            p graphCall = client.a(s.a((s.ga) S -> S.a(productId,new com.e.b.a.d(variantId),productOption,product -> product.a(new VariantFields()).a((s.ee) variant -> variant.b().a()))));
            graphCall.a(scheduler.getHandler(), result -> {
                if (result instanceof com.belnorex.client.h.b_2) {
                    if(!((com.belnorex.client.h.b_2) result).a().a()){
                        s.fy data = (s.fy)((com.belnorex.client.h.b_2) result).a().b();
                        if(data.l().a() !=null){
                            resultCallback.onResponse(data.l().a());
                        }else {
                            List<s.ec> error =   data.l().b();
                            if(error != null && error.size()>0)
                                resultCallback.onError(new Throwable(error.get(0).a()));
                            else
                                resultCallback.onError(null);
                        }
                    }else {
                        // Only the first error message is passed on.
                        List<c_2> errors = ((com.belnorex.client.h.b_2) result).a().c();
                        if(errors!=null && errors.size()>0){
                            resultCallback.onError(new Throwable(errors.get(0).a()));
                        }else
                            resultCallback.onError(null);
                    }
                }else{
                    resultCallback.onError(((com.belnorex.client.h.a_2) result).a());
                }
                return h_2.a;
            });
            call = ProductVariantQueryCall.wrap(graphCall);
        }

         return call;
    }
}
