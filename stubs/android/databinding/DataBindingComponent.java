// Stand-in: replaces the data-binding runtime library (com.android.databinding:library), which no
// registry serves. The component that carries binding adapters; this app's adapters are all static.
package android.databinding;

public interface DataBindingComponent {
}
