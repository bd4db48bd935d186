// Stand-in for Realm's RealmQuery (see Realm): conditions are ANDed, or() starts another group.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public final class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    static Object value(Object object, String field) {
        try {
            Field f = object.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + field + " in " + object.getClass(), e);
        }
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    /**
     * Unlike Realm, an unknown field throws only when findAll is read over a stored object, not
     * when the query is built.
     */
    public RealmQuery<E> equalTo(String field, Object expected) {
        return add(o -> Objects.equals(value(o, field), expected));
    }

    public RealmQuery<E> contains(String field, String part) {
        // A null field reads as the text "null" here, unlike Realm.
        return add(o -> String.valueOf(value(o, field)).contains(part));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    private boolean matches(Object object) {
        for (List<Predicate<Object>> group : groups) {
            if (group.stream().allMatch(c -> c.test(object))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, () -> {
            List<E> found = new ArrayList<>();
            synchronized (realm) {
                for (RealmObject object : realm.table(clazz)) {
                    if (matches(object)) {
                        found.add((E) object);
                    }
                }
            }
            return found;
        });
    }

    public E findFirst() {
        List<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
