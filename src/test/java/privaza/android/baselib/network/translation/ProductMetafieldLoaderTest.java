/*
 * Checks ProductMetafieldLoader, which reads metafields from the StandInServer for the product
 * under "ID", in the kind chosen by "TYPE". MEAT_TYPE_ALL puts the translated title and
 * description in the bundle and also writes translated names into the product's options and its
 * variants' options. MEAT_TYPE_TITLE_DESC with no language set gives "Linen shirt" and "A light
 * shirt.", while MEAT_TYPE_TITLE with language "fr" gives only the title. An id without metafields
 * ends in an error.
 */
package privaza.android.baselib.network.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductMetafieldLoaderTest {

    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.clientBasicInfo.setApp_key("demo-key");
        // Cleared before every test, because
        // readsTitleAndDescriptionEntriesAndTheTitleOfTheSelectedLanguage sets French and the
        // value is static.
        AppConfig.clientBasicInfo.setSelectedLanguage(null);
    }

    private static Bundle request(String id, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("ID", id);
        bundle.putString("TYPE", type);
        return bundle;
    }

    @Test
    public void translatesTheProductTitleDescriptionOptionsAndVariants() {
        ProductModel product = new ProductModel();
        ProductOptions size = new ProductOptions();
        size.setName("Size");
        // The product-level option is named "Size" and is expected to gain the translated name
        // "Taille".
        product.setOptionList(new ArrayList<>(java.util.List.of(size)));
        Variant variant = new Variant();
        variant.setVariants_Id("2001");
        ProductOptions variantSize = new ProductOptions();
        // The variant's option has no name set; for variant 2001 it is expected to gain "Petit".
        variant.setOptionList(new ArrayList<>(java.util.List.of(variantSize)));
        product.setVariantList(new ArrayList<>(java.util.List.of(variant)));
        Bundle bundle = request("1001", "MEAT_TYPE_ALL");
        bundle.putParcelable("OBJECT", product);

        // Even with no language selected, MEAT_TYPE_ALL is expected to give the French title and
        // description.
        Bundle result = new ProductMetafieldLoader(context, bundle).fetchProductMetafields().blockingFirst();

        assertEquals("Chemise en lin", result.getString("Title"));
        assertEquals("<p>Une chemise légère.</p>", result.getString("Description"));
        // Translations are checked through Gson's serialized fields, since the test reads them as
        // translated_name in the JSON rather than through a getter.
        String json = new Gson().toJson(product);
        assertEquals(true, json.contains("\"translated_name\":\"Taille\""));
        assertEquals(true, json.contains("\"translated_name\":\"Petit\""));
    }

    @Test
    public void readsTitleAndDescriptionEntriesAndTheTitleOfTheSelectedLanguage() {
        Bundle all = new ProductMetafieldLoader(context, request("1001", "MEAT_TYPE_TITLE_DESC")).fetchProductMetafields().blockingFirst();
        assertEquals("Linen shirt", all.getString("Title"));
        assertEquals("A light shirt.", all.getString("Description"));

        AppConfig.clientBasicInfo.setSelectedLanguage(new Gson().fromJson("{\"language_namespace\":\"fr\"}", LanguageModel.class));
        Bundle title = new ProductMetafieldLoader(context, request("1001", "MEAT_TYPE_TITLE")).fetchProductMetafields().blockingFirst();
        assertEquals("Chemise en lin", title.getString("Title"));
        // A title-only request must leave the Description key out entirely.
        assertFalse(title.containsKey("Description"));
    }

    @Test
    public void aProductWithoutMetafieldsEndsInAnError() {
        // Product 9999 has no metafields on the server, so the loader must emit nothing and end in
        // an error.
        new ProductMetafieldLoader(context, request("9999", "MEAT_TYPE_ALL")).fetchProductMetafields().test()
                .assertNoValues().assertError(Throwable.class);
    }
}
