package android.databinding;

/**
 * The root mapper that DataBindingUtil creates, in the form the data-binding compiler generates:
 * it merges the app's own mapper, which brings in its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.norvotro.alligator.DataBinderMapperImpl());
    }
}
