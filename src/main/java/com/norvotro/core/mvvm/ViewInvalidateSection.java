/*
 * Single callback that receives every emitted value, whatever its status.
 */
package com.norvotro.core.mvvm;

public interface ViewInvalidateSection<T> {
    void invalidate(T resource);
}
