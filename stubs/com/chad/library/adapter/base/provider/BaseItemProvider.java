// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written for this project.
// This file: BaseItemProvider, one row type of a MultipleItemRvAdapter: its view type, its layout,
// how it binds a row and what a click on the row does.
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    /** The context of the row being bound; set by the adapter before each convert. */
    public Context mContext;
    /** The adapter's data list. */
    public List<T> mData;

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);

    public void onClick(V helper, T data, int position) {
    }
}
