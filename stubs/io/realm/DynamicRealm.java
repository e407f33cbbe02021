// Stand-in for Realm's io.realm.DynamicRealm: the handle RealmMigration.migrate gets for a store opened at another schema version.
package io.realm;

public final class DynamicRealm {
    /**
     * This is empty here, while Realm's DynamicRealm gives a migration access to the schema and
     * the objects.
     */
    DynamicRealm() {
    }
}
