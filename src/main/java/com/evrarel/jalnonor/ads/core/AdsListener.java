/*
 * An empty marker interface that declares no methods for implementers.
 */
package com.evrarel.jalnonor.ads.core;

public interface AdsListener {

}
