// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/** The objects of one configuration name, and the live async objects/results that follow it. */
final class Store {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock lock = new ReentrantLock(); // held by the thread in a transaction, and briefly by readers
    final byte[] key;
    final long schemaVersion;
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private Map<Class<?>, List<Object[]>> undo; // [stored object, copy] taken when the transaction began
    private final List<Watch> watches = new ArrayList<>();

    private static final class Watch {
        final WeakReference<Object> target;
        final Handler handler;

        Watch(Object target, Handler handler) {
            this.target = new WeakReference<>(target);
            this.handler = handler;
        }
    }

    Store(byte[] key, long schemaVersion) {
        this.key = key;
        this.schemaVersion = schemaVersion;
    }

    // ---- objects (callers hold the lock)

    List<Object> table(Class<?> c) {
        List<Object> t = tables.get(c);
        return t == null ? new ArrayList<>() : t;
    }

    @SuppressWarnings("unchecked")
    <E> E put(E obj) {
        List<Object> t = tables.computeIfAbsent(obj.getClass(), c -> new ArrayList<>());
        for (Object o : t) if (o == obj) return obj;
        Field pk = null;
        for (Field f : fields(obj.getClass())) if (f.isAnnotationPresent(PrimaryKey.class)) pk = f;
        if (pk != null) {
            Object id = get(pk, obj);
            for (Object o : t) {
                if (Objects.equals(get(pk, o), id)) {
                    copyFields(obj, o);
                    return (E) o;
                }
            }
        }
        E copy = copyObject(obj);
        t.add(copy);
        return copy;
    }

    void delete(Class<?> c) {
        List<Object> t = tables.remove(c);
        if (t != null) for (Object o : t) mark(o, true);
    }

    void deleteAll() {
        for (Class<?> c : new ArrayList<>(tables.keySet())) delete(c);
    }

    void begin() {
        undo = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
            List<Object[]> rows = new ArrayList<>();
            for (Object o : e.getValue()) rows.add(new Object[]{o, copyObject(o)});
            undo.put(e.getKey(), rows);
        }
    }

    void end(boolean rollback) {
        if (rollback) {
            deleteAll();
            for (Map.Entry<Class<?>, List<Object[]>> e : undo.entrySet()) {
                List<Object> t = new ArrayList<>();
                for (Object[] row : e.getValue()) {
                    copyFields(row[1], row[0]);
                    mark(row[0], false);
                    t.add(row[0]);
                }
                tables.put(e.getKey(), t);
            }
        }
        undo = null;
    }

    // ---- live async objects and results

    /** Follows target from now on; returns the Handler of the calling thread's Looper (the main one if none). */
    Handler watch(Object target) {
        Looper looper = Looper.myLooper();
        Handler h = new Handler(looper != null ? looper : Looper.getMainLooper());
        synchronized (watches) {
            watches.add(new Watch(target, h));
        }
        return h;
    }

    /** After a commit (lock released): every live target re-runs its query on its own Looper. */
    void changed() {
        List<Watch> ws;
        synchronized (watches) {
            watches.removeIf(w -> w.target.get() == null);
            ws = new ArrayList<>(watches);
        }
        for (Watch w : ws) w.handler.post(() -> reload(w.target.get()));
    }

    static void reload(Object target) {
        if (target instanceof RealmResults) ((RealmResults<?>) target).reload();
        else if (target instanceof RealmObject) ((RealmObject) target).reload();
    }

    // ---- reflection over the stored fields

    static List<Field> fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, k -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> c = k; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    out.add(f);
                }
            }
            return out;
        });
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value at a dotted field path ("currentStatus.name"); null when an object on the way is null. */
    static Object path(Object o, String path) {
        for (String name : path.split("\\.")) {
            if (o == null) return null;
            Field found = null;
            for (Field f : fields(o.getClass())) if (f.getName().equals(name)) found = f;
            if (found == null) throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + o.getClass().getSimpleName());
            o = get(found, o);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    static <E> E copyObject(E src) {
        try {
            Constructor<?> k = src.getClass().getDeclaredConstructor();
            k.setAccessible(true);
            E dst = (E) k.newInstance();
            copyFields(src, dst);
            return dst;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + src.getClass().getName() + ": it needs a no-arg constructor", e);
        }
    }

    static void copyFields(Object src, Object dst) {
        try {
            for (Field f : fields(src.getClass())) f.set(dst, copyValue(f.get(src)));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copyValue(Object v) {
        if (v instanceof RealmModel) return copyObject(v);
        if (v instanceof RealmList) {
            RealmList<Object> l = new RealmList<>();
            for (Object e : (RealmList<?>) v) l.add(copyValue(e));
            return l;
        }
        return v;
    }

    /** The content of a value as plain lists, so that two states compare with equals(). */
    static Object print(Object v) {
        if (!(v instanceof RealmModel) && !(v instanceof List)) return v;
        List<Object> p = new ArrayList<>();
        if (v instanceof List) {
            for (Object e : (List<?>) v) p.add(print(e));
        } else {
            p.add(v.getClass());
            for (Field f : fields(v.getClass())) p.add(print(get(f, v)));
        }
        return p;
    }

    private static void mark(Object o, boolean invalid) {
        if (o instanceof RealmObject) ((RealmObject) o).invalid = invalid;
    }
}
