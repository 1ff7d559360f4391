/*
 * Pairs a query's possibly null data with its GraphQL errors.
 */
package com.belnorex.client

import com.belnorex.graphql.core.GraphQLError
import com.belnorex.graphql.core.Operation

class QueryResponse<out T : Operation<T>>(val data: T?, val errors: List<GraphQLError>) {

    /**
     * Computed once when the response is built; hasErrors returns this stored value.
     */
    private val errorsPresent = !errors.isEmpty()

    val hasErrors: Boolean
        get() = errorsPresent
}
