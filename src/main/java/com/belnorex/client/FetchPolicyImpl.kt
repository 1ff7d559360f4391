/*
 * Value implementation of an expiring fetch policy that converts its stored age to milliseconds on
 * each read.
 */
package com.belnorex.client

import java.util.concurrent.TimeUnit

internal class FetchPolicyImpl(
        fetchStrategy: FetchPolicy.FetchStrategy,
        private val maxAgeValue: Long,
        private val timeUnit: TimeUnit?
) : FetchPolicy.ExpiringFetchPolicy {
    override val strategy: FetchPolicy.FetchStrategy = fetchStrategy

    /**
     * For example, 5 with TimeUnit.MINUTES gives 300000, while a null unit gives 0 whatever the
     * value.
     */
    override val maxAgeMillis: Long
        get() = if (timeUnit != null) timeUnit.toMillis(maxAgeValue) else 0L
}
