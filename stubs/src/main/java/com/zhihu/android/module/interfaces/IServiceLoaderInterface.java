// Stand-in for com.zhihu.android.module.interfaces.IServiceLoaderInterface of the zhihu module SDK
// (not served).
package com.zhihu.android.module.interfaces;

/**
 * Marks an interface whose implementations InstanceProvider.loadService finds.
 */
public interface IServiceLoaderInterface {
}
