// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: the migration callback set on RealmConfiguration.Builder.migration(...). The
// in-memory store never has an older on-disk version, so the stand-in never invokes it itself.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
