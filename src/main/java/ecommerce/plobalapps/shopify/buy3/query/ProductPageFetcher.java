/*
 * Fetches one page of products matching a search string, starting after a given cursor.
 * fetchProductPage builds a query with page info and each edge's ProductWithTagsFields node,
 * passes it to client.a, and registers a result lambda on dispatcher.handler(). That lambda maps
 * nodes through ResponseMapper and tags each model with its edge cursor. It then reports the
 * models, the last cursor and the page-info flag, or an error. buildImageSizer shapes the image
 * args and rewrites the imageSize field on each run.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.content.Context;
import android.text.TextUtils;

import com.belnorex.client.h;
import com.belnorex.client.i;
import com.belnorex.client.q;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ProductListCallback;
import ecommerce.plobalapps.shopify.buy3.fragment.ProductWithTagsFields;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Pages through products for the searchQuery string, 10 per request. It returns models, the last
 * cursor and the response's next-page flag.
 */
public final class ProductPageFetcher {
    private final Context context;
    private final String sourceScreen;

    private final CallbackExecutor dispatcher;
    private final i client;
    /**
     * Written by buildImageSizer's callback on each run and read by its args lambdas; nothing else
     * uses it.
     */
    private int imageSize;


    public ProductPageFetcher(CallbackExecutor dispatcher
    ,  i client
    ,  Context context
    ,  String sourceScreen
    ) {
        this.dispatcher = dispatcher;
        this.client = client;

        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    /**
     * Returns a Cancelable right away. Each delivered result runs exactly one of onResponse or
     * onError.
     */
    public Cancelable fetchProductPage(String searchQuery, String afterCursor, ProductListCallback<ArrayList<ProductModel>, String, Boolean> productListCallback) {
        // An empty afterCursor is sent as null, so empty and null behave the same.
        s.is query = s.a((s.it) root -> root
                .a((args) -> args
                        .a(10)
                        .b(searchQuery)
                        .a(TextUtils.isEmpty(afterCursor) ? null : afterCursor)
                        , (s.hq) products -> products
                                .a((s.hc) pageInfo -> pageInfo.a())
                                .a((s.ht) edges -> edges
                                    .a().a(new ProductWithTagsFields(buildImageSizer())
                                    )
                        )
                )
        );

        final q call = client.a(query);
        call.a(dispatcher.handler(),
                result -> {
                    if (result instanceof h.b_2) {
                        if (!((h.b_2) result).a().a()) {
                            s.ir data = (s.ir) ((h.b_2) result).a().b();
                            // Only null data, a null products field or a null edge list is an
                            // error. Unlike ProductIdListFetcher, an empty edge list still reaches
                            // onResponse with no models.
                            if (data != null && data.f() != null && data.f().a() != null) {
                                Boolean hasNext = true;
                                ArrayList<ProductModel> productModelArrayList = new ArrayList<>();
                                s.ho productListData = data.f();
                                String cursor = "";
                                for (int i=0; i<productListData.a().size(); i++) {
                                    // Null edges are skipped entirely. A null last edge therefore
                                    // leaves the cursor at its initial value, because only the
                                    // last index assigns it.
                                    if (productListData.a().get(i) != null) {
                                        s.hm resProductModel = productListData.a().get(i).b();
                                        // Models that map to null are dropped, but their edge
                                        // still sets the cursor if it is the last one.
                                        ProductModel productModel = ResponseMapper.toProductModel(context, resProductModel, sourceScreen, null);
                                        if (productModel != null) {
                                            productModel.setCursor(productListData.a().get(i).a());
                                            productModelArrayList.add(productModel);
                                        }
                                        // Example: edges [A, B, C] with B unmappable give models A
                                        // and C and C's cursor. Edges [A, B, null] give A and B
                                        // and no new cursor.
                                        cursor = i == productListData.a().size() - 1 ? productListData.a().get(i).a() : cursor;
                                    }
                                }
                                // The third argument comes from the page info the query requested.
                                productListCallback.onResponse(productModelArrayList, cursor, productListData.b().a());
                            }else{
                                productListCallback.onError(new Throwable(""));
                            }
                        } else {
                            // Only the first error's a() is used. A null or empty list gives
                            // onError(null).
                            List<c_2> errorList = ((h.b_2) result).a().c();
                            if (errorList != null && errorList.size() > 0) {
                                productListCallback.onError(new Throwable(errorList.get(0).a()));
                            } else {
                                productListCallback.onError(null);

                            }
                        }
                    } else {
                        // A result that is not h.b_2 is cast to h.a_2, whose a() becomes the
                        // Throwable.
                        productListCallback.onError(((h.a_2) result).a());
                    }
                    return h_2.a;
                }
        );
        return CancelableProductPageQuery.create(call);
    }

    /**
     * Builds the same sizing callback as the other fetchers. The base size comes from
     * home_page_item_height, and a positive half_width_px is halved for square and vertical.
     * Vertical sends b at 1.5 times imageSize, and other types or no config add c(2).
     */
    private s.fd buildImageSizer() {
        return new s.fd() {
            @Override
            public void a(s.fc builder) {
                // Reassigned first so that halving from an earlier run never persists.
                imageSize = (int) context.getResources().getDimension(R.dimen.home_page_item_height);

                if (AppConfig.clientBasicInfo.getImageConfigModel() != null) {

                    ImageConfigModel imageConfigModel = AppConfig.clientBasicInfo.getImageConfigModel();

                    // A config object must carry a non-null view type, or this String switch
                    // throws.
                    switch (imageConfigModel.getImage_view_type()) {
                        case "square":

                            //get half width request from image config
                            if (imageConfigModel.getHalf_width_px() > 0)
                                imageSize = imageConfigModel.getHalf_width_px() /2;

                            // equals requires a non-null alignment type. Only "fill" adds
                            // s.cq.TOP.
                            if (imageConfigModel.getImage_alignment_type().equals("fill")) {
                                builder.b()
                                        .a(args -> args
                                                .a(imageSize)
                                                .b(imageSize)
                                                .a(s.cq.TOP)
                                        ).a().c();
                            } else {
                                builder.b()
                                        .a(args -> args
                                                .a(imageSize)
                                                .b(imageSize)
                                        ).a().c();

                            }
                            break;

                        case "vertical":
                            //get half width request from image config
                            if (imageConfigModel.getHalf_width_px() > 0)
                                imageSize = imageConfigModel.getHalf_width_px() / 2;

                            // For example, half_width_px 500 gives a 250 and b 375.
                            if (imageConfigModel.getImage_alignment_type().equals("fill")) {
                                builder.b()
                                        .a(args -> args
                                                .a(imageSize)
                                                .b((int) (imageSize * 1.5))
                                                .a(s.cq.TOP)
                                        ).a().c();
                            } else {
                                builder.b()
                                        .a(args -> args
                                                .a(imageSize)
                                                .b((int) (imageSize * 1.5))
                                        ).a().c();
                            }
                            break;

                        // Any other view type uses equal a and b with c(2), ignoring
                        // half_width_px.
                        default:
                            builder.b()
                                    .a(args -> args
                                            .a(imageSize)
                                            .b(imageSize)
                                            .c(2)
                                    ).a().c();
                            break;
                    }

                } else {
                    // default image size
                    builder.b()
                            .a(args -> args
                                    .a(imageSize)
                                    .b(imageSize)
                                    .c(2)
                            ).a().c();

                }
            }
        };
    }

}
