// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the field whose value identifies a stored object: insertOrUpdate replaces the object with the same key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
