/*
 * Checks the catalogue screens end to end from a freshly started app. These are a category's
 * product grid, the categories feature inside MainMenuTypeSeven, the barcode search, and two list
 * adapters bound directly. The category tests first rewrite the categories feature inside the
 * client details kept in shared preferences, choosing its layout and arrangement. They then open
 * MainMenuTypeSeven with that same feature JSON in the intent, so the stored config and the intent
 * agree. Asynchronous results are awaited with Screens.until, and started activities are read from
 * the Robolectric shadow.
 */
package veldaza.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import veldaza.android.app.adapters.CategoryAdapter;
import veldaza.android.app.adapters.ProductGridAdapter;
import veldaza.android.app.view.camera.CameraSourcePreview;
import veldaza.android.app.vision.barcode.BarcodeCaptureActivity;
import veldaza.android.app.activities.ProductActivity;
import veldaza.android.app.activities.ProductDetailsActivity;

/**
 * The category tree, the category list, a category's products and the barcode search,
 * each from its start behind the gate through the bound ShopifyService and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueScreensTest {

    /**
     * Set anew before every test from Screens.start.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Screens.start();
    }

    @Test
    public void aCategorysProductsFillTheGridAndACardOpensTheProduct() throws Exception {
        // Opens collection 3001 with the title "Summer". The title extra is expected back among
        // the texts on the screen.
        Intent intent = new Intent(app, ProductActivity.class).putExtra("ID", "3001")
                .putExtra(app.getString(R.string.title), "Summer");
        ProductActivity screen = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // Assumes the grid is the first child of the frame container; any other first child makes
        // the cast fail.
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) screen.findViewById(R.id.screen_frame_container)).getChildAt(0);
        // The adapter is attached only once the products have loaded, so its presence marks the
        // grid as ready.
        Screens.until("products", () -> grid.getAdapter() != null);
        // The server answers collection 3001 with three products.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(Screens.look(screen, "products").contains("Summer"));
        // Clicks the first laid-out card; this needs the grid to have created at least one child
        // view.
        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The started product screen receives the tapped product under the TAG extra, with a
        // non-empty title.
        assertTrue(opened.<ProductModel>getParcelableExtra("TAG").getTitle().length() > 0);
    }

    /** The categories feature (102) as the stored client details hold it, with this layout and arrangement. */
    private JSONObject categoriesFeature(String layoutId, String arrangement) throws Exception {
        // Reads the stored client details. It relies on Screens.start having saved them, since
        // parsing fails when nothing is stored.
        String key = app.getString(R.string.review_client_details);
        android.content.SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        JSONObject details = new JSONObject(prefs.getString(key, ""));
        // The feature at index 1 of the stored features array is the one edited here.
        JSONObject feature = details.getJSONObject("app").getJSONArray("features").getJSONObject(1);
        feature.put("layout_id", layoutId);
        // With a null arrangement the stored elements_json is left as it is, so the stored
        // categories are used.
        if (arrangement != null)
            feature.put("elements_json", new JSONObject().put("configuration", new JSONObject().put("arrangement", new JSONArray(arrangement))));
        // commit() writes synchronously, so the screen built next already reads the edited
        // details.
        prefs.edit().putString(key, details.toString()).commit();
        return feature;
    }

    private MainMenuTypeSeven openFeature(JSONObject feature) {
        // The feature JSON goes in as a string extra, the same object that was stored.
        Intent intent = new Intent(app, MainMenuTypeSeven.class).putExtra("feature_json", feature.toString());
        return Robolectric.buildActivity(MainMenuTypeSeven.class, intent).setup().get();
    }

    /**
     * Depth-first search that checks the view itself before its children. It returns the first
     * view with a click listener, or null when none has one.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theCategoryTreeShowsItsRowsAndEachTapOpensWhatItOpens() throws Exception {
        // Five arrangement entries: a promo linking a collection, a group holding one category, a
        // plain category, a product and a URL. Each is expected to make one row.
        MainMenuTypeSeven screen = openFeature(categoriesFeature("layout_id_category_2", "["
                + "{type: 'promo', show: true, limit: 1, layout_id: '1', data: [{title: 'Sale', image_url: '/cdn/img/shirts.jpg', link_type: 'category', url: '/collections/summer', show: true}]},"
                + "{type: 'category', show: true, link_type: 'group', id: 'g1', title: 'Clothes', items: [{type: 'category', show: true, link_type: 'category', id: '3001', title: 'Summer'}]},"
                + "{type: 'category', show: true, link_type: 'category', id: '3002', title: 'Home'},"
                + "{type: 'category', show: true, link_type: 'product', id: '1001', title: 'Linen Shirt'},"
                + "{type: 'category', show: true, link_type: 'url', id: 'http://localhost:8089/pages/about', title: 'About us'}]"));
        // The list view exists only once the fragment is attached, and its adapter only once rows
        // are built, so both are checked.
        Screens.until("category rows", () -> screen.findViewById(R.id.recyclerview_itemCategories) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerview_itemCategories)).getAdapter() != null);
        RecyclerView tree = (RecyclerView) screen.findViewById(R.id.recyclerview_itemCategories);
        assertTrue(Screens.look(screen, "categories").containsAll(java.util.Arrays.asList("Clothes", "Home", "Linen Shirt", "About us")));
        List<String> opened = new ArrayList<>();
        // Walks the attached children in order, so every row must fit within the laid-out list.
        for (int i = 0; i < tree.getChildCount(); i++) {
            clickable(tree.getChildAt(i)).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent without a component is opening a URL, so its data string is recorded
            // instead of a class name.
            opened.add(next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString());
        }
        // Promo and category both open ProductActivity and the group opens MainActivityContainer.
        // The URL row opens its link with view=app added to the query.
        assertEquals(java.util.Arrays.asList(".activities.ProductActivity", ".activities.MainActivityContainer",
                ".activities.ProductActivity", ".activities.ProductDetailsActivity", "http://localhost:8089/pages/about?view=app"), opened);
    }

    @Test
    public void aCategoriesFeatureWithoutCategoriesSaysTheStoreHasNone() throws Exception {
        // An empty arrangement makes the screen show its error layout instead of a list.
        MainMenuTypeSeven screen = openFeature(categoriesFeature("layout_id_category_2", "[]"));
        Screens.until("empty category list", () -> screen.findViewById(R.id.error_CategoriesPage) != null
                && screen.findViewById(R.id.error_CategoriesPage).isShown());
        assertEquals(app.getString(R.string.no_category_store), ((TextView) screen.findViewById(R.id.error_screen_description)).getText().toString());
    }

    @Test
    public void theCategoryListShowsCategoriesWithTheirSubCategories() throws Exception {
        // Layout 1 with the stored arrangement shows an expandable list instead of a RecyclerView.
        MainMenuTypeSeven screen = openFeature(categoriesFeature("layout_id_category_1", null));
        // A one-element array lets the polling lambda keep the list it finds.
        ExpandableListView[] list = new ExpandableListView[1];
        Screens.until("category list", () -> (list[0] = find(screen.getWindow().getDecorView())) != null && list[0].getExpandableListAdapter() != null);
        // Expanding group 0 makes its children visible, so the texts read Shirts, then its child
        // Summer shirts, then the next group Bags.
        list[0].expandGroup(0);
        assertEquals(java.util.Arrays.asList("Shirts", "Summer shirts", "Bags"), Screens.look(screen, "category-list").subList(0, 3));
        // Flat position 1 is the first child of the expanded group 0. Clicking it opens that
        // sub-category with its own title.
        list[0].performItemClick(list[0].getChildAt(1), 1, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("Summer shirts", opened.getStringExtra(app.getString(R.string.title)));
    }

    @Test
    public void aScannedCodeIsSearchedAndTheProductsFoundOpenButAnEmptyCodeIsNot() throws Exception {
        BarcodeCaptureActivity screen = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
        CameraSourcePreview camera = (CameraSourcePreview) screen.findViewById(R.id.barcode_preview);
        Screens.look(screen, "barcode");
        // An empty code must start nothing. The test waits half a second and drains the main
        // looper before checking, to give a wrongly started search time to appear.
        camera.scan("");
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        camera.scan("clay");
        Intent[] found = new Intent[1];
        // peekNextStartedActivity leaves the intent in place. The search runs asynchronously, so
        // the test polls until the intent shows up.
        Screens.until("search results", () -> (found[0] = shadowOf(screen).peekNextStartedActivity()) != null);
        assertEquals(".activities.SearchProductActivity", found[0].getComponent().getShortClassName());
        ArrayList<ProductModel> products = found[0].getParcelableArrayListExtra(app.getString(R.string.product_list));
        // The server's search for "clay" returns Clay Mug first.
        assertEquals("Clay Mug", products.get(0).getTitle());
    }

    @Test
    public void aRecycledRowKeepsNothingOfTheItemItShowedBefore() throws Exception {
        ArrayList<LayoutModel> rows = new ArrayList<>();
        // The first row's image URL gets a nanoTime query, so it differs on every run; the second
        // row has no image at all.
        for (String src : new String[] {"http://localhost:8089/cdn/img/summer.jpg?" + System.nanoTime(), null}) {
            CategoryModel category = new CategoryModel();
            category.setCategory_name("Summer");
            category.setImageInfo(new ImageInfo());
            category.getImageInfo().setSrc(src);
            rows.add(new LayoutModel());
            rows.get(rows.size() - 1).setType("category");
            rows.get(rows.size() - 1).setCategoryModel(category);
        }
        CategoryConfigModel config = new CategoryConfigModel();
        config.setShow_thumbnail_on_root(true);
        CategoryAdapter categories = new CategoryAdapter(app, rows, true, config);
        // One holder is bound to row 0 and then row 1, the way a RecyclerView reuses a holder for
        // another position.
        RecyclerView.ViewHolder row = categories.createViewHolder(new FrameLayout(app), 0);
        categories.bindViewHolder(row, 0);
        categories.bindViewHolder(row, 1);
        ImageView thumbnail = (ImageView) row.itemView.findViewById(R.id.viewtype_category_imageView);
        // The drawable left after binding the imageless row serves as the reference the late image
        // must not replace.
        android.graphics.drawable.Drawable placeholder = thumbnail.getDrawable();

        Variant variant = new Variant();
        variant.setPrice(30);
        variant.setOriginal_price(40);
        // Price 30 against an original 40 is 10 off, which is 25 of every 100. The discount is set
        // to 25 here, not computed.
        variant.setTotal_discount(25);
        ProductModel discounted = new ProductModel();
        discounted.setVariantList(new ArrayList<>(Arrays.asList(variant)));
        // The second product has no variants, so binding it must clear every price view the first
        // product filled.
        ProductGridAdapter grid = new ProductGridAdapter(app, new ArrayList<>(Arrays.asList(discounted, new ProductModel())), null, "");
        // View type 1 gives a grid card.
        RecyclerView.ViewHolder card = grid.createViewHolder(new FrameLayout(app), 1);
        grid.bindViewHolder(card, 0);
        TextView price = (TextView) card.itemView.findViewById(R.id.txt_price_discounted);
        assertTrue(price.getText().length() > 0);
        grid.bindViewHolder(card, 1);
        // Rebinding clears the discounted price, hides the MRP and makes the percent invisible, so
        // no value from the first product stays.
        assertEquals("", price.getText().toString());
        assertEquals(View.GONE, card.itemView.findViewById(R.id.txt_price_mrp).getVisibility());
        assertEquals(View.INVISIBLE, card.itemView.findViewById(R.id.txt_discount_percent).getVisibility());

        // The first category's thumbnail, still loading when the row was bound again, never lands.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertSame(placeholder, thumbnail.getDrawable());
    }

    /**
     * Depth-first search for the first ExpandableListView under a view, including the view itself;
     * null when there is none.
     */
    private static ExpandableListView find(View view) {
        if (view instanceof ExpandableListView) return (ExpandableListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ExpandableListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
