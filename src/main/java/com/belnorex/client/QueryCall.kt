/*
 * Common contract for a cancellable, copyable query call that reports its results to a callback.
 */
package com.belnorex.client

import com.belnorex.graphql.core.Operation

interface QueryCall<T : Operation<T>> : Cloneable {
    fun observe(callback: (QueryResult<T>) -> Unit): QueryCall<T>
    fun cancel()
    fun copy(): QueryCall<T>
}
