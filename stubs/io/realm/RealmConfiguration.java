// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmConfiguration and its Builder. The name selects the in-memory store (one
// store per name, shared by every Realm opened with that name); the directory is kept and can be
// read back, but nothing is ever written to disk. The store never holds an older schema, so the
// schema version and migration are checked and otherwise unused, as in Realm for a new file.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private static final String DEFAULT_REALM_NAME = "default.realm";

    private final File directory;
    private final String name;

    private RealmConfiguration(Builder b) {
        directory = b.directory;
        name = b.name;
    }

    public File getRealmDirectory() {
        return directory;
    }

    public String getRealmFileName() {
        return name;
    }

    RealmStore store() {
        return RealmStore.forName(name);
    }

    public static class Builder {
        private File directory = Realm.defaultDirectory();
        private String name = DEFAULT_REALM_NAME;

        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
