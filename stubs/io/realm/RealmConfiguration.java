// Stand-in for Realm's io.realm.RealmConfiguration: names the store (a file name under the app's files folder) and its schema version.
package io.realm;

import android.content.Context;

import java.io.File;

public final class RealmConfiguration {
    final String path;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(String path, long schemaVersion, RealmMigration migration) {
        this.path = path;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static final class Builder {
        private final Context context = Realm.context();
        private String fileName = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        /** Sets the schema version. */
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 or higher");
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** Sets the store's file name. */
        public Builder name(String fileName) {
            if (fileName == null || fileName.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            this.fileName = fileName;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(context.getFilesDir(), fileName).getAbsolutePath(), schemaVersion, migration);
        }
    }
}
