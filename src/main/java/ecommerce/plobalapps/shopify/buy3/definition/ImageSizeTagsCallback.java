package ecommerce.plobalapps.shopify.buy3.definition;

import com.belnorex.client.s;

/**
 * The product-with-tags selection, as the list fetchers name it.
 */
public class ImageSizeTagsCallback extends ecommerce.plobalapps.shopify.buy3.fragment.ProductWithTagsFields {

    public ImageSizeTagsCallback(s.fd imageSize) {
        super(imageSize);
    }
}
