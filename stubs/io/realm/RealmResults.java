// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmResults, the read-only java.util.List returned by RealmQuery.findAll. It is a
// snapshot taken when the query ran (it does not update live); its elements are the stored
// instances themselves. deleteAllFromRealm removes them from the store and empties the list.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore.Rows rows;
    private final List<E> items;

    RealmResults(RealmStore.Rows rows, List<E> items) {
        this.rows = rows;
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes every object in these results from the store; true when there was any. */
    public boolean deleteAllFromRealm() {
        for (E e : items) {
            rows.delete(e);
        }
        boolean any = !items.isEmpty();
        items.clear();
        return any;
    }
}
