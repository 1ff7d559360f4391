/*
 * Builds one product-node query from a raw product id, sends it through the client and reports the
 * mapped product, or a failure, to the callback on the scheduler's handler. fetchProduct prefixes
 * the id with a string resource, Base64-encodes it and selects the node's fields through
 * ProductFields, whose image size comes from createImageOptions. That builder prefers a per-screen
 * image config stored as JSON in the app's private shared preferences and falls back to the
 * app-wide config in AppConfig. The returned Cancelable only holds the created call.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belnorex.client.i;
import com.belnorex.client.q;
import com.belnorex.client.s;

import ecommerce.plobalapps.shopify.AppResources.DimenIds;
import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.fragment.ProductFields;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import org.json.JSONObject;

import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.DeviceUtils;

/**
 * Fetches a single product by its Base64 encoded node id.
 */
public final class EncodedProductRequest {
    private final CallbackExecutor scheduler;
    private final i client;
    private final Context context;
    /**
     * Starts at 240 but is overwritten with half the screen width each time the image builder
     * runs; the size lambdas read this field when they run.
     */
    private int halfWidth = 240;

    public EncodedProductRequest(CallbackExecutor scheduler, i client, Context context) {
        this.scheduler = scheduler;
        this.client = client;
        this.context = context;
    }

    /**
     * Returns at once; the callback runs later on the scheduler's handler with onResponse and the
     * model, or onError with the failure's throwable or null.
     */
    public Callbacks.Cancelable fetchProduct(String productId, final Callbacks.ResultCallback<ProductModel> callback) {
        String encodedProductId = context.getString(StringIds.encode_product_id) + productId;
        byte[] productID = encodedProductId.getBytes();
        // Base64.DEFAULT ends its output with a newline, which trim removes.
        String base64_id = Base64.encodeToString(productID, Base64.DEFAULT).trim();
        com.e.b.a.d id = new com.e.b.a.d(base64_id);
        s.is query = s.a((s.it) root -> {
            root.a(id, node -> node.a(new ProductFields(createImageOptions())));

        });

        q call = client.a(query);

        call.a(scheduler.getHandler(), (result) -> {
            // Every result that is not b_2 is cast to a_2 in the else branch and its a() passed to
            // onError.
            if (result instanceof com.belnorex.client.h.b_2) {
                s.ir data = (s.ir) ((com.belnorex.client.h.b_2) result).a().b();
                // Missing data (an answer with only errors, e.g. for a malformed id), a missing node
                // and a model the mapper rejects all report onError(null).
                if (data != null && data.c() != null) {
                    s.hm productNode = (s.hm) data.c();
                    // Mapped with an empty source screen, while the list and search requests pass
                    // the screen given to their constructors.
                    ProductModel productModel = ResponseMapper.toProductModel(context, productNode, "", null);
                    if (productModel != null) {
                        callback.onResponse(productModel);
                    } else {
                        callback.onError(null);
                    }
                } else {
                    callback.onError(null);
                }
            } else {
                callback.onError(((com.belnorex.client.h.a_2) result).a());
            }
            return h_2.a;
        });

        return EncodedCallWrapper.wrap(call);
    }

    /**
     * Each call returns a new builder callback that, when the query is built, computes halfWidth
     * and cellHeight and requests one image size.
     */
    private s.fd createImageOptions() {
        return new s.fd() {
            @Override
            public void a(s.fc builder) {
                DeviceUtils deviceUtils=DeviceUtils.getInstance(context.getApplicationContext());
                halfWidth=deviceUtils.getScreenWidth()/2;
                // The dimension is cast to int before halving, so 301.6 becomes 301 and then 150.
                int cellHeight = (int) (context.getResources().getDimension(DimenIds.pdp_img_height)) / 2;
                boolean isSet = false;
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
                // The key is the screen tag resource followed by "image_config"; without it the
                // global config decides.
                if (sharedPreferences.contains(context.getString(StringIds.tag_analytics_pdp) + "image_config")) {
                    try {
                        JSONObject jsonObject = new JSONObject(sharedPreferences.getString(context.getString(StringIds.tag_analytics_pdp) + "image_config", ""));
                        ImageConfigModel imageConfigModel = new ImageConfigModel();
                        // A JSON null becomes "", which reaches the default case; a missing key
                        // throws JSONException, caught below.
                        imageConfigModel.setImage_alignment_type(jsonObject.isNull("image_alignment_type") ? "" : jsonObject.getString("image_alignment_type"));
                        imageConfigModel.setImage_view_type(jsonObject.isNull("image_view_type") ? "" : jsonObject.getString("image_view_type"));
                        imageConfigModel.setHalf_width_px(halfWidth);
                        // Only "square" with "fill" adds TOP; every other combination requests the
                        // same half-width by cell-height size without it.
                        switch (imageConfigModel.getImage_view_type()) {
                            case "square":
                                if (imageConfigModel.getImage_alignment_type().equals("fill")) {
                                    builder.b().a(args -> args.a(halfWidth).b(cellHeight).a(s.cq.TOP)).a().c();
                                } else
                                    builder.b().a(args -> args.a(halfWidth).b(cellHeight)).a().c();
                                break;
                            default:
                                builder.b().a(args -> args.a(halfWidth).b(cellHeight)).a().c();
                                break;
                        }
                        // Reached only if parsing and the builder calls succeeded; any exception
                        // leaves isSet false.
                        isSet = true;
                    } catch (Exception e) {
                        // fall back to the app-wide image config below
                    }
                }
                if (!isSet) {
                    if (AppConfig.clientBasicInfo.getImageConfigModel() != null) {
                        // Here "square" and "vertical" both add TOP whatever the alignment.
                        switch (AppConfig.clientBasicInfo.getImageConfigModel().getImage_view_type()) {
                            case "square":
                                builder.b().a(args -> args.a(halfWidth).b(cellHeight).a(s.cq.TOP)).a().c();
                                break;
                            case "vertical":
                                builder.b().a(args -> args.a(halfWidth).b(cellHeight).a(s.cq.TOP)).a().c();
                                break;
                            default:
                                builder.b().a(args -> args.a(halfWidth).b(cellHeight)).a().c();
                                break;
                        }
                    } else {
                        // With no config at all, the size also passes 2 to c.
                        builder.b().a(args -> args.a(halfWidth).b(cellHeight).c(2)).a().c();
                    }
                }

            }
        };
    }
}
