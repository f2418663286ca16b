// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The managed objects a query found: a live view, re-run on its thread's Looper after every commit (async
 * results always; sync ones when made on a Looper thread, else they stay as found).
 */
public class RealmResults<E extends RealmModel> extends java.util.AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> rows = new ArrayList<>();
    private volatile boolean loaded;
    private Object print;

    RealmResults(RealmQuery<E> query, boolean async) {
        this.query = query;
        if (async) {
            Handler h = query.store().watch(this);
            h.post(this::reload);
        } else {
            reload();
            if (Looper.myLooper() != null) query.store().watch(this);
        }
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isValid() {
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /** Re-runs the query; on first load or a change of content, calls the listeners. */
    void reload() {
        Store store = query.store();
        List<E> now;
        Object p;
        store.lock.lock();
        try {
            now = query.run();
            p = Store.print(now);
        } finally {
            store.lock.unlock();
        }
        boolean changed = !loaded || !p.equals(print);
        rows = now;
        print = p;
        loaded = true;
        if (changed) for (RealmChangeListener<RealmResults<E>> l : listeners) l.onChange(this);
    }
}
