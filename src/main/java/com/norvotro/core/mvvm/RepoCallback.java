/*
 * Callbacks for a repository call: a cache check by data key and type, and then the call's result.
 */
package com.norvotro.core.mvvm;

import java.lang.reflect.Type;

public interface RepoCallback<T> {
    void callCache(String dataKey, boolean hasCache, Type type);

    void onCall(RepoCallEntry<T> result);
}
