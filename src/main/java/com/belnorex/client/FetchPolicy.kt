/*
 * Describes where a query may read its data: cache only, network only, or one source tried before
 * the other; the expiring variant also carries a maximum age.
 */
package com.belnorex.client

interface FetchPolicy {
    val strategy: FetchStrategy

    enum class FetchStrategy {
        CACHE_ONLY, NETWORK_ONLY, CACHE_FIRST, NETWORK_FIRST
    }

    interface ExpiringFetchPolicy : FetchPolicy {
        val maxAgeMillis: Long
    }

    /**
     * Every preset has a maximum age of zero, because FetchPolicyImpl returns 0 when no time unit
     * is given.
     */
    object FetchPolicies {
        @JvmField val cacheOnly: ExpiringFetchPolicy = FetchPolicyImpl(FetchStrategy.CACHE_ONLY, 0, null)
        @JvmField val networkOnly: FetchPolicy = FetchPolicyImpl(FetchStrategy.NETWORK_ONLY, 0, null)
        @JvmField val cacheFirst: ExpiringFetchPolicy = FetchPolicyImpl(FetchStrategy.CACHE_FIRST, 0, null)
        @JvmField val networkFirst: ExpiringFetchPolicy = FetchPolicyImpl(FetchStrategy.NETWORK_FIRST, 0, null)
    }
}
