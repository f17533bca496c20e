// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: attributes for RealmObjectSchema.addField in migrations.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
