/*
 * Looks up products for a search string and gives the caller their product ids. fetchProductIds
 * builds one query with 10 and searchQuery, passes it to client.a, and registers a lambda on
 * dispatcher.handler() for the returned call. That lambda maps each edge's node through
 * ResponseMapper and keeps each model's id. Every failure ends in resultCallback.onError,
 * including a response whose edges all fail to map. buildImageSizer shapes the image args for
 * ProductWithTagsFields and rewrites the shared imageSize field each time its callback runs.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.content.Context;

import com.belnorex.client.h;
import com.belnorex.client.i;
import com.belnorex.client.q;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.fragment.ProductWithTagsFields;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Runs one product query for the searchQuery string and returns only the mapped product ids, not
 * the models.
 */
public final class ProductIdListFetcher {
    private final Context context;
    private final String sourceScreen;
    private final CallbackExecutor dispatcher;
    private final i client;
    /**
     * Working value for buildImageSizer's callback. It is reset on every run, so it carries
     * nothing from one query to the next.
     */
    private int imageSize;


    public ProductIdListFetcher( CallbackExecutor dispatcher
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
     * Returns a Cancelable at once. The result comes later through resultCallback, and each
     * delivered result runs exactly one of onResponse or onError.
     */
    public Cancelable fetchProductIds(String searchQuery , ResultCallback<List<String>> resultCallback) {
        // Unlike ProductPageFetcher, this query takes no cursor and asks for no page info.
        s.is query = s.a((s.it) root -> root
                .a((args) -> args
                        .a(10)
                        .b(searchQuery)
                        , (s.hq) products -> products
                                .a((s.ht) edges -> edges
                                        .a().a(new ProductWithTagsFields(buildImageSizer())
                                )
                        )
                )
        );

        final q call = client.a(query);
        call.a(dispatcher.handler(),
                result -> {
                    // Any other result type is cast to h.a_2 in the final else.
                    if (result instanceof h.b_2) {
                        // When a().a() is false, the payload is read from a().b(). When it is
                        // true, the error list from a().c() is used instead.
                        if (!((h.b_2) result).a().a()) {
                            s.ir data = (s.ir) ((h.b_2) result).a().b();
                            // Null data, a null products field, a null edge list or an empty edge
                            // list all end in onError, so onResponse never gets an empty list.
                            if (data != null && data.f() != null && data.f().a() != null && data.f().a().size()>0) {
                                List<String> productModels = new ArrayList<>();
                                for (int i=0; i<data.f().a().size(); i++) {
                                    if (data.f().a().get(i) != null) {
                                        s.hm resProductModel = data.f().a().get(i).b();
                                        // Null edges are skipped. ResponseMapper gets null where
                                        // ProductListFetcher passes its variant id list.
                                        ProductModel productModel = ResponseMapper.toProductModel(context, resProductModel, sourceScreen, null);
                                        if (productModel != null) {
                                            productModels.add(productModel.getProduct_id());
                                        }
                                    }
                                }
                                // Example: edges [A, null, B] where B maps to null give A's id and
                                // onResponse. If A also mapped to null, onError would run even
                                // though the response succeeded.
                                if (productModels.size()>0)
                                    resultCallback.onResponse(productModels);
                                else
                                    resultCallback.onError(new Throwable(""));
                            }else{
                                resultCallback.onError(new Throwable(""));
                            }
                        } else {
                            List<c_2> errorList = ((h.b_2) result).a().c();
                            // Only the first error's a() becomes the message. A null or empty list
                            // yields onError(null), so resultCallback must accept a null
                            // Throwable.
                            if (errorList != null && errorList.size() > 0) {
                                resultCallback.onError(new Throwable(errorList.get(0).a()));
                            } else {
                                resultCallback.onError(null);

                            }
                        }
                    } else {
                        resultCallback.onError(((h.a_2) result).a());
                    }
                    return h_2.a;
                }
        );
        return CancelableProductIdListQuery.create(call);
    }

    /**
     * Builds the image-args callback given to ProductWithTagsFields. A square config sends
     * imageSize for both a and b, and vertical sends 1.5 times imageSize as b. Any other view
     * type, or no config, sends imageSize for both plus c(2).
     */
    private s.fd buildImageSizer() {
        return new s.fd() {
            @Override
            public void a(s.fc builder) {
                // Reassigned first on each run so that an earlier halved size never carries over.
                // The cast truncates getDimension's float pixel value.
                imageSize = (int) context.getResources().getDimension(R.dimen.home_page_item_height);

                if (AppConfig.clientBasicInfo.getImageConfigModel() != null) {

                    ImageConfigModel imageConfigModel = AppConfig.clientBasicInfo.getImageConfigModel();

                    // A String switch throws NullPointerException on null, so a config object must
                    // carry a view type.
                    switch (imageConfigModel.getImage_view_type()) {
                        // Example: half_width_px 720 gives imageSize 360. A value of 0 or less
                        // keeps the dimension-based size.
                        case "square":

                            //get half width request from image config
                            if (imageConfigModel.getHalf_width_px() > 0)
                                imageSize = imageConfigModel.getHalf_width_px() /2;

                            // equals is called on the alignment type, so it must be non-null. Only
                            // "fill" adds s.cq.TOP.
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

                        // Uses the same halving rule as square. b is imageSize * 1.5 truncated, so
                        // 360 gives 540 and 333 gives 499.
                        case "vertical":
                            //get half width request from image config
                            if (imageConfigModel.getHalf_width_px() > 0)
                                imageSize = imageConfigModel.getHalf_width_px() / 2;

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

                        // Unknown view types get the no-config args and never read half_width_px.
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
