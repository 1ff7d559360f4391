/*
 * Argument checks that throw IllegalArgumentException carrying the caller's message.
 */
package com.belnorex.client

object Preconditions {

    fun checkNotEmpty(string: String, errorMessage: String) =
            throwIfEmpty(string, errorMessage)

    private fun throwIfEmpty(string: String, errorMessage: String) {
        // isBlank treats whitespace-only strings as empty.
        if (string.isBlank()) {
            throw IllegalArgumentException(errorMessage)
        }
    }
}
