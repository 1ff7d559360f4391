// Stand-in for the storefront SDK's client interface: starts query (q) and mutation (p) calls.
package com.belnorex.client;

public abstract class i {
    public abstract q a(s.is query);

    public abstract p a(s.MutationQuery mutation);
}
