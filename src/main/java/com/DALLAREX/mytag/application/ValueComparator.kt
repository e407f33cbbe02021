package com.dallarex.mytag.application

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * Set as the Realm migration in MyApplication, so it runs when the stored schema version differs
 * from the configured one.
 */
internal object ValueComparator: RealmMigration {
    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        // Only compares the versions; no schema changes are applied
        if (oldVersion < newVersion) -1 else if (oldVersion == newVersion) 0 else 1
    }

}
