// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/** A plain list: the store copies it element by element (deeply for stored objects). */
public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        // A null array throws NullPointerException here, unlike Realm Java, which throws
        // IllegalArgumentException.
        super(Arrays.asList(objects));
    }
}
