/*
 * Sends each catalogue request code through one Replies instance and checks the reply Bundle
 * against a fixed set of products, titles and orderings. The codes are categories 4, category
 * products 5, one product 6, search 7, sort list 12, sorted list 13, featured 18, filters 33,
 * integrations 34, collections 39 and 40, layout 55 and barcode 57. The private ask sends a
 * request, takes the first reply and asserts that the reply carries the same what. Received
 * messages pile up in replies.received, so any test that asks twice clears it between the two
 * requests. The category and titles helpers build the inputs and flatten the results, so orderings
 * can be compared as lists.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import standin.Replies;

/** The catalogue requests against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRequestsTest {

    /**
     * App details string sent under "app_details" with the filter requests. It is written as
     * lenient JSON with single-quoted values.
     */
    static final String APP = "{api_key: 'k', app_id: 'a'}";
    private Context context;
    /**
     * One Replies instance per test; its received list keeps every message until it is cleared.
     */
    private final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Replies.behindTheGate(context);
    }

    /**
     * Builds a category with only an id, a handle and tags set, so a test can leave the id or the
     * handle empty to choose which one the lookup uses.
     */
    static CategoryModel category(String id, String handle) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(id);
        category.setHandle(handle);
        category.setTags("");
        return category;
    }

    /**
     * Sends one request, waits for the first reply Bundle and checks that the reply arrived under
     * the same what.
     */
    private Bundle ask(int what, Bundle data) throws InterruptedException {
        replies.send(context, what, data);
        Bundle reply = replies.first();
        // Index 0 is read, so a message left over from an earlier ask would fail this check; tests
        // that ask twice clear received first.
        assertEquals(what, replies.received.get(0).what);
        return reply;
    }

    /**
     * Products travel under "product_list", not under the "list" key used for categories.
     */
    private static ArrayList<ProductModel> products(Bundle reply) {
        return reply.getParcelableArrayList("product_list");
    }

    @Test
    public void allCategoriesComeAsCategoryModels() throws Exception {
        // What 4 takes no data Bundle at all and answers with the two categories.
        ArrayList<CategoryModel> categories = ask(4, null).getParcelableArrayList("list");
        assertEquals(2, categories.size());
    }

    @Test
    public void aCategorysProductsComeSortedWithTheirCursor() throws Exception {
        Bundle data = new Bundle();
        data.putString("ID", "3001");
        data.putString("SORT_ORDER", "PRICE-DESC");
        data.putParcelable("categorymodel", category("3001", null));
        Bundle reply = ask(5, data);
        // With the model given, the reply is a success, the three products come in descending
        // price order, and products_end is set.
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(Arrays.asList("Linen Shirt", "Wool Scarf", "Canvas Tote"), titles(products(reply)));
        assertTrue(reply.getBoolean("products_end"));
    }

    @Test
    public void aCategoryWithoutItsModelIsListedByItsId() throws Exception {
        Bundle data = new Bundle();
        data.putString("ID", "3001");
        data.putString("SORT_ORDER", "PRICE-DESC");
        // With no category model, what 5 lists the category by its ID alone. What 13 additionally
        // needs CATEGORY_ID in the same Bundle.
        assertEquals(3, products(ask(5, data)).size());
        replies.received.clear();
        data.putString("CATEGORY_ID", "3001");
        assertEquals(3, products(ask(13, data)).size());
    }

    @Test
    public void aCategoryWithOnlyAHandleIsSearchedByIt() throws Exception {
        Bundle data = new Bundle();
        // The id is empty, so only the handle is given; the reply carries the collection title
        // along with the three products.
        data.putParcelable("categorymodel", category("", "summer"));
        Bundle reply = ask(5, data);
        assertEquals("Summer", reply.getString("title"));
        assertEquals(3, products(reply).size());
    }

    @Test
    public void chosenFiltersNarrowTheCategory() throws Exception {
        FilterValueModel blue = new FilterValueModel();
        blue.setId("color");
        blue.setValue("Blue");
        FilterModel color = new FilterModel();
        color.setId("color");
        // The selected count of 1 matches the single selected value, Blue. Together with category
        // 42 and the app details, this leaves only the two blue products.
        color.setValues_selected_count(1);
        color.setSelectedValues(new ArrayList<>(Arrays.asList(blue)));
        Bundle data = new Bundle();
        data.putString("TAG", "1");
        data.putString("SORT_ORDER", "");
        data.putString("app_details", APP);
        data.putParcelable("categorymodel", category("42", null));
        data.putParcelableArrayList("filter", new ArrayList<>(Arrays.asList(color)));
        assertEquals(Arrays.asList("Linen Shirt Blue", "Cotton Tee Blue"), titles(products(ask(5, data))));
    }

    @Test
    public void oneProductByIdOrByHandle() throws Exception {
        ProductModel byId = new ProductModel();
        byId.setProduct_id("1002");
        Bundle data = new Bundle();
        // The same Bundle is reused, and the "list" key is overwritten below with a product that
        // has only a handle.
        data.putParcelable("list", byId);
        assertEquals("Canvas Tote", ((ProductModel) ask(6, data).getParcelable("list")).getTitle());

        replies.received.clear();
        ProductModel byHandle = new ProductModel();
        byHandle.setProductHandle("clay-mug");
        data.putParcelable("list", byHandle);
        assertEquals("Clay Mug", ((ProductModel) ask(6, data).getParcelable("list")).getTitle());
    }

    @Test
    public void searchGoesToTheStorefront() throws Exception {
        Bundle data = new Bundle();
        data.putString("keywords", "scarf");
        Bundle reply = ask(7, data);
        assertEquals(Arrays.asList("Wool Scarf"), titles(products(reply)));
        // The reply echoes the keywords next to the matching product.
        assertEquals("scarf", reply.getString("keywords"));
    }

    @Test
    public void searchGoesToTheSearchIntegrationWhenOneIsGiven() throws Exception {
        Bundle config = new Bundle();
        config.putString("TAG", "search");
        // What 34 with TAG "search" returns the integration configuration, which is passed
        // unchanged into the search under "integrations".
        IntegrationsModel search = (IntegrationsModel) ask(34, config).getSerializable("integrations");
        replies.received.clear();
        Bundle data = new Bundle();
        data.putString("keywords", "shirt");
        data.putSerializable("integrations", search);
        Bundle reply = ask(7, data);
        assertEquals(2, products(reply).size());
        // On the integration path the reply's TAG is "2", and two products match "shirt".
        assertEquals("2", reply.getString("TAG"));
    }

    @Test
    public void sortListComesFromThePlpSettings() throws Exception {
        ArrayList<SortItems> sorts = (ArrayList<SortItems>) ask(12, null).getSerializable("avail_soting_type_list");
        // Gson serialisation compares every field and the order of the two sort entries in one
        // assertion.
        assertEquals("[{\"id\":\"1\",\"name\":\"Price: low to high\",\"sort_by\":\"PRICE-ASC\"},"
                + "{\"id\":\"2\",\"name\":\"Newest\",\"sort_by\":\"CREATED-DESC\"}]", new com.google.gson.Gson().toJson(sorts));
    }

    @Test
    public void sortedListFollowsTheSortOrder() throws Exception {
        Bundle data = new Bundle();
        data.putString("CATEGORY_ID", "3001");
        data.putString("SORT_ORDER", "CREATED-DESC");
        data.putParcelable("categorymodel", category("3001", null));
        // CREATED-DESC puts the newest product first, which gives a different order than the
        // PRICE-DESC requests above.
        assertEquals(Arrays.asList("Wool Scarf", "Linen Shirt", "Canvas Tote"), titles(products(ask(13, data))));
    }

    @Test
    public void featuredProductsComeFromTheFeaturedCollection() throws Exception {
        Bundle data = new Bundle();
        data.putString("TAG", "1");
        Bundle reply = ask(18, data);
        assertEquals(Arrays.asList("Canvas Tote", "Wool Scarf", "Linen Shirt"), titles(products(reply)));
        // Featured products come back in the featured collection's own order, with
        // tag_featured_products set in the reply.
        assertTrue(reply.getBoolean("tag_featured_products"));
    }

    @Test
    public void filtersOfACategory() throws Exception {
        Bundle data = new Bundle();
        data.putString("app_details", APP);
        data.putParcelable("categorymodel", category("42", null));
        // Filters need the same app details and category model as the filtered listing above.
        ArrayList<FilterModel> filters = ask(33, data).getParcelableArrayList("list");
        assertEquals("color", filters.get(0).getId());
    }

    @Test
    public void customAndSmartCollectionsAnswerUnderTheirCodes() throws Exception {
        assertEquals("Shirts", ((CategoryModel) ask(39, null).getParcelableArrayList("list").get(0)).getCategory_name());
        replies.received.clear();
        // What 39 answers with custom collections and what 40 with smart ones; received is cleared
        // between the two requests.
        assertEquals("Summer Sale", ((CategoryModel) ask(40, null).getParcelableArrayList("list").get(0)).getCategory_name());
    }

    @Test
    public void categoryLayoutGetsItsFirstPageClampedToItsLimit() throws Exception {
        LayoutModel layout = new LayoutModel();
        layout.setId("L1");
        layout.setOriginalLimit(2);
        layout.setCategoryModel(category("3001", null));
        Bundle data = new Bundle();
        data.putParcelable("layout_model", layout);
        Bundle reply = ask(55, data);
        // All three products come back even though the original limit is 2. The layout in the
        // reply has its limit set to 2.
        assertEquals(3, products(reply).size());
        assertEquals(2, ((LayoutModel) reply.getParcelable("layout_model")).getLimit());
    }

    @Test
    public void barcodeIsSearchedAmongTheProductsUnderItsOwnCode() throws Exception {
        Bundle data = new Bundle();
        data.putString("keywords", "mug");
        Bundle reply = ask(57, data);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("mug", reply.getString("keywords"));
        assertEquals(Arrays.asList("Clay Mug"), titles(products(reply)));

        replies.received.clear();
        data = new Bundle();
        data.putString("keywords", "home");
        reply = ask(57, data);
        // "home" matches nothing, so the reply fails and carries the no-products message.
        assertFalse(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("There are no products in this category.", reply.getString("message"));
    }

    /**
     * Flattens products to their titles in order, so whole orderings can be compared with a single
     * assertEquals.
     */
    static ArrayList<String> titles(ArrayList<ProductModel> products) {
        ArrayList<String> titles = new ArrayList<>();
        for (ProductModel product : products) {
            titles.add(product.getTitle());
        }
        return titles;
    }
}
