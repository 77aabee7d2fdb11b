/*
 * Keeps one item provider per view type, keyed by the type each provider reports, and hands it
 * back by that type.
 */
package com.norvotro.alligator.framework.widget.recyclerview.util;

import android.util.SparseArray;

import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;

/**
 * The item providers of a {@code MultipleItemRvAdapter}, one per view type.
 */
public class ProviderDelegate {

    private final SparseArray<BaseItemProvider> providers = new SparseArray<>();

    public void registerProvider(BaseItemProvider provider) {
        // A provider whose view type is already registered replaces the earlier one.
        providers.put(provider.viewType(), provider);
    }

    public BaseItemProvider getProvider(int viewType) {
        BaseItemProvider provider = providers.get(viewType);
        if (provider == null) {
            throw new ItemProviderException("no item provider registered for view type " + viewType);
        }
        return provider;
    }
}
