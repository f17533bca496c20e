// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAdFormat: the ad format the app names.
package com.applovin.mediation;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    private MaxAdFormat() {
    }
}
