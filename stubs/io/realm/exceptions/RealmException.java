// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the general Realm runtime exception (thrown e.g. when a model cannot be built).
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RealmException(String message, Throwable cause) {
        super(message, cause);
    }
}
