/*
 * Every check returns its argument unchanged, so it can wrap an assignment or a call argument, and
 * throws at once otherwise. Null or empty strings and lists get IllegalArgumentException, and null
 * objects get NullPointerException.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Argument checks of the checkout requests, made before anything is sent.
 */
public final class Validators {

    private Validators() {
    }

    public static String requireNotEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static <T> T requireNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> List<T> requireNotEmptyList(List<T> list, String message) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return list;
    }

    /**
     * Unlike Util.mapItems, a null list throws NullPointerException from the loop instead of
     * giving an empty list. The result is a new ArrayList in the input order.
     */
    public static <A, B> List<B> map(List<A> items, Function<A, B> mapper) {
        List<B> result = new ArrayList<>();
        for (A item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }
}
