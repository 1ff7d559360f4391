/*
 * Payment query call whose results can be delivered through a given Android Handler.
 */
package com.belnorex.client

import android.os.Handler
import schema.PaymentQueryData

interface PaymentQuery : QueryCall<PaymentQueryData> {
    fun observeOn(handler: Handler, callback: (QueryResult<PaymentQueryData>) -> Unit) : PaymentQuery
}
