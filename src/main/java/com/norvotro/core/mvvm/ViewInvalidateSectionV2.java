/*
 * Callbacks, one per Status, which the task overloads pick from by status.
 */
package com.norvotro.core.mvvm;

public interface ViewInvalidateSectionV2<T> {
    void invalidateSuccess(T resource);

    void invalidateEmpty(T resource);

    void invalidateError(T resource);

    void invalidateLoading(T resource);
}
