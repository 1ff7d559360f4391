/*
 * Holds the shared string keys, integer request and response codes, and URL fragments used by the
 * library's networking and messaging code. RESPONSE_TYPE and REQUEST_TYPE codes with the same name
 * have the same value, which lets a response be matched to its request kind. URL entries are
 * either absolute-style paths or query strings, and several end in "=" or "/" so that the caller
 * appends an id or value.
 */
package ecommerce.plobalapps.shopify.common;

/**
 * Only static constants; nothing here holds state.
 */
public class LibConstants {
    public static final String RESPONSE = "RESPONSE";
    public static final String PAGE_RESPONSE = "PAGE_RESPONSE";
    public static final String POLICIES_RESPONSE = "POLICIES_RESPONSE";
    public static final String PRODUCT_POSITION = "product_position";
    public static final String ADAPTER_POSITIOM = "adapter_position";

    /**
     * Each code equals the REQUEST_TYPE code of the same kind, e.g. PRODUCT 3 and POLICIES 12.
     * TRANSACTION_RESPONSE 5 has no matching request code.
     */
    public static class RESPONSE_TYPE {
        public static final int SMART_COLLECTION_RESPONSE = 1;
        public static final int SMART_COLLECTION_IMAGE_DOWNLOAD_RESPONSE = 2;
        public static final int PRODUCT_RESPONSE = 3;
        public static final int ORDER_RESPONSE = 4;
        public static final int TRANSACTION_RESPONSE = 5;
        public static final int CUSTOM_COLLECTION_RESPONSE = 6;
        public static final int LOGIN_RESPONSE = 8;
        public static final int SHOP_JSON_RESPONSE = 9;
        public static final int PAGE_RESPONSE = 10;
        public static final int ALL_PRODUCT_RESPONSE = 11;
        public static final int POLICIES_RESPONSE = 12;
    }

    /**
     * Every code here is distinct, so any of them can identify a request on its own. The values
     * are not in ascending order: ALL_CATEGORY_REQUEST 15 is declared last.
     */
    public static class REQUEST_TYPE {
        public static final int SMART_COLLECTION_REQUEST = 1;
        public static final int SMART_COLLECTION_IMAGE_DOWNLOAD_REQUEST = 2;
        public static final int PRODUCT_REQUEST = 3;
        public static final int ORDER_REQUEST = 4;
        public static final int CUSTOM_COLLECTION_REQUEST = 6;
        public static final int LOGIN_REQUEST = 8;
        public static final int SHOP_JSON_REQUEST = 9;
        public static final int PAGE_REQUEST = 10;
        public static final int ALL_PRODUCT_REQUEST = 11;
        public static final int POLICIES_REQUEST = 12;
        public static final int CATEGORY_SUBCATEGORY_PRODUCTS_REQUEST = 16;
        public static final int SINGLE_PRODUCT_REQUEST = 17;
        public static final int CART_OUTOFSTOCK_REQUEST = 18;
        public static final int HOME_PAGE_BANNERS_REQUEST = 19;
        public static final int PAGES_REQUEST = 20;
        public static final int FEATURED_PRODUCTS = 21;
        public static final int CUSTOMER_ACCOUNT_SETTINGS = 22;
        public static final int ALL_CATEGORY_PREVIEW_REQUEST = 23;
        public static final int GET_COUNTRY_LIST_REQUEST = 24;
        public static final int CONTACT_US_REQUEST = 25;
        public static final int CHECKOUT_ADMIN_REQUEST = 26;
        public final static int ALL_CATEGORY_REQUEST = 15;

    }


    /**
     * Keys for passing values. The upper-case ones have values equal to their names, as do the
     * lower-case configuration keys below.
     */
    public static class MESSAGES {
        public static final String INDEX = "INDEX";
        public static final String VARIANT_INDEX = "VARIANT_INDEX";
        public static final String STATUS = "STATUS";
        public static final String IMG_URL = "IMG_URL";
        public static final String PRODUCT = "PRODUCT";


        public static final String app_token = "app_token";
        public static final String app_api_key = "app_api_key";
        public static final String sdk_api_key = "sdk_api_key";
        public static final String mobile_api_key = "mobile_api_key";
        public static final String sdk_app_id = "sdk_app_id";
        public static final String mobile_channel_id = "mobile_channel_id";
        public static final String shop_name = "shop_name";
        public static final String proxy_url = "proxy_url";
        public static final String shop_url = "shop_url";

    }


    public static class URL {
        public static final String SMART_COLLECTION_URL = "/admin/smart_collections.json";
        /**
         * Ends in "=", so a collection id must be appended; SINGLE_PRODUCT_URL likewise expects
         * product ids.
         */
        public static final String PRODUCT_URL = "/admin/products.json?collection_id=";
        public static final String PRODUCT_ALL_URL = "/admin/products.json";
        public static final String LOGIN_URL = "/account/";
        public static final String ORDER_URL = "/admin/orders.json";
        public static final String CUSTOM_COLLECTION_URL = "/admin/custom_collections.json";
        public static final String SHOP_JSON_URL = "/admin/shop.json";
        public static final String PAGE_URL = "/admin/pages.json";
        /**
         * Entries starting with "?func=" are query strings rather than paths, so they are appended
         * to a base URL that already carries the path. Those ending in "=" also need a value
         * appended.
         */
        public static final String CATEGORY_SUBCATEGORY_PRODUCTS_URL = "?func=getProductsListing&categories_url=";
        public static final String SINGLE_PRODUCT_URL = "/admin/products.json?ids=";
        public static final String HOME_PAGE_BANNERS_URL = "?func=getHomePageResources";
        public static final String PAGES_URL = "?func=getPages&auth=";
        public static final String FEATURED_PRODUCT_URL = "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
        public static final String SEARCH_CUSTOMER_DETAILS_URL = "/admin/api/2019-04/customers/search.json";
        public static final String CUSTOMER_ACCOUNT_SETTINGS_URL = "?func=getCustomerAccountSetting";
        public static final String COUNTRY_LIST_URL = "/admin/countries.json";
        /**
         * Ends in "/", so a checkout identifier is appended as the next path segment.
         */
        public static final String CHECKOUT_ADMIN_URL = "/admin/checkouts/";
        public static final String ALL_CATEGORY_URL = "?func=getNavigationLinks";
        public static final String ALL_CATEGORY_PREVIEW_URL = "?func=getNavigationLinks&app=preview";
        public static final String POLICIES_URL = "/admin/policies.json";

    }



}
