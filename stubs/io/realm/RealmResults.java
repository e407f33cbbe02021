// Stand-in for Realm's io.realm.RealmResults: the stored objects a RealmQuery matched (a snapshot, not a live view).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Deletes these objects from the store (inside a transaction); true if any was deleted. */
    public boolean deleteAllFromRealm() {
        boolean deleted = realm.delete(clazz, new ArrayList<>(objects));
        objects.clear();
        return deleted;
    }
}
