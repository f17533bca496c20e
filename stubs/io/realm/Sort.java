// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the sort direction used by RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
