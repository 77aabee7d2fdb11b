package android.databinding;

/**
 * The app's binding component, in the form the data-binding compiler generates: the app's binding
 * adapters are all static, so it declares no getters.
 */
public interface DataBindingComponent {
}
