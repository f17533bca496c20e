// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the Realm entry point (init, default/named instances over the in-memory store,
// transactions, writes with cascade, queries, deletes, detached copies).
//
// Storage semantics: objects are stored by identity. copyToRealm/copyToRealmOrUpdate return the
// very instance they were given, and insert/insertOrUpdate store that instance too, so later
// changes to it are what every later query sees. An object whose primary key is already
// stored replaces the stored instance (for all four calls: the stand-in never rejects a
// duplicate key here). Writes are accepted outside transactions as well.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

public class Realm implements Closeable {

    /** Work run inside executeTransaction (Kotlin callers pass a lambda). */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static volatile File defaultDirectory;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private volatile boolean closed;
    private int txDepth;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = configuration.store();
    }

    // ---- setup --------------------------------------------------------------------------------

    /** Remembers the files directory (for getPath only) and sets a default configuration. A null context is accepted. */
    public static synchronized void init(Context context) {
        if (context != null) {
            try {
                defaultDirectory = context.getFilesDir();
            } catch (RuntimeException ignored) {
                defaultDirectory = null;
            }
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static File defaultDirectory() {
        return defaultDirectory;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /** Works without init too (then the default configuration is created on first use). */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            init(null);
        }
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    /** Empties the store of this configuration's name. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        configuration.store().deleteAll();
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** No-op: every read already sees the latest state. */
    public void refresh() {
    }

    // ---- transactions -------------------------------------------------------------------------

    public void beginTransaction() {
        store.begin();
        txDepth++;
    }

    public void commitTransaction() {
        checkInTransaction();
        txDepth--;
        store.commit();
    }

    /**
     * Undoes which objects were stored or deleted since the outermost begin; field values changed
     * on stored instances stay changed (they are the caller's own objects).
     */
    public void cancelTransaction() {
        checkInTransaction();
        txDepth--;
        store.cancel();
    }

    public boolean isInTransaction() {
        return txDepth > 0;
    }

    /** Runs the transaction on the calling thread; on an exception it is cancelled and rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        boolean done = false;
        try {
            transaction.execute(this);
            done = true;
        } finally {
            if (isInTransaction()) {
                if (done) {
                    commitTransaction();
                } else {
                    cancelTransaction();
                }
            }
        }
    }

    private void checkInTransaction() {
        if (txDepth <= 0) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- writes -------------------------------------------------------------------------------

    public <E extends RealmModel> E copyToRealm(E object) {
        checkNotNull(object);
        store.store(object);
        return object;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E o : objects) {
            result.add(copyToRealm(o));
        }
        return result;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copyToRealm(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return copyToRealm(objects);
    }

    public void insert(RealmModel object) {
        checkNotNull(object);
        store.store(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) {
            insert(o);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        insert(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        insert(objects);
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    // ---- reads and copies ---------------------------------------------------------------------

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store.rows(clazz));
    }

    /** A detached deep copy (see ModelInfo.detach); @Ignore fields keep constructor defaults. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) ModelInfo.detach(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E o : objects) {
            result.add((E) ModelInfo.detach(o, done));
        }
        return result;
    }

    // ---- deletes ------------------------------------------------------------------------------

    public void delete(Class<? extends RealmModel> clazz) {
        store.deleteClass(clazz);
    }

    public void deleteAll() {
        store.deleteAll();
    }
}
