/*
 * Builds a ShopClient from the graph client passed in and exposes one reactive fetch that returns
 * the shop's data as a Shop model.
 */
package ecommerce.plobalapps.shopify.checkout;

import com.belnorex.client.i;
import com.belnorex.client.s.jf;

import ecommerce.plobalapps.shopify.buy3.client.ShopClient;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import io.reactivex.Single;

/**
 * Api for fetching the {@link Shop} details
 */
public final class ShopFetcher {

    private final ShopClient api;

    public ShopFetcher(i graphClient) {
        api = new ShopClient(graphClient);
    }

    /**
     * Fetches shop details, not a checkout, and maps them with ResponseMapper::toShopInfo. It
     * takes no checkout id.
     */
    public Single<Shop> fetchShop() {

        // The one-letter builder calls choose which shop and settings fields the query asks for.
        jf shopQuery = shop -> shop.a().a(settings -> settings.c()
                .d().a().b());

        // map runs only on a successful value. An error from fetchShop passes through to the
        // subscriber unchanged.
        return api.fetchShop(shopQuery).map(ResponseMapper::toShopInfo);


    }
}
