/*
 * Session query call whose results can be delivered through a given Android Handler.
 */
package com.belnorex.client

import android.os.Handler
import schema.SessionQueryData

interface SessionQuery : QueryCall<SessionQueryData> {
    fun observeOn(handler: Handler, callback: (QueryResult<SessionQueryData>) -> Unit) : SessionQuery
}
