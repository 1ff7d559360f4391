/*
 * Decides whether a query result should be retried and how long to wait first, counting attempts
 * in one atomic counter so concurrent callers share the limit. Call shouldRetry with each result,
 * then nextDelayMillis when it returns true; the counter never resets, so one instance covers one
 * series of retries.
 */
package com.belnorex.client

import com.belnorex.graphql.core.Operation
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow

class RetryPolicy<T : Operation<T>> private constructor(
        private val maxAttempts: Int,
        private val initialDelayMillis: Long,
        private val backoffMultiplier: Float,
        private val retryPredicate: (QueryResult<T>) -> Boolean
) {

    private val attemptCount = AtomicInteger()

    fun shouldRetry(result: QueryResult<T>): Boolean {
        return if (retryPredicate(result)) {
            // Atomically count this attempt unless the limit has already been reached
            var prevAttemptCount: Int
            while (true) {
                prevAttemptCount = attemptCount.get()
                if (prevAttemptCount >= maxAttempts) {
                    break
                } else if (attemptCount.compareAndSet(prevAttemptCount, prevAttemptCount + 1)) {
                    break
                }
            }
            // True only if this call raised the count; once maxAttempts is reached, every later
            // call returns false.
            prevAttemptCount < maxAttempts
        } else {
            false
        }
    }

    // Exponential backoff, never shorter than the initial delay
    fun nextDelayMillis(): Long {
        // With a 100 ms initial delay and a multiplier of 2, three counted attempts give 100 × 2³
        // = 800 ms.
        return (initialDelayMillis * backoffMultiplier.toDouble().pow(attemptCount.get().toDouble())).toLong()
                .coerceAtLeast(initialDelayMillis)
    }

    class RetryPolicyBuilder<T : Operation<T>> constructor(
            private val initialDelayMillis: Long,
            private val delayUnit: TimeUnit
    ) {

        /**
         * -1 means no limit, which build maps to Int.MAX_VALUE.
         */
        var maxAttempts = -1
        private var multiplier = 1.0f
        private var predicate: (QueryResult<T>) -> Boolean = { it is QueryResult.QueryFailure }

        fun build(): RetryPolicy<T> =
            RetryPolicy(
                    if (maxAttempts == -1) Int.MAX_VALUE else maxAttempts,
                    delayUnit.toMillis(initialDelayMillis),
                    multiplier,
                    predicate
            )

        companion object
    }

    companion object factory {
        /**
         * Zero attempts, so this policy never retries.
         */
        fun <T : Operation<T>> createDefault(): RetryPolicy<T> =
                RetryPolicyBuilder<T>(0, TimeUnit.MILLISECONDS).apply { maxAttempts = 0 }.build()
    }
}
