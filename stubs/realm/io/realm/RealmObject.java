// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the stored classes. Its own fields (transient: neither the store nor Gson sees them) hold the
 * hidden state; all false/null means a plain detached object.
 */
public abstract class RealmObject implements RealmModel {
    transient boolean invalid;   // deleted, or an async placeholder with no match
    transient boolean pending;   // an async placeholder not loaded yet
    transient RealmQuery<?> query; // the query behind an async placeholder
    private transient Object print; // the content last shown by an async placeholder
    private transient List<RealmChangeListener<?>> listeners;

    protected RealmObject() {
    }

    public final boolean isValid() {
        return !invalid;
    }

    public final boolean isLoaded() {
        return !pending;
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (listeners == null) listeners = new CopyOnWriteArrayList<>();
        listeners.add(listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listeners != null) listeners.remove(listener);
    }

    public final void removeAllChangeListeners() {
        if (listeners != null) listeners.clear();
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return object != null && (!(object instanceof RealmObject) || ((RealmObject) object).isValid());
    }

    public static <E extends RealmModel> boolean isLoaded(E object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isLoaded();
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        realmObject(object).addChangeListener(listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener<E> listener) {
        realmObject(object).removeChangeListener(listener);
    }

    private static RealmObject realmObject(Object object) {
        if (object instanceof RealmObject) return (RealmObject) object;
        throw new IllegalArgumentException("Only RealmObjects can have change listeners");
    }

    /** Async placeholder: takes the fields of the current match; on first load or a change, calls the listeners. */
    @SuppressWarnings("unchecked")
    void reload() {
        Store store = query.store();
        boolean found;
        Object p;
        store.lock.lock();
        try {
            Object match = query.findFirst();
            found = match != null;
            if (found) Store.copyFields(match, this);
            p = found ? Store.print(this) : null;
        } finally {
            store.lock.unlock();
        }
        boolean changed = pending || !Objects.equals(p, print);
        pending = false;
        invalid = !found;
        print = p;
        if (changed && listeners != null) {
            for (RealmChangeListener<?> l : listeners) ((RealmChangeListener<Object>) l).onChange(this);
        }
    }
}
