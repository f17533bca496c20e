// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmObject, the optional base class of model classes, with the instance and static
// deleteFromRealm / isManaged / isValid helpers. "Managed" means stored (by identity) in some
// in-memory store; an object removed from the store is simply unmanaged again, and still valid.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        RealmStore store = RealmStore.holding(object);
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.delete(object);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return RealmStore.holding(object) != null;
    }

    /** Unmanaged objects are valid in Realm too, so this is true for any non-null object. */
    public static <E extends RealmModel> boolean isValid(E object) {
        return object != null;
    }
}
