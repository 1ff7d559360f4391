// Stand-in for the storefront SDK's "no value" marker that its call callbacks return.
package a;

public final class h_2 {
    public static final h_2 a = new h_2();

    private h_2() {
    }
}
