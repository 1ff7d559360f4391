/*
 * Holds the card details for the vault and refuses to be built with any blank field.
 */
package com.belnorex.client

import com.belnorex.client.Preconditions.checkNotEmpty

class CreditCard(
        val number: String,
        val firstName: String,
        val lastName: String,
        val expireMonth: String,
        val expireYear: String,
        val verificationCode: String
) {
    /**
     * Fields are checked in declaration order, so the first blank one supplies the exception
     * message; whitespace-only values such as " " count as blank, not just empty strings.
     */
    init {
        checkNotEmpty(number, "number can't be empty")
        checkNotEmpty(firstName, "firstName can't be empty")
        checkNotEmpty(lastName, "lastName can't be empty")
        checkNotEmpty(expireMonth, "expireMonth can't be empty")
        checkNotEmpty(expireYear, "expireYear can't be empty")
        checkNotEmpty(verificationCode, "verificationCode can't be empty")
    }

    companion object
}
