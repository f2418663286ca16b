// Stand-in for Realm Java (io.realm), which needs a Gradle bytecode transformer, an annotation processor and
// native libraries and cannot run on the JVM. Own code, written from the app's calls: an in-memory object store.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field that the store does not keep. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
