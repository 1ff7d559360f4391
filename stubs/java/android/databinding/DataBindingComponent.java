// Stand-in for the data-binding library's component interface (the library is not served).
package android.databinding;

public interface DataBindingComponent {
}
