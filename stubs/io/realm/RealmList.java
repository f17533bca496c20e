// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmList, a plain ArrayList used for to-many fields of model classes. Storing a
// model cascades into model elements of its RealmList fields (see RealmStore).
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public RealmList() {
    }
}
