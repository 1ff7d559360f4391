// Stand-in for the storefront SDK's schema: query builders that write a GraphQL document from the
// app's lambdas, inputs, and response types that read the JSON answer. Only the members the app
// calls, under the names it calls them.
package com.belnorex.client;

import com.e.b.a.d;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public class s {

    // ---- document writing ----

    static String lit(Object v) {
        if (v instanceof String || v instanceof d) return JSONObject.quote(v.toString());
        if (v instanceof Input) return ((Input) v).literal();
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : (List<?>) v) b.append(b.length() > 1 ? ", " : "").append(lit(o));
            return b.append(']').toString();
        }
        return String.valueOf(v);
    }

    /** Arguments of one field, written as "name: value" pairs; null values are left out. */
    public static class Args {
        final StringBuilder s = new StringBuilder();

        final void put(String key, Object value) {
            if (value != null) s.append(s.length() > 0 ? ", " : "").append(key).append(": ").append(lit(value));
        }
    }

    /** Input objects, written as GraphQL object literals. */
    public abstract static class Input {
        final Map<String, Object> m = new LinkedHashMap<>();

        String literal() {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<String, Object> e : m.entrySet()) {
                if (e.getValue() != null) b.append(b.length() > 1 ? ", " : "").append(e.getKey()).append(": ").append(lit(e.getValue()));
            }
            return b.append('}').toString();
        }
    }

    /** A selection set being written into the shared document. */
    public abstract static class Sel {
        final StringBuilder q;

        Sel(StringBuilder q) {
            this.q = q;
        }

        final void f(String name) {
            q.append(name).append(' ');
        }

        final <T extends Sel> void f(String name, Args args, T sub, Consumer<T> body) {
            q.append(name);
            if (args != null && args.s.length() > 0) q.append('(').append(args.s).append(')');
            q.append(" { ");
            body.accept(sub);
            q.append("} ");
        }

        final <T extends Sel> void edges(String name, Args args, T node, Consumer<T> body) {
            f(name, args, this, c -> c.f("edges", null, c, e -> e.f("node", null, node, body)));
        }

        @Override
        public String toString() {
            return q.toString();
        }
    }

    static Args first(int n) {
        Args a = new Args();
        a.put("first", n);
        return a;
    }

    // ---- roots ----

    public interface it {
        void a(is query);
    }

    public interface ga {
        void a(MutationQuery mutation);
    }

    public static is a(it def) {
        is root = new is(new StringBuilder("query { "));
        def.a(root);
        root.q.append('}');
        return root;
    }

    public static MutationQuery a(ga def) {
        MutationQuery root = new MutationQuery(new StringBuilder("mutation { "));
        def.a(root);
        root.q.append('}');
        return root;
    }

    /** QueryRoot selection. */
    public static final class is extends Sel {
        is(StringBuilder q) {
            super(q);
        }

        public is a(String customerAccessToken, dv def) {
            Args a = new Args();
            a.put("customerAccessToken", customerAccessToken);
            f("customer", a, new CustomerQuery(q), def::a);
            return this;
        }

        public is a(String handle, ProductDef def) {
            Args a = new Args();
            a.put("handle", handle);
            f("productByHandle", a, new ProductQuery(q), def::a);
            return this;
        }

        public is a(String handle, ch def) {
            Args a = new Args();
            a.put("handle", handle);
            f("collectionByHandle", a, new CollectionQuery(q), def::a);
            return this;
        }

        public is a(d id, NodeDef def) {
            Args a = new Args();
            a.put("id", id);
            f("node", a, new NodeQuery(q), n -> def.a(n.typename()));
            return this;
        }

        public is a(List<d> ids, NodeDef def) {
            Args a = new Args();
            a.put("ids", ids);
            f("nodes", a, new NodeQuery(q), n -> def.a(n.typename()));
            return this;
        }

        public is a(QueryProductsArgsDef args, hq def) {
            QueryProductsArgs a = new QueryProductsArgs();
            args.a(a);
            f("products", a, new ProductConnectionQuery(q), def::a);
            return this;
        }

        public is a(jf def) {
            f("shop", null, new ShopQuery(q), def::a);
            return this;
        }
    }

    public interface QueryProductsArgsDef {
        void a(QueryProductsArgs args);
    }

    public static final class QueryProductsArgs extends Args {
        public QueryProductsArgs a(int first) {
            put("first", first);
            return this;
        }

        public QueryProductsArgs b(String query) {
            put("query", query);
            return this;
        }

        public QueryProductsArgs a(String after) {
            put("after", after);
            return this;
        }
    }

    public interface NodeDef {
        void a(NodeQuery node);
    }

    public static final class NodeQuery extends Sel {
        NodeQuery(StringBuilder q) {
            super(q);
        }

        NodeQuery typename() {
            f("__typename");
            return this;
        }

        public NodeQuery a(ch def) {
            f("... on Collection", null, new CollectionQuery(q), def::a);
            return this;
        }

        public NodeQuery a(ProductDef def) {
            f("... on Product", null, new ProductQuery(q), def::a);
            return this;
        }

        public NodeQuery a(bu selection) {
            f("... on Checkout", null, new CheckoutQuery(q), selection::a);
            return this;
        }
    }

    // ---- collections and product connections ----

    public interface ch {
        void a(CollectionQuery collection);
    }

    public static final class CollectionQuery extends Sel {
        CollectionQuery(StringBuilder q) {
            super(q);
        }

        public CollectionQuery a(CollectionProductsArgsDef args, hq def) {
            CollectionProductsArgs a = new CollectionProductsArgs();
            args.a(a);
            f("products", a, new ProductConnectionQuery(q), def::a);
            return this;
        }

        public CollectionQuery a() {
            f("handle");
            return this;
        }

        public CollectionQuery b() {
            f("title");
            return this;
        }

        public CollectionQuery c() {
            f("description");
            return this;
        }
    }

    public interface CollectionProductsArgsDef {
        void a(CollectionProductsArgs args);
    }

    public static final class CollectionProductsArgs extends Args {
        public CollectionProductsArgs a(int first) {
            put("first", first);
            return this;
        }

        public CollectionProductsArgs a(String after) {
            put("after", after);
            return this;
        }

        public CollectionProductsArgs a(hn sortKey) {
            put("sortKey", sortKey);
            return this;
        }

        public CollectionProductsArgs a(Boolean reverse) {
            put("reverse", reverse);
            return this;
        }
    }

    public enum hn {
        /**
         * Only five sort keys are listed here, while the storefront schema's collection sort-key
         * enum has more, such as ID and RELEVANCE.
         */
        TITLE, PRICE, CREATED, BEST_SELLING, MANUAL
    }

    public interface hq {
        void a(ProductConnectionQuery connection);
    }

    public static final class ProductConnectionQuery extends Sel {
        ProductConnectionQuery(StringBuilder q) {
            super(q);
        }

        public ProductConnectionQuery a(hc def) {
            f("pageInfo", null, new PageInfoQuery(q), def::a);
            return this;
        }

        public ProductConnectionQuery a(ht def) {
            f("edges", null, new ProductEdgeQuery(q), def::a);
            return this;
        }
    }

    public interface hc {
        void a(PageInfoQuery pageInfo);
    }

    public static final class PageInfoQuery extends Sel {
        PageInfoQuery(StringBuilder q) {
            super(q);
        }

        public PageInfoQuery a() {
            f("hasNextPage");
            return this;
        }
    }

    public interface ht {
        void a(ProductEdgeQuery edge);
    }

    public static final class ProductEdgeQuery extends Sel {
        ProductEdgeQuery(StringBuilder q) {
            super(q);
        }

        public ProductEdgeQuery a() {
            f("cursor");
            return this;
        }

        public ProductEdgeQuery a(ProductDef def) {
            f("node", null, new ProductQuery(q), def::a);
            return this;
        }
    }

    // ---- products ----

    public interface ProductDef {
        void a(ProductQuery product);
    }

    public static final class ProductQuery extends Sel {
        ProductQuery(StringBuilder q) {
            super(q);
        }

        public ProductQuery a() { f("availableForSale"); return this; }

        public ProductQuery b() { f("createdAt"); return this; }

        public ProductQuery c() { f("description"); return this; }

        public ProductQuery d() { f("handle"); return this; }

        public ProductQuery e() { f("id"); return this; }

        public ProductQuery f(int first, fd def) {
            edges("images", first(first), new fc(q), def::a);
            return this;
        }

        public ProductQuery g() { f("onlineStoreUrl"); return this; }

        public ProductQuery h() { f("options { id name values }"); return this; }

        public ProductQuery i() { f("publishedAt"); return this; }

        public ProductQuery j() { f("tags"); return this; }

        public ProductQuery k() { f("title"); return this; }

        public ProductQuery l() { f("updatedAt"); return this; }

        public ProductQuery m(int first, VariantDef def) {
            edges("variants", first(first), new ProductVariantQuery(q), def::a);
            return this;
        }

        public ProductQuery n() { f("vendor"); return this; }
    }

    public interface VariantDef {
        void a(ProductVariantQuery variant);
    }

    public static final class ProductVariantQuery extends Sel {
        ProductVariantQuery(StringBuilder q) {
            super(q);
        }

        public ProductVariantQuery a() { f("availableForSale"); return this; }

        public ProductVariantQuery b() { f("compareAtPrice { amount }"); return this; }

        public ProductVariantQuery c() { f("id"); return this; }

        public ProductVariantQuery d(fd def) {
            f("image", null, new fc(q), def::a);
            return this;
        }

        public ProductVariantQuery e() { f("price { amount }"); return this; }

        public ProductVariantQuery f() { f("selectedOptions { name value }"); return this; }

        public ProductVariantQuery g() { f("sku"); return this; }

        public ProductVariantQuery h() { f("title"); return this; }

        public ProductVariantQuery i() { f("weight"); return this; }

        public ProductVariantQuery j() { f("weightUnit"); return this; }
    }

    /** Image selection, written by the app. */
    public interface fd {
        void a(fc image);
    }

    public static final class fc extends Sel {
        fc(StringBuilder q) {
            super(q);
        }

        public fc a(TransformArgsDef args) {
            TransformArgs a = new TransformArgs();
            args.a(a);
            q.append("transformedSrc");
            if (a.s.length() > 0) q.append('(').append(a.s).append(')');
            q.append(' ');
            return this;
        }

        public fc a() { f("id"); return this; }

        public fc b() { f("altText"); return this; }

        public fc c() { f("originalSrc"); return this; }
    }

    public interface TransformArgsDef {
        void a(TransformArgs args);
    }

    public static final class TransformArgs extends Args {
        public TransformArgs a(int maxWidth) { put("maxWidth", maxWidth); return this; }

        public TransformArgs b(int maxHeight) { put("maxHeight", maxHeight); return this; }

        public TransformArgs a(cq crop) { put("crop", crop); return this; }

        public TransformArgs c(int scale) { put("scale", scale); return this; }
    }

    public enum cq {
        /**
         * Only TOP is listed here, while the storefront schema's crop region also has CENTER,
         * BOTTOM, LEFT and RIGHT.
         */
        TOP
    }

    // ---- customers ----

    public interface dv {
        void a(CustomerQuery customer);
    }

    public static final class CustomerQuery extends Sel {
        CustomerQuery(StringBuilder q) {
            super(q);
        }

        public CustomerQuery a(OrdersArgsDef args, OrderConnectionDef def) {
            OrdersArgs a = new OrdersArgs();
            args.a(a);
            f("orders", a, new OrderConnectionQuery(q), def::a);
            return this;
        }

        public CustomerQuery a(int first, MailingAddressDef def) {
            edges("addresses", first(first), new MailingAddressQuery(q), def::a);
            return this;
        }

        public CustomerQuery b(MailingAddressDef def) {
            f("defaultAddress", null, new MailingAddressQuery(q), def::a);
            return this;
        }

        public CustomerQuery c() { f("email"); return this; }

        public CustomerQuery d() { f("firstName"); return this; }

        public CustomerQuery e() { f("id"); return this; }

        public CustomerQuery f() { f("lastName"); return this; }
    }

    public interface OrdersArgsDef {
        void a(OrdersArgs args);
    }

    public static final class OrdersArgs extends Args {
        public OrdersArgs a(int first) {
            put("first", first);
            return this;
        }
    }

    public interface OrderConnectionDef {
        void a(OrderConnectionQuery orders);
    }

    public static final class OrderConnectionQuery extends Sel {
        OrderConnectionQuery(StringBuilder q) {
            super(q);
        }

        /** edges { node { ... } } */
        public OrderConnectionQuery a(OrderDef def) {
            f("edges", null, this, e -> e.f("node", null, new OrderQuery(q), def::a));
            return this;
        }
    }

    public interface OrderDef {
        void a(OrderQuery order);
    }

    public static final class OrderQuery extends Sel {
        OrderQuery(StringBuilder q) {
            super(q);
        }

        public OrderQuery a() { f("customerUrl"); return this; }

        public OrderQuery b() { f("id"); return this; }

        public OrderQuery c(int first, LineItemDef def) {
            edges("lineItems", first(first), new OrderLineItemQuery(q), def::a);
            return this;
        }

        public OrderQuery d() { f("name"); return this; }

        public OrderQuery e() { f("processedAt"); return this; }

        public OrderQuery f() { f("totalPrice { amount }"); return this; }
    }

    public interface LineItemDef {
        void a(OrderLineItemQuery lineItem);
    }

    public static final class OrderLineItemQuery extends Sel {
        OrderLineItemQuery(StringBuilder q) {
            super(q);
        }

        public OrderLineItemQuery a() { f("quantity"); return this; }

        public OrderLineItemQuery b() { f("title"); return this; }

        public OrderLineItemQuery c(VariantDef def) {
            f("variant", null, new ProductVariantQuery(q), def::a);
            return this;
        }
    }

    public interface MailingAddressDef {
        void a(MailingAddressQuery address);
    }

    public static final class MailingAddressQuery extends Sel {
        MailingAddressQuery(StringBuilder q) {
            super(q);
        }

        /** Selects the twelve fields, a() address1 to l() zip. */
        public MailingAddressQuery a() {
            f("address1 address2 city company country countryCode firstName id lastName phone province zip");
            return this;
        }
    }

    // ---- mutations ----

    public static final class MutationQuery extends Sel {
        MutationQuery(StringBuilder q) {
            super(q);
        }

        private Args args(Object... pairs) {
            Args a = new Args();
            for (int n = 0; n < pairs.length; n += 2) a.put((String) pairs[n], pairs[n + 1]);
            return a;
        }

        public MutationQuery a(cu input, TokenCreatePayloadDef def) {
            f("customerAccessTokenCreate", args("input", input), new TokenCreatePayloadQuery(q), def::a);
            return this;
        }

        public MutationQuery a(String customerAccessToken, dd def) {
            f("customerAccessTokenRenew", args("customerAccessToken", customerAccessToken), new RenewPayloadQuery(q), def::a);
            return this;
        }

        public MutationQuery a(do_ input, CustomerCreatePayloadDef def) {
            f("customerCreate", args("input", input), new CustomerCreatePayloadQuery(q), def::a);
            return this;
        }

        public MutationQuery a(String email, dy def) {
            f("customerRecover", args("email", email), new RecoverPayloadQuery(q), def::a);
            return this;
        }

        public MutationQuery a(d id, String customerAccessToken, dk def) {
            f("customerAddressDelete", args("id", id, "customerAccessToken", customerAccessToken), new DeletePayloadQuery(q), def::a);
            return this;
        }

        public MutationQuery a(String customerAccessToken, fl address, AddressPayloadDef def) {
            f("customerAddressCreate", args("customerAccessToken", customerAccessToken, "address", address),
                    new AddressPayloadQuery(q), def::a);
            return this;
        }

        public MutationQuery a(String customerAccessToken, d id, fl address, AddressPayloadDef def) {
            f("customerAddressUpdate", args("customerAccessToken", customerAccessToken, "id", id, "address", address),
                    new AddressPayloadQuery(q), def::a);
            return this;
        }

        public MutationQuery a(d checkoutId, cp payment, CompletePayloadDef def) {
            f("checkoutCompleteWithCreditCard", args("checkoutId", checkoutId, "payment", payment), new CompletePayloadQuery(q), def::a);
            return this;
        }

        public MutationQuery a(ah input, CheckoutPayloadDef def) {
            f("checkoutCreate", args("input", input), new as(q), def::a);
            return this;
        }

        public MutationQuery a(d checkoutId, CheckoutPayloadDef def) {
            f("checkoutUpdate", args("checkoutId", checkoutId), new as(q), def::a);
            return this;
        }

        public MutationQuery b(d checkoutId, String note, CheckoutPayloadDef def) {
            Input input = new Input() {
            };
            input.m.put("note", note);
            f("checkoutAttributesUpdate", args("checkoutId", checkoutId, "input", input), new as(q), def::a);
            return this;
        }

        public MutationQuery a(List<String> giftCardCodes, d checkoutId, CheckoutPayloadDef def) {
            f("checkoutGiftCardsAppend", args("giftCardCodes", giftCardCodes, "checkoutId", checkoutId), new as(q), def::a);
            return this;
        }

        public MutationQuery a(d appliedGiftCardId, d checkoutId, CheckoutPayloadDef def) {
            f("checkoutGiftCardRemove", args("appliedGiftCardId", appliedGiftCardId, "checkoutId", checkoutId), new as(q), def::a);
            return this;
        }

        public MutationQuery a(d checkoutId, String shippingRateHandle, CheckoutPayloadDef def) {
            f("checkoutShippingLineUpdate", args("checkoutId", checkoutId, "shippingRateHandle", shippingRateHandle), new as(q), def::a);
            return this;
        }

        public MutationQuery a(d checkoutId, ji payment, CompletePayloadDef def) {
            f("checkoutCompleteWithTokenizedPayment", args("checkoutId", checkoutId, "payment", payment),
                    new CompletePayloadQuery(q), def::a);
            return this;
        }
    }

    public interface TokenCreatePayloadDef {
        void a(TokenCreatePayloadQuery payload);
    }

    public static final class TokenCreatePayloadQuery extends Sel {
        TokenCreatePayloadQuery(StringBuilder q) {
            super(q);
        }

        public TokenCreatePayloadQuery a(da def) {
            f("customerAccessToken", null, new CustomerAccessTokenQuery(q), def::a);
            return this;
        }

        public TokenCreatePayloadQuery a(ee def) {
            f("customerUserErrors", null, new UserErrorQuery(q), def::a);
            return this;
        }
    }

    public interface dd {
        void a(RenewPayloadQuery payload);
    }

    public static final class RenewPayloadQuery extends Sel {
        RenewPayloadQuery(StringBuilder q) {
            super(q);
        }

        public RenewPayloadQuery a(da def) {
            f("customerAccessToken", null, new CustomerAccessTokenQuery(q), def::a);
            return this;
        }

        public RenewPayloadQuery a(js def) {
            f("userErrors", null, new UserErrorQuery(q), def::a);
            return this;
        }
    }

    public interface CustomerCreatePayloadDef {
        void a(CustomerCreatePayloadQuery payload);
    }

    public static final class CustomerCreatePayloadQuery extends Sel {
        CustomerCreatePayloadQuery(StringBuilder q) {
            super(q);
        }

        public CustomerCreatePayloadQuery a(dv def) {
            f("customer", null, new CustomerQuery(q), def::a);
            return this;
        }

        public CustomerCreatePayloadQuery a(ee def) {
            f("customerUserErrors", null, new UserErrorQuery(q), def::a);
            return this;
        }
    }

    public interface dy {
        void a(RecoverPayloadQuery payload);
    }

    public static final class RecoverPayloadQuery extends Sel {
        RecoverPayloadQuery(StringBuilder q) {
            super(q);
        }

        public RecoverPayloadQuery a(ee def) {
            f("customerUserErrors", null, new UserErrorQuery(q), def::a);
            return this;
        }
    }

    public interface dk {
        void a(DeletePayloadQuery payload);
    }

    public static final class DeletePayloadQuery extends Sel {
        DeletePayloadQuery(StringBuilder q) {
            super(q);
        }

        public DeletePayloadQuery a() {
            f("deletedCustomerAddressId");
            return this;
        }

        public DeletePayloadQuery a(ee def) {
            f("customerUserErrors", null, new UserErrorQuery(q), def::a);
            return this;
        }
    }

    public interface AddressPayloadDef {
        void a(AddressPayloadQuery payload);
    }

    public static final class AddressPayloadQuery extends Sel {
        AddressPayloadQuery(StringBuilder q) {
            super(q);
        }

        public AddressPayloadQuery a(MailingAddressDef def) {
            f("customerAddress", null, new MailingAddressQuery(q), def::a);
            return this;
        }

        public AddressPayloadQuery a(ee def) {
            f("customerUserErrors", null, new UserErrorQuery(q), def::a);
            return this;
        }
    }

    public interface CheckoutPayloadDef {
        void a(as payload);
    }

    /** The payload of the checkout mutations: the checkout and its user errors. */
    public static final class as extends Sel {
        as(StringBuilder q) {
            super(q);
        }

        public as a(bu selection) {
            f("checkout", null, new CheckoutQuery(q), selection::a);
            return this;
        }

        public as a(cc def) {
            f("checkoutUserErrors", null, new UserErrorQuery(q), def::a);
            return this;
        }
    }

    public interface CompletePayloadDef {
        void a(CompletePayloadQuery payload);
    }

    public static final class CompletePayloadQuery extends Sel {
        CompletePayloadQuery(StringBuilder q) {
            super(q);
        }

        public CompletePayloadQuery a(hg def) {
            f("payment", null, new PaymentQuery(q), def::a);
            return this;
        }

        public CompletePayloadQuery a(bu selection) {
            f("checkout", null, new CheckoutQuery(q), selection::a);
            return this;
        }

        public CompletePayloadQuery a(cc def) {
            f("checkoutUserErrors", null, new UserErrorQuery(q), def::a);
            return this;
        }
    }

    public interface da {
        void a(CustomerAccessTokenQuery token);
    }

    public static final class CustomerAccessTokenQuery extends Sel {
        CustomerAccessTokenQuery(StringBuilder q) {
            super(q);
        }

        public CustomerAccessTokenQuery a() { f("accessToken"); return this; }

        public CustomerAccessTokenQuery b() { f("expiresAt"); return this; }
    }

    /** CustomerUserError, UserError and CheckoutUserError selections: a() field, b() message. */
    public interface ee {
        void a(UserErrorQuery error);
    }

    public interface js {
        void a(UserErrorQuery error);
    }

    public interface cc {
        void a(UserErrorQuery error);
    }

    public static final class UserErrorQuery extends Sel {
        UserErrorQuery(StringBuilder q) {
            super(q);
        }

        public UserErrorQuery a() { f("field"); return this; }

        public UserErrorQuery b() { f("message"); return this; }
    }

    public interface hg {
        void a(PaymentQuery payment);
    }

    public static final class PaymentQuery extends Sel {
        PaymentQuery(StringBuilder q) {
            super(q);
        }

        public PaymentQuery a() { f("idempotencyKey"); return this; }

        public PaymentQuery b() { f("ready"); return this; }
    }

    /** A checkout selection; the app writes subclasses (never lambdas). */
    public abstract static class bu {
        public abstract void a(CheckoutQuery checkout);
    }

    /** Checkout selection, lettered like the Checkout getters. */
    public static final class CheckoutQuery extends Sel {
        CheckoutQuery(StringBuilder q) {
            super(q);
        }

        public CheckoutQuery a() { f("appliedGiftCards { amountUsed { amount } balance { amount } id lastCharacters }"); return this; }

        public CheckoutQuery b() { f("availableShippingRates { ready shippingRates { handle price { amount } title } }"); return this; }

        public CheckoutQuery c() { f("totalPrice { amount }"); return this; }

        public CheckoutQuery d() { f("id"); return this; }

        public CheckoutQuery e(int first) {
            f("lineItems(first: " + first + ") { edges { node { quantity title variant { id price { amount } } } } }");
            return this;
        }

        public CheckoutQuery f() { f("order { name processedAt }"); return this; }

        public CheckoutQuery g() { f("paymentDue { amount }"); return this; }

        public CheckoutQuery h() { f("requiresShipping"); return this; }

        public CheckoutQuery i() {
            f("shippingAddress { address1 address2 city company country countryCode firstName id lastName phone province zip }");
            return this;
        }

        public CheckoutQuery j() { f("shippingLine { handle price { amount } title }"); return this; }

        public CheckoutQuery k() { f("subtotalPrice { amount }"); return this; }

        public CheckoutQuery l() { f("taxesIncluded"); return this; }

        public CheckoutQuery m() { f("totalPrice { amount }"); return this; }

        public CheckoutQuery n() { f("totalTax { amount }"); return this; }

        public CheckoutQuery o() { f("webUrl"); return this; }
    }

    // ---- shop ----

    public interface jf {
        void a(ShopQuery shop);
    }

    public static final class ShopQuery extends Sel {
        ShopQuery(StringBuilder q) {
            super(q);
        }

        public ShopQuery a() { f("name"); return this; }

        public ShopQuery a(PaymentSettingsDef def) {
            f("paymentSettings", null, new PaymentSettingsQuery(q), def::a);
            return this;
        }
    }

    public interface PaymentSettingsDef {
        void a(PaymentSettingsQuery settings);
    }

    public static final class PaymentSettingsQuery extends Sel {
        PaymentSettingsQuery(StringBuilder q) {
            super(q);
        }

        public PaymentSettingsQuery a() { f("acceptedCardBrands"); return this; }

        public PaymentSettingsQuery b() { f("cardVaultUrl"); return this; }

        public PaymentSettingsQuery c() { f("countryCode"); return this; }

        public PaymentSettingsQuery d() { f("currencyCode"); return this; }
    }

    // ---- inputs ----

    public static final class cu extends Input {
        public cu(String email, String password) {
            m.put("email", email);
            m.put("password", password);
        }
    }

    public static final class do_ extends Input {
        public do_(String email, String password) {
            m.put("email", email);
            m.put("password", password);
        }

        public do_ a(String firstName) { m.put("firstName", firstName); return this; }

        public do_ b(String lastName) { m.put("lastName", lastName); return this; }

        public do_ c(String phone) { m.put("phone", phone); return this; }
    }

    /** MailingAddressInput; setters lettered like the MailingAddress getters (no id). */
    public static final class fl extends Input {
        public fl a(String v) { m.put("address1", v); return this; }

        public fl b(String v) { m.put("address2", v); return this; }

        public fl c(String v) { m.put("city", v); return this; }

        public fl d(String v) { m.put("company", v); return this; }

        public fl e(String v) { m.put("country", v); return this; }

        public fl g(String v) { m.put("firstName", v); return this; }

        public fl i(String v) { m.put("lastName", v); return this; }

        public fl j(String v) { m.put("phone", v); return this; }

        public fl k(String v) { m.put("province", v); return this; }

        public fl l(String v) { m.put("zip", v); return this; }
    }

    /** CreditCardPaymentInput: the amount, an idempotency key, the billing address and the card vault session. */
    public static final class cp extends Input {
        public cp(String amount, String idempotencyKey, fl billingAddress, String vaultId) {
            m.put("amount", amount);
            m.put("idempotencyKey", idempotencyKey);
            m.put("billingAddress", billingAddress);
            m.put("vaultId", vaultId);
        }
    }

    /** TokenizedPaymentInput: the amount, an idempotency key, the billing address and the wallet's token. */
    public static final class ji extends Input {
        public ji(String amount, String idempotencyKey, fl billingAddress, String type, String paymentData) {
            m.put("amount", amount);
            m.put("idempotencyKey", idempotencyKey);
            m.put("billingAddress", billingAddress);
            m.put("type", type);
            m.put("paymentData", paymentData);
        }
    }

    /** CheckoutCreateInput. */
    public static final class ah extends Input {
        public ah a(List<bm> lineItems) { m.put("lineItems", lineItems); return this; }

        public ah b(List<j> customAttributes) { m.put("customAttributes", customAttributes); return this; }

        public ah b(String note) { m.put("note", note); return this; }

        public ah a(String email) { m.put("email", email); return this; }

        public ah a(fl shippingAddress) { m.put("shippingAddress", shippingAddress); return this; }
    }

    /** CheckoutLineItemInput. */
    public static final class bm extends Input {
        public bm(int quantity, d variantId) {
            m.put("quantity", quantity);
            m.put("variantId", variantId);
        }
    }

    /** AttributeInput. */
    public static final class j extends Input {
        public j(String key, String value) {
            m.put("key", key);
            m.put("value", value);
        }
    }

    // ---- responses ----

    /** A response object over its JSON; absent or null fields read as null. */
    public abstract static class R {
        final JSONObject j;

        R(JSONObject j) {
            this.j = j;
        }

        final String str(String k) {
            return j.isNull(k) ? null : j.optString(k);
        }

        final d id(String k) {
            return j.isNull(k) ? null : new d(j.optString(k));
        }

        final DateTime date(String k) {
            return j.isNull(k) ? null : new DateTime(j.optString(k));
        }

        final Money money(String k) {
            return obj(k, Money::new);
        }

        final <T> T obj(String k, Function<JSONObject, T> f) {
            JSONObject o = j.optJSONObject(k);
            return o == null ? null : f.apply(o);
        }

        final <T> List<T> list(String k, Function<JSONObject, T> f) {
            JSONArray a = j.optJSONArray(k);
            if (a == null) return null;
            List<T> l = new ArrayList<>();
            for (int n = 0; n < a.length(); n++) {
                JSONObject o = a.optJSONObject(n);
                l.add(o == null ? null : f.apply(o));
            }
            return l;
        }

        final List<String> strs(String k) {
            JSONArray a = j.optJSONArray(k);
            if (a == null) return null;
            List<String> l = new ArrayList<>();
            for (int n = 0; n < a.length(); n++) l.add(a.optString(n));
            return l;
        }
    }

    public static final class Money extends R {
        Money(JSONObject j) { super(j); }

        public String a() { return str("amount"); }
    }

    public static final class DateTime {
        private final String value;

        DateTime(String value) {
            this.value = value;
        }

        public Date e() {
            return Date.from(OffsetDateTime.parse(value).toInstant());
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /** An enum value read by name. */
    public static final class Name {
        private final String value;

        Name(String value) {
            this.value = value;
        }

        public String name() {
            return value;
        }
    }

    public static final class Edge<T> extends R {
        private final Function<JSONObject, T> node;

        Edge(JSONObject j, Function<JSONObject, T> node) {
            super(j);
            this.node = node;
        }

        public T a() { return obj("node", node); }
    }

    public static final class Conn<T> extends R {
        private final Function<JSONObject, T> edge;

        Conn(JSONObject j, Function<JSONObject, T> edge) {
            super(j);
            this.edge = edge;
        }

        public List<T> a() { return list("edges", edge); }
    }

    public static final class ir extends R {
        ir(JSONObject j) { super(j); }

        public cd a() { return obj("collectionByHandle", cd::new); }

        public cs b() { return obj("customer", cs::new); }

        public gb c() { return obj("node", s::node); }

        public List<gb> d() { return list("nodes", s::node); }

        public hm e() { return obj("productByHandle", hm::new); }

        public ho f() { return obj("products", ho::new); }

        public jc g() { return obj("shop", jc::new); }
    }

    static gb node(JSONObject o) {
        if ("Checkout".equals(o.optString("__typename"))) return new v(o);
        return "Collection".equals(o.optString("__typename")) ? new cd(o) : new hm(o);
    }

    /** Node: a Product, a Collection or a Checkout. */
    public interface gb {
    }

    public static final class cd extends R implements gb {
        cd(JSONObject j) { super(j); }

        public ho a() { return obj("products", ho::new); }

        public String b() { return str("title"); }
    }

    public static final class ho extends R {
        ho(JSONObject j) { super(j); }

        public List<hr> a() { return list("edges", hr::new); }

        public PageInfo b() { return obj("pageInfo", PageInfo::new); }
    }

    public static final class PageInfo extends R {
        PageInfo(JSONObject j) { super(j); }

        public Boolean a() { return j.optBoolean("hasNextPage"); }
    }

    public static final class hr extends R {
        hr(JSONObject j) { super(j); }

        public String a() { return str("cursor"); }

        public hm b() { return obj("node", hm::new); }
    }

    public static final class hm extends R implements gb {
        hm(JSONObject j) { super(j); }

        public boolean a() { return j.optBoolean("availableForSale"); }

        public DateTime b() { return date("createdAt"); }

        public String c() { return str("description"); }

        public String d() { return str("handle"); }

        public d e() { return id("id"); }

        public ev f() { return obj("images", ev::new); }

        public String g() { return str("onlineStoreUrl"); }

        public List<hv> h() { return list("options", hv::new); }

        public DateTime i() { return date("publishedAt"); }

        public List<String> j() { return strs("tags"); }

        public String k() { return str("title"); }

        public DateTime l() { return date("updatedAt"); }

        public if_ m() { return obj("variants", if_::new); }

        public String n() { return str("vendor"); }
    }

    public static final class hv extends R {
        hv(JSONObject j) { super(j); }

        public d a() { return id("id"); }

        public String b() { return str("name"); }

        public List<String> c() { return strs("values"); }
    }

    public static final class ev extends R {
        ev(JSONObject j) { super(j); }

        public List<Edge<eu>> a() { return list("edges", o -> new Edge<>(o, eu::new)); }
    }

    public static final class eu extends R {
        eu(JSONObject j) { super(j); }

        public d a() { return id("id"); }

        public String b() { return str("originalSrc"); }

        public String c() { return str("transformedSrc"); }
    }

    public static final class if_ extends R {
        if_(JSONObject j) { super(j); }

        public List<Edge<ie>> a() { return list("edges", o -> new Edge<>(o, ie::new)); }
    }

    public static final class ie extends R {
        ie(JSONObject j) { super(j); }

        public boolean a() { return j.optBoolean("availableForSale"); }

        public Money b() { return money("compareAtPrice"); }

        public d c() { return id("id"); }

        public eu d() { return obj("image", eu::new); }

        public Money e() { return money("price"); }

        public List<iw> f() { return list("selectedOptions", iw::new); }

        public String g() { return str("sku"); }

        public String h() { return str("title"); }

        public Double i() { return j.isNull("weight") ? null : j.optDouble("weight"); }

        public String j() { return str("weightUnit"); }
    }

    public static final class iw extends R {
        iw(JSONObject j) { super(j); }

        public String a() { return str("name"); }
    }

    public static final class ct extends R {
        ct(JSONObject j) { super(j); }

        public String a() { return str("accessToken"); }

        public DateTime b() { return date("expiresAt"); }
    }

    public static final class cs extends R {
        cs(JSONObject j) { super(j); }

        public Conn<fi> a() { return obj("addresses", o -> new Conn<>(o, fi::new)); }

        public fe b() { return obj("defaultAddress", fe::new); }

        public String c() { return str("email"); }

        public String d() { return str("firstName"); }

        public d e() { return id("id"); }

        public String f() { return str("lastName"); }

        public gf g() { return obj("orders", gf::new); }
    }

    public static final class fi extends R {
        fi(JSONObject j) { super(j); }

        public fe a() { return obj("node", fe::new); }
    }

    public static final class fe extends R {
        fe(JSONObject j) { super(j); }

        public String a() { return str("address1"); }

        public String b() { return str("address2"); }

        public String c() { return str("city"); }

        public String d() { return str("company"); }

        public String e() { return str("country"); }

        public String f() { return str("countryCode"); }

        public String g() { return str("firstName"); }

        public d h() { return id("id"); }

        public String i() { return str("lastName"); }

        public String j() { return str("phone"); }

        public String k() { return str("province"); }

        public String l() { return str("zip"); }
    }

    public static final class gf extends R {
        gf(JSONObject j) { super(j); }

        public List<gi> a() { return list("edges", gi::new); }
    }

    public static final class gi extends R {
        gi(JSONObject j) { super(j); }

        public ge a() { return obj("node", ge::new); }
    }

    public static final class ge extends R {
        ge(JSONObject j) { super(j); }

        public String a() { return str("customerUrl"); }

        public String b() { return str("id"); }

        public Conn<gp> c() { return obj("lineItems", o -> new Conn<>(o, gp::new)); }

        public String d() { return str("name"); }

        public DateTime e() { return date("processedAt"); }

        public Money f() { return money("totalPrice"); }
    }

    public static final class gp extends R {
        gp(JSONObject j) { super(j); }

        public gl a() { return obj("node", gl::new); }
    }

    public static final class gl extends R {
        gl(JSONObject j) { super(j); }

        public int a() { return j.optInt("quantity"); }

        public String b() { return str("title"); }

        public ie c() { return obj("variant", ie::new); }
    }

    public static final class fy extends R {
        fy(JSONObject j) { super(j); }

        public CompletePayload a() { return obj("checkoutCompleteWithCreditCard", CompletePayload::new); }

        public CompletePayload b() { return obj("checkoutCompleteWithTokenizedPayment", CompletePayload::new); }

        public CheckoutPayload c() { return obj("checkoutCreate", CheckoutPayload::new); }

        public CheckoutPayload d() { return obj("checkoutAttributesUpdate", CheckoutPayload::new); }

        public CheckoutPayload e() { return obj("checkoutGiftCardRemove", CheckoutPayload::new); }

        public CheckoutPayload f() { return obj("checkoutGiftCardsAppend", CheckoutPayload::new); }

        public CheckoutPayload g() { return obj("checkoutShippingLineUpdate", CheckoutPayload::new); }

        public CheckoutPayload o() { return obj("checkoutUpdate", CheckoutPayload::new); }

        public TokenPayload h() { return obj("customerAccessTokenCreate", TokenPayload::new); }

        public RenewPayload i() { return obj("customerAccessTokenRenew", RenewPayload::new); }

        public AddressPayload j() { return obj("customerAddressCreate", AddressPayload::new); }

        public DeletePayload k() { return obj("customerAddressDelete", DeletePayload::new); }

        public AddressPayload l() { return obj("customerAddressUpdate", AddressPayload::new); }

        public CustomerPayload m() { return obj("customerCreate", CustomerPayload::new); }

        public RecoverPayload n() { return obj("customerRecover", RecoverPayload::new); }
    }

    public static final class CompletePayload extends R {
        CompletePayload(JSONObject j) { super(j); }

        public v a() { return obj("checkout", v::new); }

        public List<ca> b() { return list("checkoutUserErrors", ca::new); }

        public Payment c() { return obj("payment", Payment::new); }
    }

    public static final class CheckoutPayload extends R {
        CheckoutPayload(JSONObject j) { super(j); }

        public v a() { return obj("checkout", v::new); }

        public List<ca> b() { return list("checkoutUserErrors", ca::new); }
    }

    public static final class Payment extends R {
        Payment(JSONObject j) { super(j); }

        public String a() { return str("idempotencyKey"); }
    }

    public static final class TokenPayload extends R {
        TokenPayload(JSONObject j) { super(j); }

        public ct a() { return obj("customerAccessToken", ct::new); }

        public List<ec> b() { return list("customerUserErrors", ec::new); }
    }

    public static final class RenewPayload extends R {
        RenewPayload(JSONObject j) { super(j); }

        public ct a() { return obj("customerAccessToken", ct::new); }

        public List<jq> b() { return list("userErrors", jq::new); }
    }

    public static final class AddressPayload extends R {
        AddressPayload(JSONObject j) { super(j); }

        public fe a() { return obj("customerAddress", fe::new); }

        public List<ec> b() { return list("customerUserErrors", ec::new); }
    }

    public static final class DeletePayload extends R {
        DeletePayload(JSONObject j) { super(j); }

        public List<ec> a() { return list("customerUserErrors", ec::new); }

        public String b() { return str("deletedCustomerAddressId"); }
    }

    public static final class CustomerPayload extends R {
        CustomerPayload(JSONObject j) { super(j); }

        public cs a() { return obj("customer", cs::new); }

        public List<ec> b() { return list("customerUserErrors", ec::new); }
    }

    public static final class RecoverPayload extends R {
        RecoverPayload(JSONObject j) { super(j); }

        public List<ec> a() { return list("customerUserErrors", ec::new); }
    }

    /** CustomerUserError, UserError and CheckoutUserError: a() is the message. */
    public static final class ec extends R {
        ec(JSONObject j) { super(j); }

        public String a() { return str("message"); }
    }

    public static final class jq extends R {
        jq(JSONObject j) { super(j); }

        public String a() { return str("message"); }
    }

    public static final class ca extends R {
        ca(JSONObject j) { super(j); }

        public String a() { return str("message"); }
    }

    public static final class v extends R implements gb {
        v(JSONObject j) { super(j); }

        public List<a_2> a() { return list("appliedGiftCards", a_2::new); }

        public n b() { return obj("availableShippingRates", n::new); }

        public String c() { return m().a(); }

        public d d() { return id("id"); }

        public Conn<Edge<CheckoutLineItem>> e() {
            return obj("lineItems", o -> new Conn<>(o, e -> new Edge<>(e, CheckoutLineItem::new)));
        }

        public ge f() { return obj("order", ge::new); }

        public Money g() { return money("paymentDue"); }

        public boolean h() { return j.optBoolean("requiresShipping"); }

        public fe i() { return obj("shippingAddress", fe::new); }

        public iz j() { return obj("shippingLine", iz::new); }

        public Money k() { return money("subtotalPrice"); }

        public boolean l() { return j.optBoolean("taxesIncluded"); }

        public Money m() { return money("totalPrice"); }

        public Money n() { return money("totalTax"); }

        public String o() { return str("webUrl"); }
    }

    public static final class CheckoutLineItem extends R {
        CheckoutLineItem(JSONObject j) { super(j); }

        public int a() { return j.optInt("quantity"); }

        public String b() { return str("title"); }

        public ie c() { return obj("variant", ie::new); }
    }

    public static final class a_2 extends R {
        a_2(JSONObject j) { super(j); }

        public Money a() { return money("amountUsed"); }

        public Money b() { return money("balance"); }

        public d c() { return id("id"); }

        public String d() { return str("lastCharacters"); }
    }

    public static final class n extends R {
        n(JSONObject j) { super(j); }

        public boolean a() { return j.optBoolean("ready"); }

        public List<iz> b() { return list("shippingRates", iz::new); }
    }

    public static final class iz extends R {
        iz(JSONObject j) { super(j); }

        public String a() { return str("handle"); }

        public Money b() { return money("price"); }

        public String c() { return str("title"); }
    }

    public static final class jc extends R {
        jc(JSONObject j) { super(j); }

        public String a() { return str("name"); }

        public PaymentSettings b() { return obj("paymentSettings", PaymentSettings::new); }
    }

    public static final class PaymentSettings extends R {
        PaymentSettings(JSONObject j) { super(j); }

        public List<Name> a() {
            List<String> brands = strs("acceptedCardBrands");
            List<Name> l = new ArrayList<>();
            if (brands != null) for (String b : brands) l.add(new Name(b));
            return l;
        }

        public String b() { return str("cardVaultUrl"); }

        public Name c() { return new Name(str("countryCode")); }
    }
}
