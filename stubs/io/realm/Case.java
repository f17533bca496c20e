// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: case sensitivity for string conditions (equalTo, contains, ...) in RealmQuery.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
