/*
 * Declares no members, so it behaves exactly like RepoCall.
 */
package com.norvotro.alligator.net;

import com.norvotro.core.mvvm.RepoCall;

public class CacheRepoCall<T> extends RepoCall<T> {


}
