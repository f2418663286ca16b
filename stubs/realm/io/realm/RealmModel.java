// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm;

/** Marker for classes the store can keep. */
public interface RealmModel {
}
