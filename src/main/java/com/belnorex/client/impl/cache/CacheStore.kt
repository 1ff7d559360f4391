package com.belnorex.client.impl.cache

/**
 * Where a memory cache keeps its answers.
 */
interface CacheStore
