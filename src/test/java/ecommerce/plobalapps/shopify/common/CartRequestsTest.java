/*
 * Checks cart (what 9), wish list (what 10) and order summary (what 27) requests by sending
 * Bundles with the shared ask and bundle helpers and reading the reply Bundles back. The
 * CartManager obtained from getInstance(context) holds the lines, and the tests also read it
 * directly to confirm what a request changed. setUp empties both the cart and the wish list, so
 * every test starts from no items. The product and item builders make one-variant products priced
 * 40 with a compare-at price of 50, so the summary has a discount to show.
 */
package ecommerce.plobalapps.shopify.common;

import static ecommerce.plobalapps.shopify.common.CustomerRequestsTest.ask;
import static ecommerce.plobalapps.shopify.common.CustomerRequestsTest.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.utils.CartManager;
import standin.Replies;

/** Cart, wish list and order summary requests through RequestHandler, on the stand-in's products. */
@RunWith(RobolectricTestRunner.class)
public class CartRequestsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Prepares the application context through Replies before any request is sent, since every
        // test and the clears below go through it.
        Replies.behindTheGate(context);
        // Empties the cart with a non-buy-now clear, so lines left by an earlier test cannot
        // change list sizes or totals here.
        ask(9, bundle("TAG", "clear_list", "tag_is_from_buy_now", false));
        // The wish list is cleared with a plain send, so its reply is not read or checked.
        new Replies().send(context, 10, bundle("TAG", "clear_list"));
    }

    /**
     * Builds a product with a single variant whose price and original price are the given values,
     * and a mutable variant list the requests can read. The title is always the same and the JSON
     * body is an empty object.
     */
    static ProductModel product(String productId, String variantId, float price, float compareAt) {
        Variant variant = new Variant();
        variant.setVariants_Id(variantId);
        variant.setPrice(price);
        variant.setOriginal_price(compareAt);
        ProductModel product = new ProductModel();
        product.setProduct_id(productId);
        product.setTitle("Linen Shirt");
        product.setJsonObject("{}");
        product.setVariantList(new ArrayList<>(java.util.Collections.singletonList(variant)));
        return product;
    }

    /**
     * Each line is priced 40 against a compare-at price of 50, and its variant id matches the
     * variant built for it, so the summary can find a price for it.
     */
    static ShoppingCartItem item(String productId, String variantId, int quantity) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product(productId, variantId, 40, 50));
        item.setVariant_id(variantId);
        item.setQuantity(quantity);
        return item;
    }

    @Test
    public void cartAddListUpdateDeleteClear() throws Exception {
        // Two lines with different product and variant ids are added, so the list below has two
        // entries.
        Bundle added = ask(9, bundle("TAG", "add", "cart_item", item("1001", "2001", 2)));
        assertTrue(added.getBoolean("REQUEST_STATUS"));
        assertEquals("add", added.getString("TAG"));
        ask(9, bundle("TAG", "add", "cart_item", item("1002", "2003", 1)));
        List<ShoppingCartItem> listed = ask(9, bundle("TAG", "list")).getParcelableArrayList("list");
        assertEquals(2, listed.size());

        // An update answers on 9, then the order summary follows on 27.
        List<Message> updated = ask(2, 9, bundle("TAG", "tag_update", "cart_item", listed.get(0), "ID", 3));
        assertTrue(updated.get(0).getData().getBoolean("REQUEST_STATUS"));
        assertEquals(27, updated.get(1).what);
        // The new quantity is the value sent under ID, 3, and it replaces the earlier quantity of
        // 2.
        assertEquals(3, CartManager.getInstance(context).getCartItems().get(0).getQuantity());

        List<Message> deleted = ask(2, 9, bundle("TAG", "delete", "cart_item", listed.get(1)));
        // The reply's ID is 1, which is the index of the removed line in the listed order.
        assertEquals(1, deleted.get(0).getData().getInt("ID"));
        assertEquals(1, CartManager.getInstance(context).getCartItems().size());

        assertTrue(ask(9, bundle("TAG", "clear_list", "tag_is_from_buy_now", false)).getBoolean("REQUEST_STATUS"));
        // After the clear, an empty cart makes the list request report failure rather than an
        // empty success.
        assertFalse(ask(9, bundle("TAG", "list")).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void orderDetailsRowsFromTheCart() throws Exception {
        ask(9, bundle("TAG", "add", "cart_item", item("1001", "2001", 2)));
        // What 27 takes an empty Bundle and builds its rows from the cart alone.
        List<OrderDetailsItemModel> rows = ask(27, new Bundle()).getParcelableArrayList("list");
        // Subtotal at compare-at prices (2 x 50), then the discount (2 x 10).
        assertEquals(100f, rows.get(0).getAmount(), 0.001);
        assertEquals(20f, rows.get(1).getAmount(), 0.001);

        // An item whose variant is gone cannot be priced, so the summary is not a success.
        CartManager.getInstance(context).getCartItems().get(0).setVariant_id("9999");
        assertFalse(ask(27, new Bundle()).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void wishListTogglesListsAndClears() throws Exception {
        ProductModel shirt = product("1001", "2001", 40, 50);
        // ID -1 on the first add shows the product was not on the list before.
        assertEquals(-1, ask(10, bundle("TAG", "add", "wish_list", shirt)).getInt("ID"));
        List<WishListItem> listed = ask(10, bundle("TAG", "list")).getParcelableArrayList("list");
        assertEquals("1001", listed.get(0).getProduct().getProduct_id());
        // The same product again is taken off the list: ID is where it stood.
        assertEquals(0, ask(10, bundle("TAG", "add", "wish_list", shirt, "send_remove_from_cart_analytics", false)).getInt("ID"));
        // The product is put back so that the clear below has an item to remove.
        ask(10, bundle("TAG", "add", "wish_list", shirt));
        new Replies().send(context, 10, bundle("TAG", "clear_list"));
        // The list is checked through CartManager because the clear above was sent without reading
        // its reply.
        assertTrue(CartManager.getInstance(context).getWishListItems().isEmpty());
    }

    @Test
    public void completeCheckoutAnswersOnTheCartCode() throws Exception {
        ask(9, bundle("TAG", "add", "cart_item", item("1001", "2001", 2)));
        // A cart checkout clears the bought lines, in memory and stored; a buy-now one clears the checkout only.
        Message reply = ask(1, 47, bundle("TAG", "clear_list", "tag_is_from_buy_now", false)).get(0);
        assertEquals(9, reply.what);
        assertTrue(reply.getData().getBoolean("REQUEST_STATUS"));
        assertFalse(ask(9, bundle("TAG", "list")).getBoolean("REQUEST_STATUS"));
        // A second completion with no buy-now flag still succeeds, even though the cart is already
        // empty.
        assertTrue(ask(1, 47, bundle("TAG", "clear_list")).get(0).getData().getBoolean("REQUEST_STATUS"));
    }
}
