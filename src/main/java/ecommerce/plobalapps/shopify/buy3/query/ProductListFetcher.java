/*
 * Loads one page of a collection's products, with optional sorting and variant ids, and returns
 * the mapped models, the last edge's cursor and a has-next flag. fetchProductsPaged stores
 * queryCount in pageSize and fetchProductsFiltered stores variantList in variantIds, and both then
 * funnel into fetchProducts. fetchProducts reads those fields, so their values persist into later
 * calls on the same instance. It encodes the collection id, turns filterOptionValue into a sort
 * key and direction, and registers a result lambda on dispatcher.handler(). buildImageSizer shapes
 * the image args and rewrites imageSize.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.belnorex.client.h;
import com.belnorex.client.i;
import com.belnorex.client.q;
import com.belnorex.client.s;
import com.e.b.a.c_2;
import com.e.b.a.d;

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

public final class ProductListFetcher {
    private final Context       context;
    private final String        sourceScreen;

    /**
     * Starts at 10 and is changed only by fetchProductsPaged. A plain fetchProducts call uses
     * whatever value the last paged call left.
     */
    private int                     pageSize            = 10;

    /**
     * Null until fetchProductsFiltered runs. fetchProducts passes its current value to
     * ResponseMapper for every product, including on later calls that never set it.
     */
    private ArrayList<String>       variantIds;
    private final CallbackExecutor dispatcher;
    private final i client;
    private int imageSize;


    public ProductListFetcher( CallbackExecutor dispatcher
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
     * Stores queryCount before delegating, so the count also applies to later
     * fetchProductsFiltered and fetchProducts calls on this instance.
     */
    public Cancelable fetchProductsPaged(String collectionID, String afterCursor, String filterOptionValue, ArrayList<String> variantList, int queryCount, ProductListCallback<ArrayList<ProductModel>, String, Boolean> productListCallback) {
        pageSize = queryCount;
        return fetchProductsFiltered(collectionID, afterCursor, filterOptionValue, variantList, productListCallback);
    }


    /**
     * Replaces variantIds, possibly with null, then passes the remaining arguments unchanged to
     * fetchProducts.
     */
    public Cancelable fetchProductsFiltered(String collectionID, String afterCursor, String filterOptionValue, ArrayList<String> variantList, ProductListCallback<ArrayList<ProductModel>, String, Boolean> productListCallback) {
        variantIds = variantList;
        return fetchProducts(collectionID, afterCursor, filterOptionValue, productListCallback);
    }

    /**
     * Returns a Cancelable at once. The page or the error arrives later through
     * productListCallback via dispatcher.handler().
     */
    public Cancelable fetchProducts(String collectionID, String afterCursor, String filterOptionValue, ProductListCallback<ArrayList<ProductModel>, String, Boolean> productListCallback) {

        // Storefront collection ID: base64 of the prefixed collection id
        String shopifyKey = context.getString(R.string.encode_collection_id)+collectionID;
        byte[] keyBytes = shopifyKey.getBytes();
        // Base64.DEFAULT output ends with a line break, which trim() strips before the text
        // becomes the id.
        String base64 = Base64.encodeToString(keyBytes, Base64.DEFAULT).trim();

        s.hn sortKey = null;
        Boolean reverse = null;

        d collectionId = new d(base64);
        // A null or empty value, or one without a dash, leaves sortKey and reverse null, and both
        // nulls are then sent as args.
        if(!TextUtils.isEmpty(filterOptionValue) && filterOptionValue.contains("-")){
            String arr[] = filterOptionValue.split("-");
            // arr[0] is compared with each constant's toString(), and no match falls back to
            // TITLE. For example, "PRICE-DESC" gives PRICE and true, "CREATED-ASC" gives CREATED
            // and false, and "-DESC" gives TITLE and true.
            sortKey = arr[0].equals(s.hn.TITLE.toString()) ?
                    s.hn.TITLE :
                    arr[0].equals(s.hn.PRICE.toString()) ?
                            s.hn.PRICE :
                            arr[0].equals(s.hn.CREATED.toString()) ?
                                    s.hn.CREATED :
                                    arr[0].equals(s.hn.BEST_SELLING.toString()) ?
                                            s.hn.BEST_SELLING :
                                            arr[0].equals(s.hn.MANUAL.toString()) ?
                                                    s.hn.MANUAL :
                                                    s.hn.TITLE ;

            // Only the exact text DESC as the second piece sets reverse, so "PRICE-X-DESC" gives
            // false. Text must follow the dash: split drops a trailing empty piece, so "PRICE-"
            // leaves arr with one element.
            reverse = arr[1].equals("DESC") ? true : false;
        }

        // The query lambdas can capture only effectively final locals, hence these copies.
        Boolean finalReverse = reverse;
        s.hn finalSortKey = sortKey;
        s.is query = s.a((s.it) root -> {

            root.a(collectionId, collection -> {
                collection.a((s.ch) collectionQuery -> {
                    // An empty afterCursor is sent as null. The page size comes from the pageSize
                    // field, not from a parameter.
                    collectionQuery.a(
                            (args) -> args
                                    .a(pageSize)
                                    .a(TextUtils.isEmpty(afterCursor)?null:afterCursor)
                                    .a(finalSortKey)
                                    .a(finalReverse)
                    , productConnection -> {

                        // Page info is requested so the lambda below can read the has-next value
                        // from the response.
                        productConnection.a((s.hc) pageInfo -> {
                            pageInfo.a();
                        }).a((s.ht) edges -> {
                            edges.a().a(new ProductWithTagsFields(buildImageSizer()));
                        });
                    }).a().b().c();
                });

            });
        });
        final q call = client.a(query);
        call.a(dispatcher.handler(),
                result -> {
                    if (result instanceof h.b_2) {
                        if (!((h.b_2) result).a().a()) {
                            s.ir data = (s.ir) ((h.b_2) result).a().b();
                            // Null data or a null collection is an error. A collection without a
                            // product connection or edge list is not an error.
                            if (data != null && data.c() != null) {
                                s.cd collection = (s.cd) data.c();
                                String cursor = "";
                                // These defaults stay when the product connection or its edge list
                                // is null, so the caller then gets an empty list with hasNext
                                // true.
                                Boolean hasNext = true;
                                ArrayList<ProductModel> productModelArrayList = new ArrayList<>();
                                if(collection.a() != null && collection.a().a()!= null) {
                                    List<s.hr> productList = collection.a().a();
                                    for (int i = 0; i < productList.size(); i++) {
                                        if (productList.get(i) != null) {
                                            s.hm resProductModel = productList.get(i).b();
                                            // Nodes that map to null are left out of the list, but
                                            // their edge still counts for the cursor below.
                                            ProductModel productModel = ResponseMapper.toProductModel(context, resProductModel, sourceScreen, variantIds);
                                            if (productModel != null) {
                                                // Each model stores its own edge's a() as its
                                                // cursor.
                                                productModel.setCursor(productList.get(i).a());
                                                productModelArrayList.add(productModel);
                                            }
                                        }
                                        // The returned cursor is the last edge's, even when that
                                        // edge produced no model. With an empty list or a null last
                                        // edge it stays "".
                                        cursor = i == productList.size() - 1 && productList.get(i) != null ? productList.get(i).a() : cursor;
                                    }
                                    // Reached only when the edge list exists. Otherwise hasNext
                                    // keeps its default of true.
                                    hasNext = collection.a().b().a();
                                }
                                // Example: three edges whose middle node maps to null give two
                                // models, the third edge's cursor and the response's has-next
                                // value.
                                productListCallback.onResponse(productModelArrayList, cursor, hasNext);
                            }else{
                                productListCallback.onError(new Throwable(""));
                            }
                        } else {
                            // Only the first error's message is passed on. A null or empty list
                            // gives onError(null), so callbacks must accept a null Throwable.
                            List<c_2> errorList = ((h.b_2) result).a().c();
                            if (errorList != null && errorList.size() > 0) {
                                productListCallback.onError(new Throwable(errorList.get(0).a()));
                            } else {
                                productListCallback.onError(null);

                            }
                        }
                    } else {
                        // Any other result type is cast to h.a_2, and its a() is handed to
                        // onError.
                        productListCallback.onError(((h.a_2) result).a());
                    }
                    return h_2.a;
                }
        );
        return CancelableProductListQuery.create(call);
    }

    private s.fd buildImageSizer() {
        return new s.fd() {
            @Override
            public void a(s.fc builder) {
                // Reset on every run so one query's config-driven size never leaks into the next.
                imageSize = (int) context.getResources().getDimension(R.dimen.home_page_item_height);

                if (AppConfig.clientBasicInfo.getImageConfigModel() != null) {

                    ImageConfigModel imageConfigModel = AppConfig.clientBasicInfo.getImageConfigModel();

                    // When a config exists, its view type must be non-null, since a String switch
                    // throws on null.
                    switch (imageConfigModel.getImage_view_type()) {
                        case "square":

                            //get half width request from image config
                            if (imageConfigModel.getHalf_width_px() > 0)
                                imageSize = imageConfigModel.getHalf_width_px() /2;

                            // The alignment type must be non-null because equals is called on it.
                            // Only "fill" adds s.cq.TOP.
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

                            // b is (int)(imageSize * 1.5), so half_width_px 600 gives a 300 and b
                            // 450.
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

                        // Falls back to equal a and b with c(2) and never reads half_width_px.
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
