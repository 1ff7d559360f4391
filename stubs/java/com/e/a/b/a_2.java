// Stand-in for the storefront SDK's card brand enum, looked up by name.
package com.e.a.b;

public enum a_2 {
    VISA, MASTERCARD, AMERICAN_EXPRESS, DISCOVER, DINERS_CLUB, JCB;

    public static a_2 a(String name) {
        return valueOf(name);
    }
}
