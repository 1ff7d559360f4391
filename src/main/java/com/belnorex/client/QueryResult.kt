/*
 * A query outcome: a response, which may still carry GraphQL errors, or an ApiException failure.
 */
package com.belnorex.client

import com.belnorex.graphql.core.Operation

sealed class QueryResult<out T : Operation<out T>> {
    class QuerySuccess<T : Operation<T>>(val response: QueryResponse<T>) : QueryResult<T>()
    class QueryFailure(val error: ApiException) : QueryResult<Nothing>()
}
