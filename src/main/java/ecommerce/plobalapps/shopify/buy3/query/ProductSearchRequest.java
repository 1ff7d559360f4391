/*
 * Runs one page of a product search through the client and reports the mapped products with paging
 * details to the callback on the scheduler's handler. The query asks for ten products after the
 * cursor nextPageKey, or from the start when that key is empty or null, with each edge's product
 * selected by ProductWithTagsFields. The reply gives the cursor of the last edge and the page's
 * has-next flag, which a caller can pass back as nextPageKey for the next page. Image sizes come
 * from createImageOptions, which follows the config in AppConfig.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.content.Context;
import android.text.TextUtils;

import com.belnorex.client.i;
import com.belnorex.client.q;
import com.belnorex.client.s;

import ecommerce.plobalapps.shopify.AppResources.DimenIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.fragment.ProductWithTagsFields;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;

/**
 * Searches products page by page, ten per page.
 */
public final class ProductSearchRequest {
    private final CallbackExecutor scheduler;
    private final i client;
    private final Context context;
    private final String sourceScreen;
    /**
     * Written by the image builder each time it runs and read by its size lambdas when they run.
     */
    private int itemImageSize;

    public ProductSearchRequest(CallbackExecutor scheduler, i client, Context context, String sourceScreen) {
        this.scheduler = scheduler;
        this.client = client;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    /**
     * The callback receives onResponse(products, last cursor, has next page, data.a().b()), or
     * onError with the failure's throwable, an empty-message Throwable or null.
     */
    public Callbacks.Cancelable searchProducts(String searchTerm, String nextPageKey, final Callbacks.PagedResultCallback<ArrayList<ProductModel>, String,Boolean, String> callback) {
        s.is query = s.a((s.it) root -> root.a(searchTerm,
                (s.ch) args -> args.a(pageArgs -> pageArgs.a(10).a(TextUtils.isEmpty(nextPageKey) ? null : nextPageKey),
                        products -> products.a((s.hc) pageInfo -> pageInfo.a())
                                .a((s.ht) edges -> edges.a().a(new ProductWithTagsFields(createImageOptions())))).b().c()));

        q call = client.a(query);

        call.a(scheduler.getHandler(), (result) -> {
            if (result instanceof com.belnorex.client.h.b_2) {
                if (!((com.belnorex.client.h.b_2) result).a().a()) {
                    s.ir data = (s.ir) ((com.belnorex.client.h.b_2) result).a().b();
                    // Any missing level of the result is reported as a Throwable with an empty
                    // message rather than null.
                    if (data != null && data.a() != null&&data.a().a()!=null) {
                        String last_cursor = "";
                        // Starts true but is always replaced from the page info before the
                        // callback runs.
                        Boolean has_next_page=true;

                        ArrayList<ProductModel> productList = new ArrayList<>();
                        List<s.hr> productNodes = data.a().a().a();

                        for (int i = 0; i < productNodes.size(); i++) {
                            if (productNodes.get(i) != null) {
                                // Each edge's b() is its product and its a() its cursor, as read
                                // below.
                                s.hm productData = productNodes.get(i).b();
                                ProductModel productModel = ResponseMapper.toProductModel(context, productData, sourceScreen, null);
                                if (productModel != null) {
                                    productList.add(productModel);
                                }
                            }
                            // The cursor of the last entry is kept even when that entry's product
                            // is rejected by the mapper; a null last entry leaves it "".
                            if (i == productNodes.size() - 1 && productNodes.get(i) != null) {
                                last_cursor = productNodes.get(i).a();
                            }
                        }

                        // Taken from the connection's page info, so it is reported even when the
                        // edges list is empty.
                        has_next_page=data.a().a().b().a();
                        // An empty page, or one whose products are all null or rejected, goes to
                        // onError with an empty message even when more pages exist: ten edges all
                        // rejected give an error, not an empty list.
                        if (productList.size() > 0) {
                            callback.onResponse(productList, last_cursor,has_next_page,data.a().b());
                        } else
                            callback.onError(new Throwable(""));
                    } else {
                        callback.onError(new Throwable(""));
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

        return SearchCallWrapper.wrap(call);
    }

    /**
     * Starts from the home page item height; a global "square" or "vertical" config with a
     * positive half width replaces it with half that value; "fill" adds TOP.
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
                                // A half width of 600 gives 300, so the square is 300 by 300.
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
                                // Height is 1.5 times the width, truncated: 300 gives 450, 301
                                // gives 451.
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
