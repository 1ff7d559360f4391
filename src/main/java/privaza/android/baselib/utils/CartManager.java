/*
 * Holds the shop state for the whole process in one instance built from the application context.
 * The banner, cart, wish-list and address lists are final and changed in place, so a caller that
 * keeps a returned list sees later changes. Cart entries are matched by product id plus variant
 * id, and wish-list entries by product id alone. The static flags and the refresh flags are plain
 * fields that screens set and poll. reload clears the error flag and broadcasts
 * "init_update_broadcast" so that listening screens fetch the data again.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;

/**
 * The app's in-memory shop state: the home and promotional banners, the cart and buy-now item,
 * the wish list, the customer's addresses, the customer id and shop domain, and the flags the
 * screens read to refresh themselves.
 */
public class CartManager {

    /** Set when loading the store's data failed; the screens then offer a reload. */
    public static boolean hasError;
    public static boolean isInitialized;
    public static boolean isConfigLoaded;
    public static boolean isStoreReady;

    private static CartManager instance;
    private static CleverTapAPI cleverTap;

    private final Context context;
    /**
     * These lists are never replaced, only cleared and refilled, so references handed out by the
     * getters stay current.
     */
    private final ArrayList<BannerModel> homeBanners = new ArrayList<>();
    private final ArrayList<BannerModel> promoBanners = new ArrayList<>();
    private final ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    private final ArrayList<WishListItem> wishListItems = new ArrayList<>();
    private final ArrayList<AddressModel> addresses = new ArrayList<>();
    private ShoppingCartItem buyNowItem;
    private ArrayList<OrderDetailsItemModel> orderDetails = new ArrayList<>();
    private long customerId;
    private String shopDomain = "";
    private boolean loggedIn;
    private boolean loading;
    private boolean menuRefreshNeeded;
    private boolean dataChanged;

    private CartManager(Context context) {
        // The application context lives as long as the process and is used for the broadcast sent
        // by reload.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so threads that call this first at the same moment still share one instance.
     */
    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager(context);
        }
        return instance;
    }

    /** The engagement SDK's client, one for the app. */
    public static synchronized CleverTapAPI getCleverTap(Context context) {
        // The first call makes the client and every later call returns that same one. The context
        // argument plays no part.
        if (cleverTap == null) {
            cleverTap = new CleverTapAPI();
        }
        return cleverTap;
    }

    public ArrayList<BannerModel> getHomeBanners() {
        return homeBanners;
    }

    public ArrayList<BannerModel> getPromoBanners() {
        return promoBanners;
    }

    /** Starts loading the store's data again: the screens listening for init updates request it anew. */
    public void reload() {
        hasError = false;
        loading = true;
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("init_update_broadcast"));
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // ---- cart ----

    public ArrayList<ShoppingCartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(ArrayList<ShoppingCartItem> items) {
        // The entries are copied into the existing list, so later additions or removals on the
        // caller's list do not reach the cart.
        cartItems.clear();
        cartItems.addAll(items);
    }

    /** Position of the item's product variant in the cart, -1 when it is not there. */
    public int getCartItemPosition(ShoppingCartItem item) {
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem cartItem = cartItems.get(i);
            // Precondition: every cart entry and the item need a product and non-null ids. Two
            // variants of one product are two separate entries.
            if (cartItem.getProduct().getProduct_id().equals(item.getProduct().getProduct_id())
                    && cartItem.getVariant_id().equals(item.getVariant_id())) {
                return i;
            }
        }
        return -1;
    }

    /** Replaces the cart's entry for the item's variant, or adds the item. */
    public void updateCartItem(ShoppingCartItem item) {
        // Example: adding variant 7 of a product whose variant 7 sits at index 2 replaces index 2
        // and keeps the cart's order. A variant not yet in the cart goes to the end.
        int position = getCartItemPosition(item);
        if (position == -1) {
            cartItems.add(item);
        } else {
            cartItems.set(position, item);
        }
    }

    public void removeCartItem(int position) {
        // remove(int) shifts the later entries down one, so positions found earlier are stale
        // afterwards. An out-of-range position throws IndexOutOfBoundsException.
        cartItems.remove(position);
    }

    public void clearCart() {
        cartItems.clear();
    }

    public ShoppingCartItem getBuyNowItem() {
        return buyNowItem;
    }

    public void setBuyNowItem(ShoppingCartItem item) {
        // The buy-now item is kept apart from cartItems, so clearCart leaves it as it is.
        buyNowItem = item;
    }

    /** The order summary rows last built for the checkout, as the summary screen shows them. */
    public void setOrderDetails(ArrayList<OrderDetailsItemModel> orderDetails) {
        // The caller's list is kept as it is and not copied, unlike setCartItems.
        this.orderDetails = orderDetails;
    }

    // ---- wish list ----

    public ArrayList<WishListItem> getWishListItems() {
        return wishListItems;
    }

    /** Position of the product in the wish list, -1 when it is not there. */
    public int indexOfWishListItem(ProductModel product) {
        for (int i = 0; i < wishListItems.size(); i++) {
            // Only product ids are compared, and the first match wins.
            if (wishListItems.get(i).getProduct().getProduct_id().equals(product.getProduct_id())) {
                return i;
            }
        }
        return -1;
    }

    public void addWishListItem(WishListItem item) {
        // No duplicate check is made here. A product added twice gives two entries, and
        // indexOfWishListItem finds the first.
        wishListItems.add(item);
    }

    public void removeWishListItem(int position) {
        wishListItems.remove(position);
    }

    public void clearWishList() {
        wishListItems.clear();
    }

    // ---- customer ----

    public void setAddresses(List<AddressModel> list) {
        addresses.clear();
        addresses.addAll(list);
    }

    /** The address an order goes to: the customer's default address, else the first; null when there is none. */
    public AddressModel getDefaultAddress() {
        for (AddressModel address : addresses) {
            if (address.isDefault()) {
                return address;
            }
        }
        // Example: with addresses A, B (default) and C this returns B. With A and C and no default
        // it returns A, and with no addresses it returns null.
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    public void clearAddresses() {
        addresses.clear();
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setShopDomain(String shopDomain) {
        this.shopDomain = shopDomain;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void clearCustomer() {
        // Only the id and the login flag are reset. The shop domain, cart and wish list stay, and
        // the addresses are cleared separately through clearAddresses.
        customerId = 0;
        loggedIn = false;
    }

    /** Orders are fetched for each request and not kept here; nothing else to clear. */
    public void clearOrders() {
    }

    // ---- screen refresh flags ----

    public boolean isMenuRefreshNeeded() {
        return menuRefreshNeeded;
    }

    public void setMenuRefreshNeeded(boolean menuRefreshNeeded) {
        this.menuRefreshNeeded = menuRefreshNeeded;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
