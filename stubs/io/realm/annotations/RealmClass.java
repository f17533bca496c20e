// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the @RealmClass marker for model classes (informational only in the stand-in).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
