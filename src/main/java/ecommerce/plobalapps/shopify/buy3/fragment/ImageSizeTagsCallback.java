package ecommerce.plobalapps.shopify.buy3.fragment;

import com.belnorex.client.s;

/**
 * The ImageSizeCallback selection plus the product's tags, for lists filtered by tag.
 */
public class ImageSizeTagsCallback extends ImageSizeCallback {

    public ImageSizeTagsCallback(s.fd imageSize) {
        super(imageSize);
    }

    @Override
    public void a(s.ProductQuery product) {
        super.a(product);
        product.j();
    }
}
