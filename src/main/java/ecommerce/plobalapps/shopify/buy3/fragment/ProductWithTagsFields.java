/*
 * Runs the full parent selection and then adds one more field call. It changes only what is
 * selected, not how the parent builds it.
 */
package ecommerce.plobalapps.shopify.buy3.fragment;

import com.belnorex.client.s;

/**
 * The ProductFields selection plus the product's tags, for lists filtered by tag.
 */
public class ProductWithTagsFields extends ProductFields {

    public ProductWithTagsFields(s.fd imageSize) {
        super(imageSize);
    }

    @Override
    public void a(s.ProductQuery product) {
        super.a(product);
        product.j();
    }
}
