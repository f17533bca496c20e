// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: DynamicRealm, the string-keyed view a RealmMigration works on: a RealmSchema of
// classes, each holding its rows as DynamicRealmObject maps. Realm opens one only to migrate a
// file of an older schema version; the in-memory store never has one, so the stand-in never
// opens a DynamicRealm. It has the members the app's migration calls. Not thread safe.
package io.realm;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    private DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** Creates a row of a class with a primary key; a key already used throws. */
    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema cls = requireClass(className);
        String pk = cls.getPrimaryKey();
        if (pk == null) {
            throw new IllegalStateException(className + " has no primary key defined");
        }
        for (DynamicRealmObject row : cls.rows) {
            if (ModelInfo.same(row.values.get(pk), primaryKeyValue)) {
                throw new RealmPrimaryKeyConstraintException(
                        "Primary key value already exists: " + primaryKeyValue + " .(" + className + ")");
            }
        }
        DynamicRealmObject row = new DynamicRealmObject(cls);
        row.values.put(pk, primaryKeyValue);
        cls.rows.add(row);
        return row;
    }

    private RealmObjectSchema requireClass(String className) {
        RealmObjectSchema cls = schema.get(className);
        if (cls == null) {
            throw new IllegalArgumentException("Class does not exist in the schema: " + className);
        }
        return cls;
    }
}
