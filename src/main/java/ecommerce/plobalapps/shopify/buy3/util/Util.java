/*
 * Package-private helpers: a null check that throws with the given message and returns its
 * argument, and a list mapping that treats a null list as empty.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

final class Util {

    private Util() {
    }

    static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** Maps each item; a null list gives an empty one. */
    static <A, B> List<B> mapItems(List<A> items, Function<A, B> mapper) {
        // A new list every time, in the same order as items, so callers may change it freely.
        List<B> result = new ArrayList<>();
        if (items != null) {
            for (A item : items) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }
}
