/*
 * Lists challenges through two item providers, chosen per item. A challenge whose id is "header"
 * gets view type 100, and every other challenge gets 200. Clicks reported by the item provider are
 * passed on to the listener given at construction.
 */
package com.evrarel.jalnonor.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.evrarel.jalnonor.network.entity.Challenge
import jalnonor.ui.ChallengeProvider

class FChallengeAdapter(mDatas: List<Challenge>, private val onItemClick: OnItemClickListener)
    :MultipleItemRvAdapter<Challenge, BaseViewHolder>(mDatas) {

    init {
        // finishInitialize sets up the provider delegate and calls registerItemProvider; without
        // this call, no provider is registered.
        finishInitialize()
    }

    interface OnItemClickListener {
        fun onItemClicked(item: Any?)
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(ChallengeProvider())
        mProviderDelegate.registerProvider(ChallengeItemProvider(object: OnItemClickListener {
            override fun onItemClicked(item: Any?) {
                onItemClick?.onItemClicked(item)
            }
        }))
    }

    override fun getViewType(item: Challenge?): Int {
        if ("header" == item?.id) {
            return 100
        }
        return 200
    }

    companion object
}
