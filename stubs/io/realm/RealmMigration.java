// Stand-in for Realm's io.realm.RealmMigration: called when a store is opened with a schema version other than its own.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
