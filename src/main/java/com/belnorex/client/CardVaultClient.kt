/*
 * Creates vault sessions for a card, all sharing one HTTP call factory.
 */
package com.belnorex.client

import com.belnorex.client.impl.VaultSessionImpl
import okhttp3.Call
import okhttp3.HttpUrl

class CardVaultClient(
    private val httpCallFactory: Call.Factory = HttpClientFactory.create()
) {
    /**
     * HttpUrl.parse yields null for a malformed address rather than throwing.
     */
    fun createSession(creditCard: CreditCard, vaultServerUrl: String): VaultSession =
        VaultSessionImpl(creditCard, HttpUrl.parse(vaultServerUrl), httpCallFactory)
}
