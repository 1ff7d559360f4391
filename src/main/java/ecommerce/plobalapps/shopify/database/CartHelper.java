/*
 * Wraps one SQLite database of four tables. Cart rows are keyed by product id and variant id,
 * wish-list and recent rows by product id, and the fourth table holds free key/value pairs.
 * SQLiteOpenHelper creates the tables on first open and, through onUpgrade, drops and recreates
 * all of them when the version rises. Cart writes go through saveCartItem, which updates an
 * existing row or inserts a new one, and only after an availability check against the product's
 * variant list. getData returns "" for a missing key, and the layout, customer id and shop domain
 * getters all build on it.
 */
package ecommerce.plobalapps.shopify.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources.StringIds;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * The app's local store: the cart, the wish list, the recently viewed items, the cached layout
 * products and other key/value data (customer id and shop domain among them), in one SQLite
 * database. Products are kept as their Gson JSON.
 */
public class CartHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cart.db";
    /**
     * Raising this makes onUpgrade run, and that discards every stored cart, wish-list, recent and
     * key/value row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CART = "cart";
    private static final String TABLE_WISH_LIST = "wish_list";
    private static final String TABLE_RECENT = "recent_items";
    private static final String TABLE_DATA = "key_values";

    /** Keys of the key/value table that hold the signed-in customer and the shop. */
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_SHOP_DOMAIN = "shop_domain";

    private final Context context;
    private final Gson gson = new Gson();

    public CartHelper(Context context) {
        // Only the application context is kept, so the helper does not hold on to an Activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one row per product and variant pair. A second plain
        // insert of the same pair would fail, which is why saveCartItem tries an update first.
        db.execSQL("CREATE TABLE " + TABLE_CART + " (product_id TEXT NOT NULL, variant_id TEXT NOT NULL, variant_index INTEGER,"
                + " quantity INTEGER NOT NULL, product TEXT, PRIMARY KEY (product_id, variant_id))");
        db.execSQL("CREATE TABLE " + TABLE_WISH_LIST + " (product_id TEXT PRIMARY KEY, product TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (product_id TEXT PRIMARY KEY, product TEXT, viewed_at INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_DATA + " (data_key TEXT PRIMARY KEY, data_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is carried over: all four tables are dropped whatever the old version was.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WISH_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
        onCreate(db);
    }

    // ---- key/value data and cached layout products ----

    public void saveData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("data_key", key);
        values.put("data_value", value);
        // CONFLICT_REPLACE makes a save of an existing key replace its row, so the last value
        // wins. A null value is stored as NULL, which getData reads back as "".
        getWritableDatabase().insertWithOnConflict(TABLE_DATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The value saved under key, or "" when there is none. */
    public String getData(String key) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_DATA, new String[]{"data_value"}, "data_key = ?",
                new String[]{key}, null, null, null)) {
            // A row whose value is NULL is treated the same as a missing key.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return "";
    }

    /** The products of a layout (JSON list) under the layout's key; "" clears them. */
    public void saveLayoutProducts(String layoutKey, String productsJson) {
        // Layout keys share the key/value table with everything else, so a layout key equal to
        // KEY_CUSTOMER_ID or KEY_SHOP_DOMAIN would overwrite that entry.
        saveData(layoutKey, productsJson);
    }

    public String getLayoutProducts(String layoutKey) {
        return getData(layoutKey);
    }

    /** The cached product list of a layout key, as CategoryLinker.getProducts reads it. */
    public String getCachedProducts(String layoutKey) {
        // Returns "" when nothing is cached, and CategoryLinker.getProducts turns that into null.
        return getData(layoutKey);
    }

    /** The customer id stored for the signed-in customer, 0 when none. */
    public long getCustomerId() {
        try {
            String id = getData(KEY_CUSTOMER_ID);
            // For example, "1234" gives 1234, "" gives 0, and "abc" lands in the catch and also
            // gives 0.
            return TextUtils.isEmpty(id) ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getShopDomain() {
        return getData(KEY_SHOP_DOMAIN);
    }

    // ---- cart ----

    /**
     * Adds qty of the item's variant to the cart, on top of what the cart already holds of it.
     * A variant the store marks unavailable is not added: the answer is then no_quantity.
     */
    public String addToCart(ShoppingCartItem item, int qty) {
        if (!isVariantAvailable(item)) {
            return context.getString(StringIds.no_quantity);
        }
        // The stored amount is added to qty. For example, 2 already in the cart plus qty 3 stores
        // 5, and a pair with no row starts from 0.
        int quantity = qty + cartQuantity(item.getProduct().getProduct_id(), item.getVariant_id());
        saveCartItem(item, quantity);
        // The caller's item object is updated too, so it shows the stored total and not the qty
        // that was passed in.
        item.setQuantity(quantity);
        return context.getString(StringIds.action_add_to_cart);
    }

    /** Sets the item's quantity to qty; a variant the store marks unavailable answers no_quantity. */
    public String updateQuantity(ShoppingCartItem item, int qty) {
        // A qty below 1 is refused with the same message as an unavailable variant, and nothing is
        // written.
        if (qty < 1 || !isVariantAvailable(item)) {
            return context.getString(StringIds.no_quantity);
        }
        saveCartItem(item, qty);
        item.setQuantity(qty);
        return context.getString(StringIds.action_edit_from_cart);
    }

    /** The cart in the order the items were first added. */
    public ArrayList<ShoppingCartItem> loadCartItems() {
        ArrayList<ShoppingCartItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_CART,
                new String[]{"variant_id", "variant_index", "quantity", "product"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                ShoppingCartItem item = new ShoppingCartItem();
                item.setVariant_id(cursor.getString(0));
                item.setVariantIndex(cursor.getInt(1));
                item.setQuantity(cursor.getInt(2));
                item.setProduct(gson.fromJson(cursor.getString(3), ProductModel.class));
                // The position is the index in this returned list, counted from 0 and recomputed
                // on each load. It is not stored in the table.
                item.setPosition(items.size());
                items.add(item);
            }
        }
        return items;
    }

    public void removeFromCart(String productId, String variantId) {
        // Deleting a pair that is not in the cart changes nothing.
        getWritableDatabase().delete(TABLE_CART, "product_id = ? AND variant_id = ?", new String[]{productId, variantId});
    }

    /** Empties the cart; true when it held anything. */
    public boolean clearCart() {
        // delete with no where clause removes every row and returns how many there were, so an
        // empty cart gives false.
        return getWritableDatabase().delete(TABLE_CART, null, null) > 0;
    }

    /** Whether there is a cart that a checkout was made from. */
    public boolean hasCheckoutData() {
        // Any cart row at all gives true.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_CART, null)) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    private int cartQuantity(String productId, String variantId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_CART, new String[]{"quantity"},
                "product_id = ? AND variant_id = ?", new String[]{productId, variantId}, null, null, null)) {
            // A pair with no row gives 0, so addToCart then stores exactly qty.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private void saveCartItem(ShoppingCartItem item, int quantity) {
        ContentValues values = new ContentValues();
        values.put("quantity", quantity);
        values.put("variant_index", item.getVariantIndex());
        // The variant index and product JSON are rewritten on every save, so the newest copy of
        // the product replaces the stored one.
        values.put("product", gson.toJson(item.getProduct()));
        SQLiteDatabase db = getWritableDatabase();
        String[] key = {item.getProduct().getProduct_id(), item.getVariant_id()};
        // update returns the number of rows it changed. Only 0, meaning the pair is new, adds the
        // key columns and inserts a row.
        if (db.update(TABLE_CART, values, "product_id = ? AND variant_id = ?", key) == 0) {
            values.put("product_id", key[0]);
            values.put("variant_id", key[1]);
            db.insert(TABLE_CART, null, values);
        }
    }

    /** A variant is unavailable when the store marks it for a quantity check (not for sale). */
    private boolean isVariantAvailable(ShoppingCartItem item) {
        // A null variant list, or a variant id that is not in the list, counts as available. The
        // first variant with a matching id decides.
        ArrayList<Variant> variants = item.getProduct().getVariantList();
        if (variants != null) {
            for (Variant variant : variants) {
                if (TextUtils.equals(variant.getVariants_Id(), item.getVariant_id())) {
                    return !variant.isQuantityCheck();
                }
            }
        }
        return true;
    }

    // ---- wish list and recent items ----

    public void addToWishList(String productId, String productJson) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("product", productJson);
        // Adding a product that is already on the list replaces its stored JSON instead of adding
        // a second row.
        getWritableDatabase().insertWithOnConflict(TABLE_WISH_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFromWishList(String productId) {
        getWritableDatabase().delete(TABLE_WISH_LIST, "product_id = ?", new String[]{productId});
    }

    public void clearWishList() {
        // Removes every wish-list row, whatever the product.
        getWritableDatabase().delete(TABLE_WISH_LIST, null, null);
    }

    public void clearRecentItems() {
        // Removes every recent-items row.
        getWritableDatabase().delete(TABLE_RECENT, null, null);
    }
}
