// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: DynamicRealmObject, one row of a DynamicRealm class: a map of field name to value,
// checked against the class's fields (see RealmObjectSchema).
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final RealmObjectSchema schema;
    final Map<String, Object> values = new LinkedHashMap<>();

    DynamicRealmObject(RealmObjectSchema schema) {
        this.schema = schema;
        for (Map.Entry<String, RealmObjectSchema.FieldInfo> f : schema.fields.entrySet()) {
            values.put(f.getKey(), f.getValue().defaultValue());
        }
    }

    /** The value of a String field (null when unset); throws for other field types. */
    public String getString(String fieldName) {
        RealmObjectSchema.FieldInfo f = schema.requireField(fieldName);
        if (f.type != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String field");
        }
        return (String) values.get(fieldName);
    }

    public void set(String fieldName, Object value) {
        schema.requireField(fieldName);
        values.put(fieldName, value);
    }
}
