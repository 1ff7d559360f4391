/*
 * Either a token string or the exception that prevented one.
 */
package com.belnorex.client

sealed class TokenResult {
    class TokenSuccess(val token: String) : TokenResult()
    class TokenFailure(val exception: Exception) : TokenResult()
}
