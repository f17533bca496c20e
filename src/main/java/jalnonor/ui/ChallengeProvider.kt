/*
 * Supplies view type 100 and the item_challenge layout for Challenge rows in a provider-based
 * adapter, where the type number picks this provider.
 */
package jalnonor.ui

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.Challenge

// 竞赛提供者
internal class ChallengeProvider: BaseItemProvider<Challenge, BaseViewHolder>() {

    override fun viewType(): Int {
        // Must differ from the type of any other provider registered on the same adapter.
        return 100
    }

    override fun layout(): Int {
        return R.layout.item_challenge
    }

    override fun onClick(helper: BaseViewHolder?, data: Challenge?, position: Int) {

    }

    override fun convert(helper: BaseViewHolder, data: Challenge, position: Int) {

    }

}
