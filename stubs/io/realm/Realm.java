// Stand-in for Realm's io.realm.Realm: objects live in an in-process store per database file (no native engine).
// Writes copy objects in (fields marked @Ignore are not kept); queries return the stored objects, copyFromRealm detaches them.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Realm implements Closeable {
    public interface Transaction {
        void execute(Realm realm);
    }

    /** One database file: its schema version and a list of stored objects per class. */
    private static final class Store {
        long schemaVersion;
        Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        List<RealmObject> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
        }
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context appContext;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized Context context() {
        if (appContext == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        return appContext;
    }

    /** The configuration getDefaultInstance() opens. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    /** Opens the default configuration's store, running its migration if the store has another schema version. */
    public static synchronized Realm getDefaultInstance() {
        RealmConfiguration c = defaultConfiguration;
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        Store store = STORES.get(c.path);
        if (store == null) {
            store = new Store(c.schemaVersion);
            STORES.put(c.path, store);
        } else if (store.schemaVersion != c.schemaVersion) {
            // A store that has a higher version than the configuration is migrated downwards here,
            // while Realm rejects a lower schema version with IllegalArgumentException.
            if (c.migration == null) throw new IllegalStateException("Migration is required: schema version " + store.schemaVersion + " -> " + c.schemaVersion);
            c.migration.migrate(new DynamicRealm(), store.schemaVersion, c.schemaVersion);
            store.schemaVersion = c.schemaVersion;
        }
        return new Realm(store);
    }

    /** Runs the writes of transaction; if it throws, the store's contents are put back as they were. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
            Map<Class<?>, List<RealmObject>> before = new HashMap<>();
            store.tables.forEach((c, list) -> before.put(c, new ArrayList<>(list)));
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                // Only the lists of stored objects are put back. Fields changed on stored objects
                // keep their new values, unlike Realm, which cancels every change in the
                // transaction.
                store.tables = before;
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of object (inside a transaction) and returns that stored copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        E stored = copy(object);
        synchronized (store) {
            store.table(object.getClass()).add(stored);
        }
        return stored;
    }

    /** A detached copy of a stored object. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        return copy(object);
    }

    /** Detached copies of stored objects. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copy(object));
        return copies;
    }

    @Override
    public void close() {
        closed = true;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> snapshot(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            // Queries hand out the stored instances themselves. Setting their fields outside a
            // transaction changes the store and throws nothing, unlike Realm's managed objects.
            return new ArrayList<>((List<E>) store.table(clazz));
        }
    }

    boolean delete(Class<?> clazz, List<? extends RealmObject> objects) {
        checkInTransaction();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        gone.addAll(objects);
        synchronized (store) {
            return store.table(clazz).removeIf(gone::contains);
        }
    }

    /**
     * There is no thread check here, while Realm throws when an instance is used from a thread
     * other than the one that opened it.
     */
    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        Class<?> clazz = object.getClass();
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    // This is a shallow copy, so referenced objects and lists are shared. Realm's
                    // copyFromRealm copies deeply by default.
                    f.set(copy, f.get(object));
                }
            }
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-arg constructor", e);
        }
    }
}
