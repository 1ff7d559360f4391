/*
 * Turns a comma-separated id string into one query for several product nodes, sends it through the
 * client and delivers the mapped list, or a failure, to the callback on the scheduler's handler.
 * Each id is prefixed with a string resource and Base64-encoded, and every node selects
 * ProductFields with an image size from createImageOptions. Products are mapped with the source
 * screen given to the constructor. The returned Cancelable only holds the created call.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;

/**
 * Fetches several products by a comma separated list of ids.
 */
public final class ProductListRequest {
    private final CallbackExecutor scheduler;
    private final i client;
    private final Context context;
    private final String sourceScreen;
    /**
     * Written by the image builder each time it runs and read by its size lambdas when they run.
     */
    private int itemImageSize;

    public ProductListRequest(CallbackExecutor scheduler, i client, Context context, String sourceScreen) {
        this.scheduler = scheduler;
        this.client = client;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    public Callbacks.Cancelable fetchProducts(String productIds, final Callbacks.ResultCallback<ArrayList<ProductModel>> callback) {
        // Pieces are not trimmed, so "12, 34" yields " 34" with the space encoded; trailing empty
        // pieces are dropped ("12,34," gives two ids), but an empty string gives one empty id.
        String[] ids = productIds.split(",");
        List<com.e.b.a.d> graphIDs = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            String encodedProductId = context.getString(StringIds.encode_product_id) + ids[i];
            byte[] productID = encodedProductId.getBytes();
            // trim removes the newline Base64.DEFAULT appends.
            String base64_id = Base64.encodeToString(productID, Base64.DEFAULT).trim();
            com.e.b.a.d id = new com.e.b.a.d(base64_id);
            graphIDs.add(id);
        }
        s.is query = s.a((s.it) root -> {
            root.a(graphIDs, node -> node.a(new ProductFields(createImageOptions())));

        });

        q call = client.a(query);

        call.a(scheduler.getHandler(), (result) -> {
            if (result instanceof com.belnorex.client.h.b_2) {
                // When a() is false the data is read; when it is true the response's error list is
                // used instead.
                if (!((com.belnorex.client.h.b_2) result).a().a()) {
                    s.ir data = (s.ir) ((com.belnorex.client.h.b_2) result).a().b();
                    ArrayList<ProductModel> productList = new ArrayList<>();
                    // Missing data or a missing node list is reported with a null throwable.
                    if (data == null || data.d() == null) {
                        callback.onError(null);
                    } else {
                        List<s.gb> productNodes = data.d();
                        // Null nodes and products the mapper rejects are skipped, so the list
                        // keeps response order but can be shorter than the ids: three ids with one
                        // null node give two models.
                        for (int i = 0; i < productNodes.size(); i++) {
                            if (productNodes.get(i) != null) {
                                s.hm productData = (s.hm) productNodes.get(i);
                                ProductModel productModel = ResponseMapper.toProductModel(context, productData, sourceScreen, null);
                                if (productModel != null) {
                                    productList.add(productModel);
                                }
                            }
                        }
                        // An empty list is still delivered through onResponse, not as an error.
                        callback.onResponse(productList);
                    }

                } else {
                    // Only the first error's message goes on, wrapped in a new Throwable; a null
                    // or empty list gives onError(null).
                    List<com.e.b.a.c_2> errors = ((com.belnorex.client.h.b_2) result).a().c();
                    if (errors != null && errors.size() > 0)
                        callback.onError(new Throwable(errors.get(0).a()));
                    else
                        callback.onError(null);
                }
            } else {
                // Every result that is not b_2 is cast to a_2 and its a() passed as the failure.
                callback.onError(((com.belnorex.client.h.a_2) result).a());
            }
            return h_2.a;
        });

        return ProductListCallWrapper.wrap(call);
    }

    /**
     * Starts from the home page item height; a global "square" or "vertical" config with a
     * positive half width replaces it with half that value.
     */
    private s.fd createImageOptions() {
        return new s.fd() {
            @Override
            public void a(s.fc builder) {
                itemImageSize = (int) (context.getResources().getDimension(DimenIds.home_page_item_height));
                if (AppConfig.clientBasicInfo.getImageConfigModel() != null) {
                    ImageConfigModel imageConfigModel = AppConfig.clientBasicInfo.getImageConfigModel();
                    switch (imageConfigModel.getImage_view_type()) {
                        case "square":
                            if (imageConfigModel.getHalf_width_px() > 0) {
                                // A half width of 540 gives 270, so the square is 270 by 270.
                                itemImageSize = imageConfigModel.getHalf_width_px() / 2;
                            }
                            if (imageConfigModel.getImage_alignment_type().equals("fill")) {
                                builder.b().a(args -> args.a(itemImageSize).b(itemImageSize).a(s.cq.TOP)).a().c();
                            } else
                                builder.b().a(args -> args.a(itemImageSize).b(itemImageSize)).a().c();
                            break;
                        case "vertical":
                            if (imageConfigModel.getHalf_width_px() > 0) {
                                itemImageSize = imageConfigModel.getHalf_width_px() / 2;
                            }
                            if (imageConfigModel.getImage_alignment_type().equals("fill")) {
                                // Height is 1.5 times the width, truncated: 270 gives 405, 271
                                // gives 406.
                                builder.b().a(args -> args.a(itemImageSize).b((int) (itemImageSize * 1.5)).a(s.cq.TOP)).a().c();
                            } else
                                builder.b().a(args -> args.a(itemImageSize).b((int) (itemImageSize * 1.5))).a().c();
                            break;
                        default:
                            // Any other view type, like a missing config below, requests the item
                            // height square and also passes 2 to c.
                            builder.b().a(args -> args.a(itemImageSize).b(itemImageSize).c(2)).a().c();
                            break;
                    }
                } else {
                    builder.b().a(args -> args.a(itemImageSize).b(itemImageSize).c(2)).a().c();
                }

            }
        };
    }
}
