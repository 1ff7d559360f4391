// Stand-in for the GraphQL support library's operation type: the data type of one query. Kotlin, as
// the SDK's types need it covariant (QueryResponse<out T : Operation<T>>).
package com.belnorex.graphql.core

interface Operation<out T : Operation<T>>
