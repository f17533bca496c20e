// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the process-wide in-memory store, one per RealmConfiguration name. Objects are
// kept by identity (the instance handed to insertOrUpdate is the stored, "managed" one),
// one table per exact model class, keyed by primary key when the class has one. Storing cascades
// into linked models and RealmList fields. One reentrant lock per store serialises every read,
// write and transaction across threads. Not part of Realm's public API.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /** Rows a query runs over and can delete from. */
    interface Rows {
        List<Object> snapshot();

        void delete(Object row);
    }

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    static synchronized RealmStore forName(String name) {
        return STORES.computeIfAbsent(name, n -> new RealmStore());
    }

    /** Key wrapper for rows of classes without a primary key: each instance is its own key. */
    private static final class IdentityKey {
        final Object row;

        IdentityKey(Object row) {
            this.row = row;
        }
    }

    /** One class's rows in insertion order; an update keeps the replaced row's position. */
    private static final class Table {
        final LinkedHashMap<Object, Object> byKey = new LinkedHashMap<>();
        final IdentityHashMap<Object, Object> keyOf = new IdentityHashMap<>();

        Table copy() {
            Table t = new Table();
            t.byKey.putAll(byKey);
            t.keyOf.putAll(keyOf);
            return t;
        }

        void put(Object key, Object row) {
            Object old = byKey.put(key, row);
            if (old != null && old != row) {
                keyOf.remove(old);
            }
            keyOf.put(row, key);
        }

        boolean remove(Object row) {
            if (!keyOf.containsKey(row)) {
                return false;
            }
            byKey.remove(keyOf.remove(row));
            return true;
        }
    }

    final ReentrantLock lock = new ReentrantLock();
    private Map<Class<?>, Table> tables = new HashMap<>();
    private Map<Class<?>, Table> backup;
    private int txDepth;

    private Table table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new Table());
    }

    // ---- transactions -------------------------------------------------------------------------

    void begin() {
        lock.lock();
        if (txDepth++ == 0) {
            backup = new HashMap<>();
            for (Map.Entry<Class<?>, Table> e : tables.entrySet()) {
                backup.put(e.getKey(), e.getValue().copy());
            }
        }
    }

    void commit() {
        if (--txDepth == 0) {
            backup = null;
        }
        lock.unlock();
    }

    /** Restores which objects are stored (not field values changed on stored instances). */
    void cancel() {
        if (--txDepth == 0) {
            tables = backup;
            backup = null;
        }
        lock.unlock();
    }

    // ---- writes -------------------------------------------------------------------------------

    /**
     * Stores obj and, recursively, linked models and RealmList elements that are models. An
     * object whose primary key is already taken by another instance replaces that instance.
     * Null RealmList fields are set to empty lists, as a managed Realm object never has null lists.
     */
    void store(Object obj) {
        lock.lock();
        try {
            store(obj, new IdentityHashMap<>());
        } finally {
            lock.unlock();
        }
    }

    private void store(Object obj, IdentityHashMap<Object, Boolean> seen) {
        if (obj == null || seen.put(obj, Boolean.TRUE) != null) {
            return;
        }
        ModelInfo info = ModelInfo.of(obj.getClass());
        Table t = table(obj.getClass());
        if (!t.keyOf.containsKey(obj)) {
            t.put(info.primaryKey == null ? new IdentityKey(obj) : info.primaryKeyOf(obj), obj);
        }
        for (Field f : info.fields) {
            Object v = ModelInfo.read(f, obj);
            if (v == null && f.getType() == RealmList.class) {
                ModelInfo.write(f, obj, new RealmList<>());
            } else if (v instanceof RealmModel) {
                store(v, seen);
            } else if (v instanceof Collection) {
                for (Object e : (Collection<?>) v) {
                    if (e instanceof RealmModel) {
                        store(e, seen);
                    }
                }
            }
        }
    }

    boolean delete(Object obj) {
        lock.lock();
        try {
            Table t = tables.get(obj.getClass());
            return t != null && t.remove(obj);
        } finally {
            lock.unlock();
        }
    }

    void deleteAll() {
        lock.lock();
        try {
            tables.clear();
        } finally {
            lock.unlock();
        }
    }

    // ---- reads --------------------------------------------------------------------------------

    /** Rows of exactly this class (not subclasses), in table order, as a new list. */
    Rows rows(final Class<?> type) {
        return new Rows() {
            @Override
            public List<Object> snapshot() {
                lock.lock();
                try {
                    Table t = tables.get(type);
                    return t == null ? new ArrayList<>() : new ArrayList<>(t.byKey.values());
                } finally {
                    lock.unlock();
                }
            }

            @Override
            public void delete(Object row) {
                RealmStore.this.delete(row);
            }
        };
    }
}
