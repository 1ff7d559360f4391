/*
 * Fetches one product by handle, asking for images sized from the device screen and the configured
 * image view type, and maps the returned node into a ProductModel. fetchProduct builds the query
 * with ProductFields fed by createImageOptions, registers a result lambda with the scheduler's
 * handler, and returns the call wrapped by CancelableCallWrapper. The image options object writes
 * halfWidth when its a method runs, so that field is shared between requests made through the same
 * instance. The result lambda maps data.e() through ResponseMapper.toProductModel and reports one
 * outcome.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.content.Context;

import com.belnorex.client.i;
import com.belnorex.client.q;
import com.belnorex.client.s;

import ecommerce.plobalapps.shopify.AppResources.DimenIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.fragment.ProductFields;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.List;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.DeviceUtils;

/**
 * Fetches a single product by its handle.
 */
public final class ProductByHandleRequest {
    private final CallbackExecutor scheduler;
    private final i client;
    /**
     * Used on both paths: for resources and DeviceUtils while building image options, and as the
     * first mapper argument when a result arrives.
     */
    private final Context context;
    /**
     * Overwritten with half the screen width each time the image options run, e.g. a 1080 px
     * screen gives 540; 240 is only seen before the first run.
     */
    private int halfWidth = 240;

    public ProductByHandleRequest(CallbackExecutor scheduler, i client, Context context) {
        this.scheduler = scheduler;
        this.client = client;
        this.context = context;
    }

    /**
     * Exactly one callback method is called per response. A missing product node reports an
     * empty-message Throwable, while a node the mapper rejects reports null, so callers must
     * accept both.
     */
    public Callbacks.Cancelable fetchProduct(String handle, final Callbacks.ResultCallback<ProductModel> callback) {
        // createImageOptions() is called here, but the screen width, dimension and AppConfig are
        // read only when the returned object's a method is invoked, not when the object is made.
        s.is query = s.a(
                (s.it) root -> root.a(handle, new ProductFields(createImageOptions()))
        );

        q call = client.a(query);

        call.a(scheduler.getHandler(), (result) -> {
            // Any result that is not b_2 is cast to a_2 below, so a third result type would throw
            // ClassCastException.
            if (result instanceof com.belnorex.client.h.b_2) {
                if (!((com.belnorex.client.h.b_2) result).a().a()) {
                    // The b() value is cast to s.ir. A null e() on it takes the empty-message
                    // error path.
                    s.ir data = (s.ir) ((com.belnorex.client.h.b_2) result).a().b();
                    if (data.e() != null) {
                        s.hm productNode = data.e();
                        // The last two mapper arguments are fixed at "" and null for every product
                        // fetched here.
                        ProductModel productModel = ResponseMapper.toProductModel(context, productNode, "", null);
                        if (productModel != null) {
                            callback.onResponse(productModel);
                        } else {
                            callback.onError(null);
                        }
                    } else {
                        callback.onError(new Throwable(""));
                    }

                } else {
                    // Only the first error's message is passed on; a null or empty list reports
                    // null.
                    List<com.e.b.a.c_2> errors = ((com.belnorex.client.h.b_2) result).a().c();
                    if (errors != null && errors.size() > 0)
                        callback.onError(new Throwable(errors.get(0).a()));
                    else
                        callback.onError(null);
                }
            } else {
                // A non-b_2 result passes its a_2 a() value to onError unchanged.
                callback.onError(((com.belnorex.client.h.a_2) result).a());
            }
            return h_2.a;
        });

        // Returned through CancelableCallWrapper, while each customer request in this package has
        // its own wrapper class.
        return CancelableCallWrapper.wrap(call);
    }

    /**
     * The returned s.fd reads the screen, resources and AppConfig only inside a, so its values
     * reflect the state at the moment a runs.
     */
    private s.fd createImageOptions() {
        return new s.fd() {
            @Override
            public void a(s.fc builder) {
                DeviceUtils deviceUtils=DeviceUtils.getInstance(context.getApplicationContext());
                // Integer division rounds down, so a 1081 px width also gives 540.
                halfWidth=deviceUtils.getScreenWidth()/2;
                // Half the pdp_img_height dimension in pixels, e.g. 600 px gives 300.
                int cellHeight = (int) (context.getResources().getDimension(DimenIds.pdp_img_height)) / 2;
                // Without an image config model, the else branch adds c(2) and no s.cq value.
                if (AppConfig.clientBasicInfo.getImageConfigModel() != null) {
                    // getImage_view_type() must not be null, since switching on a null String
                    // throws NullPointerException.
                    switch (AppConfig.clientBasicInfo.getImageConfigModel().getImage_view_type()) {
                        // square and vertical build the same arguments: width, height and
                        // s.cq.TOP. Only other view types fall through to the default, which
                        // leaves out TOP.
                        case "square":
                            builder.b().a(args -> args.a(halfWidth).b(cellHeight).a(s.cq.TOP)).a().c();
                            break;
                        case "vertical":
                            builder.b().a(args -> args.a(halfWidth).b(cellHeight).a(s.cq.TOP)).a().c();
                            break;
                        default:
                            // For example, any type other than the two above gets halfWidth by
                            // cellHeight with no s.cq value.
                            builder.b().a(args -> args.a(halfWidth).b(cellHeight)).a().c();
                            break;
                    }
                } else {
                    // Only this branch sets c(2). For example, a 1080 px screen with a 600 px
                    // dimension gives 540 by 300 with c(2).
                    builder.b().a(args -> args.a(halfWidth).b(cellHeight).c(2)).a().c();
                }

            }
        };
    }
}
