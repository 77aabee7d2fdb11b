package com.norvotro.alligator.framework.widget.recyclerview;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.framework.widget.recyclerview.util.ProviderDelegate;

import java.util.List;

/**
 * An adapter whose rows are drawn by item providers, one per view type. Subclasses map each item
 * to a view type, register their providers in {@link #registerItemProvider()}, and call
 * {@link #finishInitialize()} at the end of their constructor.
 * <p>
 * A tap on a row goes to the adapter's item click listener when one is set, else to the row's
 * provider; long taps likewise.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(@Nullable List<T> data) {
        super(data);
    }

    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
    }

    protected abstract int getViewType(T data);

    public abstract void registerItemProvider();

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mProviderDelegate.getProvider(viewType).layout());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void convert(V helper, T item) {
        BaseItemProvider<T, V> provider = providerOf(helper);
        provider.convert(helper, item, helper.getLayoutPosition() - getHeaderLayoutCount());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindViewClickListener(final V holder) {
        holder.itemView.setOnClickListener(v -> {
            int position = dataPosition(holder);
            if (position < 0) {
                return;
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(this, v, position);
            } else {
                providerOf(holder).onClick(holder, mData.get(position), position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = dataPosition(holder);
            if (position < 0) {
                return false;
            }
            if (mOnItemLongClickListener != null) {
                return mOnItemLongClickListener.onItemLongClick(this, v, position);
            }
            return providerOf(holder).onLongClick(holder, mData.get(position), position);
        });
    }

    /**
     * The provider of a row, handed the adapter's current context and data.
     */
    @SuppressWarnings("unchecked")
    private BaseItemProvider<T, V> providerOf(V holder) {
        BaseItemProvider<T, V> provider = mProviderDelegate.getProvider(holder.getItemViewType());
        provider.mContext = holder.getContext();
        provider.mData = mData;
        return provider;
    }
}
