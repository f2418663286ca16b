// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A handle on the store of a configuration name. The stores are static and survive the handles; a thread is in a
 * transaction while it holds its store's lock, so every handle of that store on that thread sees the transaction.
 */
public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        return t;
    });
    private static Context appContext;
    private static RealmConfiguration defaultConfig;

    final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized void checkInit() {
        if (appContext == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfig = configuration;
    }

    public static synchronized void removeDefaultConfiguration() {
        defaultConfig = null;
    }

    /** Opens the store of the default configuration, creating it if none; a store made with another key won't open. */
    public static Realm getDefaultInstance() {
        RealmConfiguration c;
        synchronized (Realm.class) {
            c = defaultConfig;
        }
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        Store old = null;
        Realm realm;
        synchronized (STORES) {
            Store s = STORES.get(c.name);
            if (s != null && !Arrays.equals(s.key, c.key)) {
                throw new IllegalStateException("Unable to open a realm at '" + c.name + "': decryption failed (wrong key)");
            }
            if (s != null && s.schemaVersion != c.schemaVersion) {
                if (!c.deleteIfMigrationNeeded) throw new IllegalStateException("Migration is required for '" + c.name + "'");
                old = STORES.remove(c.name);
                s = null;
            }
            if (s == null) STORES.put(c.name, s = new Store(c.key, c.schemaVersion));
            realm = new Realm(s);
        }
        if (old != null) clear(old);
        return realm;
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        Store s;
        synchronized (STORES) {
            s = STORES.remove(configuration.name);
        }
        if (s != null) clear(s);
        return s != null;
    }

    /** Its objects become invalid (taken outside the STORES lock: a transaction may be opening handles). */
    private static void clear(Store s) {
        s.lock.lock();
        try {
            s.deleteAll();
        } finally {
            s.lock.unlock();
        }
    }

    /** Nothing to release: the store lives on. */
    public void close() {
    }

    // ---- transactions

    public boolean isInTransaction() {
        return store.lock.isHeldByCurrentThread();
    }

    public void beginTransaction() {
        if (isInTransaction()) throw new IllegalStateException("The Realm is already in a write transaction");
        store.lock.lock();
        store.begin();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.end(false);
        store.lock.unlock();
        store.changed();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.end(true);
        store.lock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** Runs the transaction on a background thread with its own handle on this store, commits, then notifies. */
    public void executeTransactionAsync(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        ASYNC.execute(() -> new Realm(store).executeTransaction(transaction));
    }

    private void checkInTransaction() {
        if (!isInTransaction()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    // ---- writes

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        store.put(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        for (RealmModel o : new ArrayList<>(objects)) store.put(o);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return store.put(object);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.delete(clazz);
    }

    public void deleteAll() {
        checkInTransaction();
        store.deleteAll();
    }

    // ---- reads

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** A detached deep copy. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        if (!RealmObject.isValid(object)) throw new IllegalArgumentException("Only valid objects can be copied from Realm.");
        store.lock.lock();
        try {
            return Store.copyObject(object);
        } finally {
            store.lock.unlock();
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(copyFromRealm(o));
        return out;
    }
}
