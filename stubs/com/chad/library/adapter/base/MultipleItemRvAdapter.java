// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written for this project.
// This file: MultipleItemRvAdapter, a BaseQuickAdapter whose data rows come in several types.
// The subclass maps each item to a view type (getViewType) and registers one BaseItemProvider per
// type (registerItemProvider, run by finishInitialize); the provider gives the row layout, binds
// the row and handles a click on it when the adapter has no item listener of its own.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {
    private SparseArray<BaseItemProvider> mItemProviders;
    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    /** Registers the providers; the subclass calls it once, before any row is created. */
    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
        mItemProviders = mProviderDelegate.getItemProviders();
        for (int i = 0; i < mItemProviders.size(); i++) {
            mItemProviders.valueAt(i).mData = mData;
        }
    }

    /** The view type of this item; it must be the viewType() of a registered provider. */
    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(getItem(position));
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseItemProvider provider = mItemProviders.get(viewType);
        if (provider == null) throw new IllegalStateException("No item provider for view type " + viewType);
        return createBaseViewHolder(parent, provider.layout());
    }

    @Override
    protected void convert(V helper, T item) {
        BaseItemProvider provider = mItemProviders.get(helper.getItemViewType());
        provider.mContext = helper.itemView.getContext();
        provider.mData = mData;
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        provider.convert(helper, item, position);
        bindClick(helper, item, position, provider);
    }

    private void bindClick(final V helper, final T item, final int position, final BaseItemProvider provider) {
        if (getOnItemClickListener() == null) helper.itemView.setOnClickListener(v -> provider.onClick(helper, item, position));
    }
}
