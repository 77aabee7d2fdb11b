package com.norvotro.core.mvvm;

/**
 * Exactly one of these is called for each emitted Resource, chosen by its status.
 */
public interface ViewInvalidateSectionV2<T> {
    void invalidateSuccess(T section);

    void invalidateEmpty(T section);

    void invalidateError(T section);

    void invalidateLoading(T section);
}
