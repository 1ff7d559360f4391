/*
 * Converts client response objects of the s types into the app's models: products with variants,
 * options and images, customer tokens, customers with addresses and orders, checkouts with payment
 * settings, shipping rates and gift cards, and shop info. toProductModel reads per-screen
 * out-of-stock settings and tag filters, may return null, and hands variants, options and images
 * to toVariants, toProductOptions and toImageInfos. Encoded product, variant and customer ids are
 * Base64-decoded and have a marker string removed. toCustomer and toCustomerWithToken map
 * addresses the same way and build orders with the loop that toOrders also uses. toJson turns a
 * ProductModel back into a cart-style JSONObject.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.belnorex.client.s;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.common.Utility;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Has no fields, so each mapper depends only on its arguments and, where one is passed, on Context
 * string resources.
 */
public final class ResponseMapper {

    /**
     * Returns null when the product is dropped: either product.a() is false while the source
     * screen's setting hides out-of-stock products, or tag filters are given and not all of them
     * match. Otherwise returns a filled ProductModel that also carries its own Gson JSON.
     */
    public static ProductModel toProductModel(Context context, s.hm product, String source_screen, ArrayList<String> productTagFilters) {
        ProductModel productModel = null;
        // An empty key means no screen setting is looked up, leaving show_out_of_product at true,
        // so unknown or empty screens show every product.
        String key_show_out_of_products_screen = "";
        boolean show_out_of_product = true;

        // source_screen is matched case-insensitively against the home, search, PLP and account
        // screen strings, each choosing its own setting key.
        if (!TextUtils.isEmpty(source_screen)) {
            if (source_screen.equalsIgnoreCase((context.getString(AppResources.StringIds.source_screen_home)))) {
                key_show_out_of_products_screen = context.getString(AppResources.StringIds.show_out_of_stock_products_home);
            } else if (source_screen.equalsIgnoreCase((context.getString(AppResources.StringIds.source_screen_search)))) {
                key_show_out_of_products_screen = context.getString(AppResources.StringIds.show_out_of_stock_products_search);
            } else if (source_screen.equalsIgnoreCase((context.getString(AppResources.StringIds.source_screen_plp)))) {
                key_show_out_of_products_screen = context.getString(AppResources.StringIds.show_out_of_stock_products_plp);
            }else if (source_screen.equalsIgnoreCase((context.getString(AppResources.StringIds.source_screen_account)))) {
                key_show_out_of_products_screen = context.getString(AppResources.StringIds.show_out_of_stock_products_account);
            }
        }

        if (!TextUtils.isEmpty(key_show_out_of_products_screen)) {
            Utility utility = Utility.getInstance(context);
            show_out_of_product = utility.showOutOfStockProducts(key_show_out_of_products_screen);
        }
        boolean avoidProduct;

        // Out-of-stock products are skipped unless the screen is configured to show them
        avoidProduct = !(show_out_of_product || product.a());

        // Example: with show_out_of_product false and product.a() false, avoidProduct is true and
        // null is returned; if either one is true the model is built.
        if (!avoidProduct) {
            productModel = new ProductModel();
            Gson gson = new Gson();
            if (product.c() != null) {
                productModel.setDescription(product.c());
            }
            productModel.setTitle(product.k());
            productModel.setVendor(product.n());
            // The e() id is Base64-decoded as UTF-8 and the literal product gid marker is removed,
            // so a decoded id of the marker followed by 42 becomes 42; an id without the marker is
            // kept whole.
            String id = new String(Base64.decode(product.e().toString().getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
            productModel.setProduct_id(id.contains("gid://shopify/Product/") ? id.replace("gid://shopify/Product/", "") : id);
            productModel.setProductHandle(product.d());
            productModel.setProductURL(product.g());
            if (product.b() != null) {
                productModel.setCreated_at(product.b().toString());
            }
            if (product.l() != null) {
                productModel.setUpdated_at(product.l().toString());
            }
            if (product.i() != null) {
                productModel.setPublished_at(product.i().toString());
            }
            if (product.j() != null && product.j().size() > 0) {
                List<String> productTags = product.j();

                // Each tag is normalized by lowercasing and turning spaces into hyphens, then
                // compared ignoring case with each filter; every matching tag and filter pair adds
                // one to the count.
                if (productTagFilters != null && productTagFilters.size() > 0) {
                    int productTagFilterApplied = 0;
                    for (int i = 0; i < productTagFilters.size(); i++) {
                        for (int j = 0; j < productTags.size(); j++) {
                            if (productTags.get(j).toLowerCase().replace(" ", "-").equalsIgnoreCase(productTagFilters.get(i))) {
                                productTagFilterApplied++;
                            }
                        }
                    }
                    // The product is kept only when the count equals the number of filters.
                    // Example: tags "Summer Sale" and "New" with the single filter "summer-sale"
                    // give one match for one filter, so it is kept; a filter that matches two tags
                    // adds two.
                    if (productTagFilterApplied != productTagFilters.size()) {
                        return null;
                    }
                }
                productModel.setTags(TextUtils.join(",", product.j()));
            } else {
                // With filters present, a product that has no tags cannot match, so it is dropped.
                if (productTagFilters != null && productTagFilters.size() > 0) {
                    return null;
                }
            }

            // The screen's out-of-stock setting is passed on so variants are filtered by the same
            // rule; no image list is given and prices are not scaled. The result is null when the
            // product has no variants.
            ArrayList<Variant> variants = toVariants(context, product.m(), null, false, show_out_of_product);
            // Null when the product has no options.
            ArrayList<ProductOptions> productOptions = toProductOptions(product.h());
            ArrayList<ImageInfo> imageInfoList = toImageInfos(product.f());
            productModel.setImageInfoList(imageInfoList);
            // The first image, if any, becomes the main image; with no images the main image stays
            // unset.
            if (imageInfoList.size() > 0) {
                productModel.setImageInfo(imageInfoList.get(0));
            }
            productModel.setOptionList(productOptions);
            productModel.setIsOutOfStock(!product.a());
            productModel.setVariantList(variants);
            // Serialized last so the JSON snapshot includes every field set above.
            productModel.setJsonObject(gson.toJson(productModel));
        }
        return productModel;
    }

    /**
     * Builds a cart-style JSON object from the model. Any exception, such as one from a null
     * variant list, ends filling early and the keys put so far are returned.
     */
    public static JSONObject toJson(ProductModel productModel) {
        JSONObject cartObject = new JSONObject();
        try {
            /*Product Info*/
            cartObject.put("title", productModel.getTitle());
            cartObject.put("id", productModel.getProduct_id());
            cartObject.put("vendor", productModel.getVendor());
            cartObject.put("description", productModel.getDescription());
            cartObject.put("created_at", productModel.getCreated_at());
            cartObject.put("productHandle", productModel.getProductHandle());
            cartObject.put("updated_at", productModel.getUpdated_at());
            cartObject.put("published_at", productModel.getPublished_at());
            cartObject.put("tags", productModel.getTags());

            /*Build Variant List*/
            ArrayList<Variant> variantList = productModel.getVariantList();
            JSONArray variantListJson = new JSONArray();
            for (int i = 0; i < variantList.size(); i++) {
                Variant variant = variantList.get(i);
                JSONObject variantObject = new JSONObject();
                variantObject.put("title", variant.getTitle());
                variantObject.put("variants_Id", variant.getVariants_Id());
                variantObject.put("price", variant.getPrice());
                float original_price = variant.getOriginal_price();
                // A compare-at price below 1, including the 0 default, counts as absent and falls
                // back to the price; e.g. original 0 and price 19.5 give original_price 19.5.
                if (variant.getOriginal_price() < 1) {
                    original_price = variant.getPrice();
                }
                variantObject.put("original_price", original_price);
                variantObject.put("original_line_price", original_price);
                // line_price and discounted_price both take the plain price, and optionList is
                // always sent as an empty array.
                variantObject.put("line_price", variant.getPrice());
                variantObject.put("discounted_price", variant.getPrice());
                variantListJson.put(i, variantObject);
            }
            cartObject.put("variantList", variantListJson);
            cartObject.put("optionList", new JSONArray());


        } catch (Exception e) {


        }

        return cartObject;
    }


    /**
     * Returns null when the connection has no variants; otherwise one Variant for each entry that
     * passes the stock filter. When an exception escapes inside the loop, such as a price string
     * that Float.parseFloat rejects, conversion stops and the variants added so far are returned.
     * is_bigCommerce makes both prices be divided by 100.
     */
    public static ArrayList<Variant> toVariants(Context context, s.if_ variants, ArrayList<ImageInfo> productImagesList,
                                                boolean is_bigCommerce, boolean showOutOfProducts) {
        ArrayList<Variant> variantList = null;
        int totalVariants = variants.a().size();
        if (totalVariants != 0) {
            try {
                variantList = new ArrayList<>(totalVariants);
                for (int i = 0; i < totalVariants; i++) {
                    Variant variant = new Variant();
                    ArrayList<ProductOptions> optionsArrayList = new ArrayList<>();
                    s.ie sourceVariant = variants.a().get(i).a();
                    float compare_at_price = 0;
                    if (sourceVariant.b() != null)
                        compare_at_price = Float.parseFloat(sourceVariant.b().a());
                    // Example: a compare-at value of 2500 becomes 25.0 when is_bigCommerce is
                    // true.
                    if (is_bigCommerce)
                        compare_at_price = compare_at_price / 100;
                    String variant_id = "";
                    // Decoded the same way as product ids, but the removed marker comes from the
                    // encode_product_variant resource string.
                    String id = new String(Base64.decode(sourceVariant.c().toString().getBytes(), Base64.DEFAULT),
                            StandardCharsets.UTF_8);
                    variant_id = id.contains(context.getString(AppResources.StringIds.encode_product_variant))
                            ? id.replace(context.getString(AppResources.StringIds.encode_product_variant), "") : id;
                    float price = Float.parseFloat(sourceVariant.e().a());
                    float weight = 0;
                    String weight_unit = "";
                    // Failures while reading weight and weight unit or scaling the price are only
                    // logged, and the variant is still built with what was read.
                    try {
                        if (sourceVariant.i() != null)
                            weight = sourceVariant.i().floatValue();
                        if (sourceVariant.j() != null)
                            weight_unit = sourceVariant.j().toString();
                        if (is_bigCommerce)
                            price = price / 100;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String sku = "";
                    if (sourceVariant.g() != null)
                        sku = sourceVariant.g();
                    String title = "";
                    if (!TextUtils.isEmpty(sourceVariant.h())) {
                        title = sourceVariant.h();
                    }
                    // An image list is set only when d() is present, and it stays empty when the
                    // image id string is empty.
                    if (sourceVariant.d() != null) {
                        ArrayList<ImageInfo> variantImageInfoArrayList = new ArrayList<ImageInfo>();
                        if (!TextUtils.isEmpty(sourceVariant.d().a().toString())) {
                            s.eu image = sourceVariant.d();
                            ImageInfo variantImage = new ImageInfo();
                            variantImage.setSrc(image.c());
                            variantImage.setOriginalSrc(image.b());
                            variantImage.setImageId(image.a().toString());
                            variantImageInfoArrayList.add(variantImage);
                        }
                        variant.setImageInfoArrayList(variantImageInfoArrayList);
                    }

                    // Each selected option keeps only its a() value as the name, and every option
                    // gets position 0.
                    int totalOptions = sourceVariant.f().size();
                    for (int j = 0; j < totalOptions; j++) {
                        s.iw selectedOption = sourceVariant.f().get(j);
                        ProductOptions option = new ProductOptions();
                        option.setPosition(0);
                        option.setName(selectedOption.a());
                        optionsArrayList.add(option);
                    }

                    variant.setOptionList(optionsArrayList);
                    // Position is the source index, so variants skipped by the stock filter leave
                    // gaps, e.g. positions 0 and 2.
                    variant.setPosition(i);
                    variant.setSku(sku);
                    variant.setTitle(title);
                    variant.setWeight_unit(weight_unit);
                    variant.setWeight(weight);
                    variant.setVariants_Id(variant_id);
                    // The quantity check is the negation of a(), and quantity always starts at 0.
                    variant.setQuantityCheck(!sourceVariant.a());
                    variant.setQuantity(0);
                    variant.setOriginal_price(compare_at_price);
                    variant.setPrice(price);
                    // The discount is a percentage of the compare-at price, computed only when
                    // that price is nonzero so nothing is divided by zero. Example: compare-at 50
                    // and price 40 give (10 × 100) / 50 = 20; a price above compare-at gives a
                    // negative value.
                    if (compare_at_price != 0) {
                        float discount = ((compare_at_price - price) * 100) / compare_at_price;
                        variant.setTotal_discount(discount);
                    }
                    // Same rule as in toProductModel: a variant is kept when out-of-stock items
                    // are shown or its a() is true.
                    if (showOutOfProducts || sourceVariant.a())
                        variantList.add(variant);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return variantList;
    }


    /**
     * Returns null for an empty list, else one ProductOptions per source option whose position is
     * its index. An exception stops the loop and keeps the options added so far.
     */
    private static ArrayList<ProductOptions> toProductOptions(List<s.hv> options) {
        ArrayList<ProductOptions> optionsArrayList = null;
        int totalOptions = options.size();
        if (totalOptions != 0) {
            try {
                optionsArrayList = new ArrayList<>(totalOptions);
                for (int i = 0; i < totalOptions; i++) {
                    s.hv sourceOption = options.get(i);
                    ProductOptions productOption = new ProductOptions();
                    String id = sourceOption.a().toString();
                    String name = sourceOption.b();
                    // Values are copied into a new list so the model does not share the source
                    // list.
                    ArrayList<String> values = new ArrayList<>(sourceOption.c());
                    productOption.setOptions_id(id);
                    productOption.setName(name);
                    productOption.setPosition(i);
                    productOption.setValues(values);

                    optionsArrayList.add(productOption);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return optionsArrayList;
    }

    /**
     * Never returns null: a null a() list gives an empty list. The first image that throws while
     * being read is logged and ends the loop, keeping the earlier images.
     */
    private static ArrayList<ImageInfo> toImageInfos(s.ev images) {
        int productImagesTotal = images.a() != null ? images.a().size() : 0;
        ArrayList<ImageInfo> imageList = new ArrayList<>(productImagesTotal);
        if (productImagesTotal != 0) {
            for (int j = 0; j < productImagesTotal; j++) {
                try {
                    s.eu productImage = images.a().get(j).a();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setImageId(productImage.a().toString());
                    imageInfo.setSrc(productImage.c());
                    imageInfo.setOriginalSrc(productImage.b());
                    imageList.add(imageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        return imageList;
    }

    /**
     * Returns null for a null token; otherwise passes a() and b().e() to the
     * Customer.CustomerAccessToken constructor.
     */
    public static Customer.CustomerAccessToken toCustomerAccessToken(s.ct accessToken) {
        Customer.CustomerAccessToken customerAccessToken = null;
        if (accessToken != null) {
            customerAccessToken = new Customer.CustomerAccessToken(accessToken.a(), accessToken.b().e());
        }
        return customerAccessToken;
    }

    /**
     * Builds a Customer from a response token and customer: the default address from b(), every
     * non-null address node, and every non-null order with its line items. Orders use the same
     * loop as toOrders, written inline.
     */
    public static Customer toCustomer(Context context, s.ct accessToken, s.cs buy3Customer) {
        Customer.CustomerAccessToken customerAccessToken =
                ResponseMapper.toCustomerAccessToken(accessToken);

        AddressModel address = null;
        // A missing default address leaves address null rather than an empty model.
        s.fe buy3Address = buy3Customer.b();
        if (buy3Address != null) {
            address = new AddressModel(buy3Address.h().toString(), buy3Address.a(),
                    buy3Address.b(), buy3Address.j(), buy3Address.d(), buy3Address.g(),
                    buy3Address.i(), buy3Address.l(), buy3Address.e(), buy3Address.c(),
                    buy3Address.k(), buy3Address.f());
        }

        List<AddressModel> addressModels = new ArrayList<>();
        if(buy3Customer.a().a() != null && buy3Customer.a().a().size() > 0) {
            List<s.fi> addressEdgeList = buy3Customer.a().a();
            for (int i = 0; i < addressEdgeList.size(); i++) {
                s.fe addressNode = addressEdgeList.get(i).a();
                if (addressNode != null) {

                    AddressModel addressModel = new AddressModel(addressNode.h().toString(), addressNode.a(),
                            addressNode.b(), addressNode.j(), addressNode.d(), addressNode.g(),
                            addressNode.i(), addressNode.l(), addressNode.e(), addressNode.c(),
                            addressNode.k(), addressNode.f());

                    addressModels.add(addressModel);
                }
            }
        }

        // Line items are read inside a try, so a failure there keeps the items read so far and the
        // order is still added; a failure in the order's own fields is not caught and leaves this
        // method.
        List<Customer.CustomerOrder> customerOrders = new ArrayList<>();
        if(buy3Customer.g().a() != null && buy3Customer.g().a().size() > 0) {
            List<s.gi> orderEdgeList = buy3Customer.g().a();
            for (int i = 0; i < orderEdgeList.size(); i++) {
                s.ge orderNode = orderEdgeList.get(i).a();
                if (orderNode != null) {

                    List<Customer.CustomerOrder.OrderLineItem> orderLineItems = new ArrayList<>();
                    try {
                        if(orderNode.c().a() != null && orderNode.c().a().size() > 0) {
                            List<s.gp> lineItemEdgeList = orderNode.c().a();
                            for (int j = 0; j < lineItemEdgeList.size(); j++) {
                                s.gl orderLineItemNode = lineItemEdgeList.get(j).a();
                                if (orderLineItemNode != null) {


                                    String variantId = "";
                                    String variantTitle = "";
                                    // A line item without a variant gets an empty id and title and
                                    // a zero price.
                                    BigDecimal price = new BigDecimal(0);
                                    if (orderLineItemNode.c() != null) {
                                        variantId = orderLineItemNode.c().c().toString();
                                        variantTitle = orderLineItemNode.c().h();
                                        price = new BigDecimal(orderLineItemNode.c().e().a());
                                    }

                                    Customer.CustomerOrder.OrderLineItem orderLineItem =
                                            new Customer.CustomerOrder.OrderLineItem(variantId, orderLineItemNode.b(),
                                                    orderLineItemNode.a(), price,
                                                    variantTitle);
                                    orderLineItems.add(orderLineItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Customer.CustomerOrder customerOrder =
                            new Customer.CustomerOrder(orderNode.d(), orderNode.b(),
                                    orderNode.e().e(), orderNode.a(),
                                    new BigDecimal(orderNode.f().a()),
                                    orderLineItems);

                    customerOrders.add(customerOrder);
                }
            }
        }

        Customer.CustomerAddresses customerAddresses =
                new Customer.CustomerAddresses(addressModels);

        // The customer id is decoded like product ids, with the encode_customer_id resource string
        // removed.
        String id = new String(Base64.decode(buy3Customer.e().toString().getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
        id = id.contains(context.getString(AppResources.StringIds.encode_customer_id))
                ? id.replace(context.getString(AppResources.StringIds.encode_customer_id), "") : id;

        return new Customer(id,
                customerAccessToken,
                buy3Customer.d(),
                buy3Customer.f(),
                buy3Customer.c(),
                address,
                customerAddresses,
                customerOrders);
    }

    /**
     * Same mapping as toCustomer, but the caller supplies an already mapped token and orders go
     * through toOrders.
     */
    public static Customer toCustomerWithToken(Context context, Customer.CustomerAccessToken customerAccessToken,
                                               s.cs buy3Customer) {

        AddressModel address = null;
        s.fe buy3Address = buy3Customer.b();
        if (buy3Address != null) {
            address = new AddressModel(buy3Address.h().toString(), buy3Address.a(),
                    buy3Address.b(), buy3Address.j(), buy3Address.d(), buy3Address.g(),
                    buy3Address.i(), buy3Address.l(), buy3Address.e(), buy3Address.c(),
                    buy3Address.k(), buy3Address.f());
        }

        List<AddressModel> addressModels = new ArrayList<>();
        if(buy3Customer.a().a() != null && buy3Customer.a().a().size() > 0) {
            List<s.fi> addressEdgeList = buy3Customer.a().a();
            for (int i = 0; i < addressEdgeList.size(); i++) {
                s.fe addressNode = addressEdgeList.get(i).a();
                if (addressNode != null) {

                    AddressModel addressModel = new AddressModel(addressNode.h().toString(), addressNode.a(),
                            addressNode.b(), addressNode.j(), addressNode.d(), addressNode.g(),
                            addressNode.i(), addressNode.l(), addressNode.e(), addressNode.c(),
                            addressNode.k(), addressNode.f());

                    addressModels.add(addressModel);
                }
            }
        }

        String id = new String(Base64.decode(buy3Customer.e().toString().getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
        id = id.contains(context.getString(AppResources.StringIds.encode_customer_id))
                ? id.replace(context.getString(AppResources.StringIds.encode_customer_id), "") : id;

        Customer.CustomerAddresses customerAddresses =
                new Customer.CustomerAddresses(addressModels);

        return new Customer(id,
                customerAccessToken,
                buy3Customer.d(),
                buy3Customer.f(),
                buy3Customer.c(),
                address,
                customerAddresses,
                toOrders(buy3Customer.g()));
    }

    /**
     * Returns an empty list, never null, when the connection has no order edges; null order and
     * line-item nodes are skipped.
     */
    public static List<Customer.CustomerOrder> toOrders(s.gf buy3OrdersConnection) {
        List<Customer.CustomerOrder> customerOrders = new ArrayList<>();
        if(buy3OrdersConnection.a() != null && buy3OrdersConnection.a().size() > 0) {
            List<s.gi> orderEdgeList = buy3OrdersConnection.a();
            for (int i = 0; i < orderEdgeList.size(); i++) {
                s.ge orderNode = orderEdgeList.get(i).a();
                if (orderNode != null) {

                    List<Customer.CustomerOrder.OrderLineItem> orderLineItems = new ArrayList<>();
                    try {
                        if(orderNode.c().a() != null && orderNode.c().a().size() > 0) {
                            List<s.gp> lineItemEdgeList = orderNode.c().a();
                            for (int j = 0; j < lineItemEdgeList.size(); j++) {
                                s.gl orderLineItemNode = lineItemEdgeList.get(j).a();
                                if (orderLineItemNode != null) {


                                    String variantId = "";
                                    String variantTitle = "";
                                    BigDecimal price = new BigDecimal(0);
                                    if (orderLineItemNode.c() != null) {
                                        variantId = orderLineItemNode.c().c().toString();
                                        variantTitle = orderLineItemNode.c().h();
                                        price = new BigDecimal(orderLineItemNode.c().e().a());
                                    }

                                    Customer.CustomerOrder.OrderLineItem orderLineItem =
                                            new Customer.CustomerOrder.OrderLineItem(variantId, orderLineItemNode.b(),
                                                    orderLineItemNode.a(), price,
                                                    variantTitle);
                                    orderLineItems.add(orderLineItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Customer.CustomerOrder customerOrder =
                            new Customer.CustomerOrder(orderNode.d(), orderNode.b(),
                                    orderNode.e().e(), orderNode.a(),
                                    new BigDecimal(orderNode.f().a()),
                                    orderLineItems);

                    customerOrders.add(customerOrder);
                }
            }
        }

        return customerOrders;
    }

    /**
     * Guards the checkout with Util.checkNotNull before any field is read. Line items come from
     * Util.mapItems, each edge giving a CheckoutVariant from its node's c() id, b(), a() and the
     * c() price string parsed as BigDecimal. The optional parts j(), f(), i() and a() are
     * null-checked and end up null or empty.
     */
    public static Checkout toCheckout(s.v buy3Checkout) {
        Util.checkNotNull(buy3Checkout, "checkout == null");

        // Convert checkout line items
        List<Checkout.CheckoutVariant> lineItems = Util.mapItems(
                buy3Checkout.e().a(),
                edge -> new Checkout.CheckoutVariant(
                        edge.a().c().c().toString(),
                        edge.a().b(),
                        edge.a().a(),
                        new BigDecimal(edge.a().c().e().a())));

        // Convert shipping rates
        Checkout.CheckoutShippingRate shippingRate = null;
        if (buy3Checkout.j() != null) {
            shippingRate = toShippingRate(buy3Checkout.j());
        }

        Checkout.CheckoutDiscount discount = null;
        // The discount reuses the order type s.ge, taking its d() and e() values.
        if (buy3Checkout.f() != null) {
            s.ge buy3Order = buy3Checkout.f();
            discount = new Checkout.CheckoutDiscount(buy3Order.d(), buy3Order.e());
        }

        Checkout.CheckoutAddress address = null;
        s.fe buy3Address = buy3Checkout.i();
        if (buy3Address != null) {
            address = new Checkout.CheckoutAddress(buy3Address.h().toString(), buy3Address.a(),
                    buy3Address.b(), buy3Address.j(), buy3Address.d(), buy3Address.g(),
                    buy3Address.i(), buy3Address.l(), buy3Address.e(), buy3Address.c(),
                    buy3Address.k(), buy3Address.f());
        }

        List<Checkout.CheckoutLineItem> giftCards = new ArrayList<>();
        // Null gift-card entries are skipped, and both amounts of each card are parsed from their
        // strings into BigDecimal.
        if (buy3Checkout.a() != null && buy3Checkout.a().size() > 0) {
            for (int i = 0; i < buy3Checkout.a().size(); i++) {
                s.a_2 giftCardNode = buy3Checkout.a().get(i);

                if (giftCardNode != null) {
                    Checkout.CheckoutLineItem giftCard =
                            new Checkout.CheckoutLineItem(giftCardNode.c().toString(),
                                    giftCardNode.d(),
                                    new BigDecimal(giftCardNode.b().a()),
                                    new BigDecimal(giftCardNode.a().a()));

                    giftCards.add(giftCard);
                }
            }
        }


        // Argument order must match the Checkout constructor; three amounts are parsed from
        // strings into BigDecimal, and new BigDecimal throws NumberFormatException on a
        // non-numeric string.
        return new Checkout(
                buy3Checkout.d().toString(),
                buy3Checkout.o(),
                buy3Checkout.c().toString(),
                buy3Checkout.h(),
                lineItems,
                toPaymentSettings(buy3Checkout.b()),
                shippingRate,
                new BigDecimal(buy3Checkout.n().a()),
                new BigDecimal(buy3Checkout.k().a()),
                new BigDecimal(buy3Checkout.m().a()),
                buy3Checkout.l(),
                buy3Checkout.g().a(),
                discount,
                address,
                giftCards);
    }

    /**
     * A null settings object yields false with no shipping rates, and a null rate list is treated
     * as empty before mapping.
     */
    public static Checkout.CheckoutPaymentSettings toPaymentSettings(s.n buy3PaymentSettings) {
        if (buy3PaymentSettings == null) {
            return new Checkout.CheckoutPaymentSettings(false, Collections.emptyList());
        }
        List<s.iz> buy3AvailableShippingRates = buy3PaymentSettings.b() != null
                ? buy3PaymentSettings.b()
                : Collections.emptyList();
        List<Checkout.CheckoutShippingRate> availableShippingRates = Util.mapItems(
                buy3AvailableShippingRates, rate -> new Checkout.CheckoutShippingRate(rate.a(), new BigDecimal(rate.b().a()), rate.c()));
        return new Checkout.CheckoutPaymentSettings(buy3PaymentSettings.a(), availableShippingRates);
    }

    /**
     * Maps one rate: a() and c() pass through and the b() amount is parsed as BigDecimal, the same
     * per-rate mapping used in toPaymentSettings.
     */
    static Checkout.CheckoutShippingRate toShippingRate(s.iz buy3ShippingRate) {
        return new Checkout.CheckoutShippingRate(buy3ShippingRate.a(), new BigDecimal(buy3ShippingRate.b().a()), buy3ShippingRate.c());
    }

    public static Shop toShopInfo(s.jc buy3Shop) {
        // Each brand's name() is passed to com.e.a.b.a_2.a and the results are collected into a
        // HashSet, so equal results collapse into one entry.
        HashSet acceptedCardBrands = new HashSet<>(
                Util.mapItems(buy3Shop.b().a(), brand -> com.e.a.b.a_2.a(brand.name()))
        );
        return new Shop(buy3Shop.a(), acceptedCardBrands,
                buy3Shop.b().c().name(), buy3Shop.b().b());
    }

}
