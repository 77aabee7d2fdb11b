/*
 * The four states a Resource can report, one per ViewInvalidateSectionV2 callback.
 */
package com.norvotro.core.mvvm;

public enum Status {
    SUCCESS,
    EMPTY,
    ERROR,
    LOADING
}
