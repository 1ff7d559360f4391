/*
 * A vault session that reports token results to a callback, given a Handler.
 */
package com.belnorex.client

import android.os.Handler

interface VaultSession {

    fun subscribe(handler: Handler, callback: (TokenResult) -> Unit): VaultSession
}
