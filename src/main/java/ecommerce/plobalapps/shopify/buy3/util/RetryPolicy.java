/*
 * Builder keeps the delay settings. build returns the function that retryWhen takes. For each
 * upstream error it returns either a timer, whose tick makes retryWhen subscribe again, or an
 * error Flowable, which ends the stream with that error.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * Retries for retryWhen: an error that passes retryIf is retried after a delay that starts at the
 * initial delay and grows by the multiplier with each retry; after maxRetries retries, or on any
 * other error, the error goes through.
 */
public final class RetryPolicy {

    private RetryPolicy() {
    }

    public static Builder exponentialBackoff(long initialDelay, TimeUnit unit, float multiplier) {
        return new Builder(unit.toMillis(initialDelay), multiplier);
    }

    public static final class Builder {
        private final long initialDelayMillis;
        private final float multiplier;
        /**
         * The default of Integer.MAX_VALUE and the accept-all retryIf mean that, unless they are
         * set, every error is retried with no limit.
         */
        private int maxRetries = Integer.MAX_VALUE;
        private Predicate<Throwable> retryIf = error -> true;

        Builder(long initialDelayMillis, float multiplier) {
            this.initialDelayMillis = initialDelayMillis;
            this.multiplier = multiplier;
        }

        public Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder retryIf(Predicate<Throwable> retryIf) {
            this.retryIf = retryIf;
            return this;
        }

        public Function<Flowable<Throwable>, Publisher<?>> build() {
            return errors -> {
                // Counted per subscription, so each polling run has its own retries.
                int[] retries = {0};
                return errors.flatMap(error -> {
                    // The retry count is checked before retryIf, so the predicate is not consulted
                    // once the limit is reached. maxRetries 0 passes the first error straight
                    // through.
                    if (retries[0] >= maxRetries || !retryIf.test(error)) {
                        return Flowable.error(error);
                    }
                    // The count is read and then incremented, so the first retry waits
                    // initialDelay times 1. For example, 100 ms with multiplier 2 waits 100, 200
                    // and then 400 ms, and the cast drops any fractional milliseconds.
                    long delay = (long) (initialDelayMillis * Math.pow(multiplier, retries[0]++));
                    return Flowable.timer(delay, TimeUnit.MILLISECONDS);
                });
            };
        }
    }
}
