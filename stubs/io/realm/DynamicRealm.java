// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: DynamicRealm, the string-keyed view migrations work on. In the stand-in it is a
// small separate model per configuration name (a RealmSchema of classes, each holding its rows
// as DynamicRealmObject maps); it does not mirror the typed objects of Realm. Since the
// in-memory store never has an older version on disk, Realm never runs a migration itself;
// tests can open this view, create rows and call a RealmMigration by hand. Not thread safe:
// meant for single-threaded migration code.
package io.realm;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicRealm implements Closeable {
    private static final Map<String, RealmSchema> SCHEMAS = new HashMap<>();

    private final RealmConfiguration configuration;
    private final RealmSchema schema;
    private boolean closed;

    private DynamicRealm(RealmConfiguration configuration, RealmSchema schema) {
        this.configuration = configuration;
        this.schema = schema;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        synchronized (SCHEMAS) {
            RealmSchema schema = SCHEMAS.computeIfAbsent(configuration.getRealmFileName(), n -> new RealmSchema());
            return new DynamicRealm(configuration, schema);
        }
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    /** Creates a row of a class with a primary key; a key already used throws. */
    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema cls = requireClass(className);
        String pk = cls.getPrimaryKey();
        if (pk == null) {
            throw new IllegalStateException(className + " has no primary key defined");
        }
        for (DynamicRealmObject row : cls.rows) {
            if (ModelInfo.same(row.get(pk), primaryKeyValue)) {
                throw new RealmPrimaryKeyConstraintException(
                        "Primary key value already exists: " + primaryKeyValue + " .(" + className + ")");
            }
        }
        DynamicRealmObject row = new DynamicRealmObject(cls);
        row.values.put(pk, primaryKeyValue);
        cls.rows.add(row);
        return row;
    }

    /** Query over one dynamic class's rows (same conditions as typed queries). */
    public RealmQuery<DynamicRealmObject> where(String className) {
        final RealmObjectSchema cls = requireClass(className);
        return new RealmQuery<>(new RealmStore.Rows() {
            @Override
            public List<Object> snapshot() {
                return new ArrayList<>(cls.rows);
            }

            @Override
            public void delete(Object row) {
                cls.rows.remove(row);
            }
        });
    }

    private RealmObjectSchema requireClass(String className) {
        RealmObjectSchema cls = schema.get(className);
        if (cls == null) {
            throw new IllegalArgumentException("Class does not exist in the schema: " + className);
        }
        return cls;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
