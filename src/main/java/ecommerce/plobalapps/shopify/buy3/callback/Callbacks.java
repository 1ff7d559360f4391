/*
 * Groups the callback interfaces that storefront queries report through. Each interface pairs
 * onResponse for success with onError for failure. The private constructor keeps the holder class
 * from being instantiated.
 */
package ecommerce.plobalapps.shopify.buy3.callback;

/**
 * The callbacks of the storefront queries; every query and its caller use these.
 */
public final class Callbacks {

    private Callbacks() {
    }

    /** A query call in flight, handed back to the caller. */
    public interface Cancelable {
    }

    public interface ResultCallback<T> {
        void onResponse(T response);

        void onError(Throwable error);
    }

    /** A page of results: items, last cursor, whether a next page exists, and the list's title. */
    public interface PagedResultCallback<A, B, C, D> {
        /**
         * The arguments come in the same order as the type parameters, so each caller picks its
         * own item, cursor, flag and title types.
         */
        void onResponse(A items, B cursor, C hasNextPage, D title);

        void onError(Throwable error);
    }

    /** A page of results: items, last cursor and whether a next page exists. */
    public interface ProductListCallback<A, B, C> {
        void onResponse(A items, B cursor, C hasNextPage);

        void onError(Throwable error);
    }
}
