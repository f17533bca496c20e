// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: @Ignore, read at run time: such fields are not stored, queried or copied.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
