package com.evrarel.jalnonor.activity

import app.base.LoadingActivity
import com.evrarel.jalnonor.network.entity.Challenge

/**
 * One challenge: its arts and the user's progress (issue 9 writes the screen). The challenge is
 * handed over in KeyValueStore under "LEY_BASE_CHALLENGE".
 */
class ChallengeActivity : LoadingActivity() {

    /** Posted under "challenge-changed" when the user's progress on a challenge changes. */
    class ChallengeChangedEvent(val challenge: Challenge?)
}
