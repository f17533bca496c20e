package util

/**
 * The amounts of the one-time share reward: how many brush and bucket uses sharing a finished art
 * or street earns (StreetActivity assigns them before the first share).
 */
class RewardConfig private constructor() {

    fun brushReward(): Int = SHARE_REWARD_BRUSH

    fun bucketReward(): Int = SHARE_REWARD_BUCKET

    companion object {
        private const val SHARE_REWARD_BRUSH = 2
        private const val SHARE_REWARD_BUCKET = 2

        val instance = RewardConfig()
    }
}
