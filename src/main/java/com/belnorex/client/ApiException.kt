/*
 * Sealed set of failures a query can report, so callers can match on a fixed list of cases; only
 * the HTTP case builds its message from a response.
 */
package com.belnorex.client

import okhttp3.Response

sealed class ApiException(message: String?, cause: Throwable?) : Exception(message, cause) {

    /**
     * The message has the form "HTTP(code) reason", e.g. a 404 response with reason Not Found
     * gives "HTTP(404) Not Found", and no cause is attached.
     */
    class HttpException(rawResponse: Response) :
        ApiException("HTTP(${rawResponse.code()}) ${rawResponse.message()}", null) {

        private val code = rawResponse.code()
    }

    class NetworkException(message: String? = null, cause: Throwable? = null) :
        ApiException(message, cause)

    class ValidationException(message: String? = null, cause: Throwable? = null) :
        ApiException(message, cause)

    class UnknownException(message: String? = null, cause: Throwable? = null) :
        ApiException(message, cause)

    class ParseException(message: String? = null, cause: Throwable? = null) :
        ApiException(message, cause)
}
