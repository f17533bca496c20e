// Stand-in for AppLovin MAX's com.applovin.mediation.MaxReward: the reward handed to
// onUserRewarded (the app reads none of its members).
package com.applovin.mediation;

public interface MaxReward {
}
