// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmObjectSchema, one class of a DynamicRealm: its fields (type, primary key)
// and, in the stand-in, its rows. Adding a field gives existing rows the default value (0/false
// for primitive types, an empty list for list fields, null otherwise); removing a field drops it
// from every row. Every change returns this schema so calls can be chained.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    /** Work applied to each row by transform (Kotlin callers pass a lambda). */
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    /** What the schema knows of one field. */
    static final class FieldInfo {
        final Class<?> type; // value class; RealmList for list fields, null for object links

        FieldInfo(Class<?> type) {
            this.type = type;
        }

        Object defaultValue() {
            if (type == RealmList.class) {
                return new RealmList<>();
            }
            if (type == null) {
                return null;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == long.class) {
                return 0L;
            }
            if (type == int.class) {
                return 0;
            }
            if (type == short.class) {
                return (short) 0;
            }
            if (type == byte.class) {
                return (byte) 0;
            }
            if (type == float.class) {
                return 0f;
            }
            if (type == double.class) {
                return 0d;
            }
            return null;
        }
    }

    private final String className;
    final Map<String, FieldInfo> fields = new LinkedHashMap<>();
    final List<DynamicRealmObject> rows = new ArrayList<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        List<FieldAttribute> attrs = Arrays.asList(attributes);
        boolean pk = attrs.contains(FieldAttribute.PRIMARY_KEY);
        if (pk && primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        }
        put(fieldName, new FieldInfo(fieldType));
        if (pk) {
            primaryKey = fieldName;
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return put(fieldName, new FieldInfo(null));
    }

    /** A list of links to objectSchema's class. */
    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return put(fieldName, new FieldInfo(RealmList.class));
    }

    /** A list of primitive values (String, Long, ...). */
    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return put(fieldName, new FieldInfo(RealmList.class));
    }

    public RealmObjectSchema removeField(String fieldName) {
        requireField(fieldName);
        fields.remove(fieldName);
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        for (DynamicRealmObject row : rows) {
            row.values.remove(fieldName);
        }
        return this;
    }

    /** Runs function on every row of this class (over a copy of the row list). */
    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : new ArrayList<>(rows)) {
            function.apply(row);
        }
        return this;
    }

    FieldInfo requireField(String fieldName) {
        FieldInfo f = fields.get(fieldName);
        if (f == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        return f;
    }

    private RealmObjectSchema put(String fieldName, FieldInfo info) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, info);
        for (DynamicRealmObject row : rows) {
            row.values.put(fieldName, info.defaultValue());
        }
        return this;
    }
}
