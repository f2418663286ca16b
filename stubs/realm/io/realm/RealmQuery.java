// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm;

import android.os.Handler;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/** Conditions (field path equals value) and sort keys over the stored objects of one class; can be run again. */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>(); // [path, value]
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    Store store() {
        return realm.store;
    }

    public Realm getRealm() {
        return realm;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return condition(field, value);
    }

    private RealmQuery<E> condition(String field, Object value) {
        conditions.add(new Object[]{field, value});
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<Object> c = Comparator.comparing(o -> (Comparable) Store.path(o, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        if (sort == Sort.DESCENDING) c = c.reversed();
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    /** The managed objects that match, in order. */
    @SuppressWarnings("unchecked")
    List<E> run() {
        Store store = store();
        store.lock.lock();
        try {
            List<E> out = new ArrayList<>();
            for (Object o : store.table(clazz)) if (matches(o)) out.add((E) o);
            if (order != null) out.sort(order);
            return out;
        } finally {
            store.lock.unlock();
        }
    }

    private boolean matches(Object o) {
        for (Object[] c : conditions) {
            Object v = Store.path(o, (String) c[0]);
            boolean same = v instanceof Number && c[1] instanceof Number
                    ? new BigDecimal(v.toString()).compareTo(new BigDecimal(c[1].toString())) == 0
                    : Objects.equals(v, c[1]);
            if (!same) return false;
        }
        return true;
    }

    public E findFirst() {
        List<E> all = run();
        return all.isEmpty() ? null : all.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, false);
    }

    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this, true);
    }

    /** A placeholder at once; it is filled in on this thread's Looper, and again after every later commit. */
    public E findFirstAsync() {
        E placeholder;
        try {
            placeholder = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName() + ": it needs a no-arg constructor", e);
        }
        RealmObject o = (RealmObject) placeholder;
        o.pending = true;
        o.invalid = true;
        o.query = this;
        Handler h = store().watch(o);
        h.post(o::reload);
        return placeholder;
    }
}
