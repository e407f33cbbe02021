// Stand-in for Realm's io.realm.RealmObject: the base class of objects the in-process store (see Realm) keeps.
package io.realm;

public abstract class RealmObject {
}
