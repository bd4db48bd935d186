// Stand-in for Realm: an in-memory store of RealmObjects, one per application, since Realm's
// native engine does not load on the JVM. Queries (RealmQuery) give live results (RealmResults).
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context application;
    private static Realm defaultInstance;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    /** A new application (a new process) starts with an empty store. */
    public static synchronized void init(Context context) {
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            defaultInstance = new Realm();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return defaultInstance;
    }

    synchronized List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Unlike Realm, which rolls back a transaction that throws, this stub keeps the writes made
     * before the exception.
     */
    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * Unlike Realm, insert here needs no open transaction and never throws.
     */
    public void insert(RealmObject object) {
        table(object.getClass()).add(object);
    }

    synchronized void remove(List<? extends RealmObject> objects) {
        for (RealmObject object : new ArrayList<>(objects)) {
            table(object.getClass()).remove(object);
        }
    }
}
