// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the interface Realm's generated proxies implement. Model classes test for it; in
// the stand-in no object is ever a proxy.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
