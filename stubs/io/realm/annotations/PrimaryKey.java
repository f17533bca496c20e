// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: @PrimaryKey, read at run time by the store to key objects (field target only, so
// Kotlin puts it on the backing field of a property or constructor property).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
