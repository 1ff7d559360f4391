/*
 * Sealed choice of caching: in memory, on disk, or none, each carrying a fetch policy that starts
 * as network first.
 */
package com.belnorex.client

import com.belnorex.client.impl.cache.CacheStore
import java.io.File

sealed class CacheConfig {
    var policy: FetchPolicy = FetchPolicy.FetchPolicies.networkFirst
        private set
    class MemoryCache protected constructor() : CacheConfig() {
        var store: CacheStore? = null
            private set
    }

    class DiskCache(
            val cacheFolder: File,
            var maxSizeBytes: Long = Long.MAX_VALUE
    ) : CacheConfig()

    object NoCache : CacheConfig()
}
