// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmSchema, the named classes of a DynamicRealm (see DynamicRealm).
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /** The class with this name, or null when there is none. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /** Adds a new empty class; throws when the name is already taken. */
    public RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema cls = new RealmObjectSchema(className);
        classes.put(className, cls);
        return cls;
    }
}
