// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the RealmModel marker interface that stored model classes implement.
package io.realm;

public interface RealmModel {
}
