// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: thrown by DynamicRealm.createObject when the primary key value is taken.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
