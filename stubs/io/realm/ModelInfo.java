// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: reflective metadata for model classes (stored fields, @PrimaryKey field), field
// reads/writes by name or dotted path, value comparison for queries and sorting, and the
// detached deep copy used by Realm.copyFromRealm. Not part of Realm's public API.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ModelInfo {
    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    /** Stored fields: every non-static, non-transient, non-synthetic field without @Ignore. */
    final List<Field> fields = new ArrayList<>();
    final Map<String, Field> byName = new LinkedHashMap<>();
    /** The @PrimaryKey field, or null when the class has none. */
    final Field primaryKey;

    private ModelInfo(Class<?> type) {
        this.type = type;
        Field pk = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.isAnnotationPresent(Ignore.class) || byName.containsKey(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
                byName.put(f.getName(), f);
                if (pk == null && f.isAnnotationPresent(PrimaryKey.class)) {
                    pk = f;
                }
            }
        }
        primaryKey = pk;
    }

    static ModelInfo of(Class<?> type) {
        return CACHE.computeIfAbsent(type, ModelInfo::new);
    }

    Field field(String name) {
        Field f = byName.get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' is not a stored field of " + type.getName());
        }
        return f;
    }

    static Object read(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read " + f, e);
        }
    }

    static void write(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot write " + f, e);
        }
    }

    Object primaryKeyOf(Object obj) {
        return primaryKey == null ? null : read(primaryKey, obj);
    }

    /** Value of one field of a stored object. */
    static Object get(Object row, String name) {
        return read(of(row.getClass()).field(name), row);
    }

    /**
     * Values reached by a field name or dotted path ("art.id"); a list on the way fans out, so a
     * condition on a path matches when any reached value matches (as Realm does for links).
     */
    static List<Object> values(Object row, String path) {
        String[] parts = path.split("\\.");
        List<Object> current = Collections.singletonList(row);
        for (int i = 0; i < parts.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    continue;
                }
                Object v = get(o, parts[i]);
                if (v instanceof Collection && i < parts.length - 1) {
                    next.addAll((Collection<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    /** Order used by sorting and range conditions: null first, numbers by value, then natural. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getName() + " with " + b.getClass().getName());
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return java.util.Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    static Object newInstance(Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Model class needs a no-argument constructor: " + type.getName(), e);
        }
    }

    /**
     * Detached copy: a new instance (so @Ignore fields keep their constructor defaults) with every
     * stored field copied; linked models and RealmLists are copied too, byte arrays are cloned.
     */
    static Object detach(Object value, IdentityHashMap<Object, Object> done) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object o : (RealmList<?>) value) {
                list.add(detach(o, done));
            }
            return list;
        }
        if (!(value instanceof RealmModel)) {
            return value;
        }
        Object copy = done.get(value);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(value.getClass());
        done.put(value, copy);
        for (Field f : of(value.getClass()).fields) {
            write(f, copy, detach(read(f, value), done));
        }
        return copy;
    }
}
