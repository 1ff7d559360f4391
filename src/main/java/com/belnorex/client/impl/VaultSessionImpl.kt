/*
 * Turns a card into a vault token response. subscribe builds a JSON body from the card fields,
 * sends it as a POST through an OkHttp call from the injected factory, and maps the outcome to a
 * TokenResult. Every outcome goes through handler.post, including the early failure for a missing
 * URL, so the callback always runs on the handler's thread. Each call to subscribe enqueues a new
 * request and returns the same session.
 */
package com.belnorex.client.impl

import android.os.Handler
import com.belnorex.client.ApiException
import com.belnorex.client.CreditCard
import com.belnorex.client.TokenResult
import com.belnorex.client.VaultSession
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Posts the card to the vault server once subscribed; the session token the vault answers, or the
 * failure, reaches the callback on the handler.
 */
internal class VaultSessionImpl(
        private val creditCard: CreditCard,
        private val vaultServerUrl: HttpUrl?,
        private val httpCallFactory: Call.Factory
) : VaultSession {

    override fun subscribe(handler: Handler, callback: (TokenResult) -> Unit): VaultSession {
        // A null URL never reaches OkHttp. The failure is still posted rather than called inline,
        // so callers get the same threading either way.
        if (vaultServerUrl == null) {
            handler.post { callback(TokenResult.TokenFailure(ApiException.ValidationException("vault server url is malformed", null))) }
            return this
        }
        // The card fields are nested under a credit_card key in the body, for example
        // {"credit_card":{"number":...,"month":...}}.
        val card = JSONObject()
                .put("number", creditCard.number)
                .put("first_name", creditCard.firstName)
                .put("last_name", creditCard.lastName)
                .put("month", creditCard.expireMonth)
                .put("year", creditCard.expireYear)
                .put("verification_value", creditCard.verificationCode)
        val request = Request.Builder()
                .url(vaultServerUrl)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        JSONObject().put("credit_card", card).toString()))
                .build()
        httpCallFactory.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver(TokenResult.TokenFailure(ApiException.NetworkException(e.message, e)))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response and its body once the result is built, on every branch
                // including the parse failure.
                deliver(response.use {
                    // Any status outside 200 to 299 becomes an HttpException without the body
                    // being read. For example, a 422 never reaches the JSON parse.
                    if (!it.isSuccessful) {
                        TokenResult.TokenFailure(ApiException.HttpException(it))
                    } else try {
                        // getString throws JSONException when the body has no id. That case ends
                        // in ParseException, the same as malformed JSON.
                        TokenResult.TokenSuccess(JSONObject(it.body()!!.string()).getString("id"))
                    } catch (e: JSONException) {
                        TokenResult.TokenFailure(ApiException.ParseException(e.message, e))
                    }
                })
            }

            // Both OkHttp callbacks funnel through here, so network, HTTP and parse outcomes all
            // arrive through handler.post.
            private fun deliver(result: TokenResult) {
                handler.post { callback(result) }
            }
        })
        return this
    }
}
