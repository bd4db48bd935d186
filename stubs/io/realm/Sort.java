// Stand-in for Realm's Sort (see RealmObject).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
