// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAd (the SDK cannot be had here): a loaded
// ad as the listeners see it, with the one member the app reads.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
