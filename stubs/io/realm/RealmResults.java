// Stand-in for Realm's RealmResults (see Realm): a live list, read anew from the store on each
// access, so results taken before a write see it.
package io.realm;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Supplier<List<E>> rows;

    RealmResults(Realm realm, Supplier<List<E>> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get().get(index);
    }

    @Override
    public int size() {
        return rows.get().size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String field, Sort order) {
        Comparator<E> byField = Comparator.comparing(o -> (Comparable) RealmQuery.value(o, field));
        Comparator<E> comparator = order == Sort.ASCENDING ? byField : byField.reversed();
        return new RealmResults<>(realm, () -> {
            List<E> sorted = rows.get();
            sorted.sort(comparator);
            return sorted;
        });
    }

    /**
     * Unlike Realm, which requires an open transaction here, this stub deletes at any time.
     */
    public boolean deleteAllFromRealm() {
        List<E> all = rows.get();
        realm.remove(all);
        return !all.isEmpty();
    }
}
