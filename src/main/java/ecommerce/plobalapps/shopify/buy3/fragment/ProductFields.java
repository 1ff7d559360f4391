/*
 * The same imageSize selection is applied to product images and to variant images, so both come
 * back at one size. 250 is passed for the image and variant calls. Subclasses call super first and
 * then add their own fields.
 */
package ecommerce.plobalapps.shopify.buy3.fragment;

import com.belnorex.client.s;

/**
 * Selects a product with everything ResponseMapper.toProductModel reads except its tags; product
 * and variant images are sized by the given image selection.
 */
public class ProductFields implements s.ProductDef {

    private final s.fd imageSize;

    public ProductFields(s.fd imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    public void a(s.ProductQuery product) {
        product.a().b().c().d().e().f(250, imageSize).g().h().i().k().l()
                .m(250, variant -> variant.a().b().c().d(imageSize).e().f().g().h().i().j()).n();
    }
}
