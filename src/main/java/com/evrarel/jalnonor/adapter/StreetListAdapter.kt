/*
 * Chooses each street row's layout from the item's type field: type 1 gets TYPE_PIC, and any other
 * type, or a null item, gets TYPE_ALT. The two registered providers must report these constants as
 * their view types.
 */
package com.evrarel.jalnonor.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.evrarel.jalnonor.bean.StreetMultipleEntity
import jalnonor.ui.StreetProvider
import jalnonor.ui.StreetAltProvider

class StreetListAdapter(mDatas: MutableList<StreetMultipleEntity>) : MultipleItemRvAdapter<StreetMultipleEntity, BaseViewHolder>(mDatas) {

    init {
        // Must run in the constructor so that registerItemProvider fills the provider delegate
        // before any binding.
        finishInitialize()
    }

    override fun getViewType(item: StreetMultipleEntity?): Int {
        return when(item?.type) {
            1 -> TYPE_PIC
            else -> TYPE_ALT
        }
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(StreetProvider())
        mProviderDelegate.registerProvider(StreetAltProvider())
    }

    companion object {
        const val TYPE_PIC = 100
        const val TYPE_ALT = 200
    }

}
