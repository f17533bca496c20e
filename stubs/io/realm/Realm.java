// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the Realm entry point (init, default/named instances over the in-memory store,
// transactions, writes with cascade, queries, deletes, detached copies).
//
// Storage semantics: objects are stored by identity. insertOrUpdate stores the very instance it
// is given, so later changes to it are what every later query sees. An object whose primary key
// is already stored replaces the stored instance. Writes are accepted outside transactions as
// well.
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

    private final RealmStore store;

    private Realm(RealmConfiguration configuration) {
        this.store = configuration.store();
    }

    // ---- setup --------------------------------------------------------------------------------

    /** Remembers the files directory (the default configuration's directory) and sets a default configuration. A null context is accepted. */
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

    /** Nothing to release: the store lives in memory for the whole process. */
    public void close() {
    }

    // ---- transactions -------------------------------------------------------------------------

    /**
     * Runs the transaction on the calling thread. On an exception it is cancelled (which objects
     * were stored or deleted is undone; field values changed on stored instances stay changed, as
     * they are the caller's own objects) and rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        store.begin();
        try {
            transaction.execute(this);
        } catch (Throwable t) {
            store.cancel();
            throw t;
        }
        store.commit();
    }

    // ---- writes -------------------------------------------------------------------------------

    public void insertOrUpdate(RealmModel object) {
        checkNotNull(object);
        store.store(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) {
            insertOrUpdate(o);
        }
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

    /** Detached deep copies (see ModelInfo.detach); @Ignore fields keep constructor defaults. */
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

    public void deleteAll() {
        store.deleteAll();
    }
}
