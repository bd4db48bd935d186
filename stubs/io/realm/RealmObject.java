// Stand-in for Realm's RealmObject: Realm's native engine does not load on the JVM, so this
// in-memory io.realm keeps the model classes as plain objects.
package io.realm;

/**
 * Empty here, unlike Realm's class, which has deleteFromRealm and isValid.
 */
public abstract class RealmObject {
}
