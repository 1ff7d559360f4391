// Stand-in for the storefront SDK's ID scalar: holds the id string as it is sent and received.
package com.e.b.a;

public final class d {
    private final String id;

    public d(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d && ((d) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
