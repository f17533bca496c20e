// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmQuery, a filter over the stored objects of one exact class. Conditions are
// ANDed; field names may be dotted paths through links and lists (any reached value matching
// counts). sort/limit are applied in call order after filtering, as Realm does. findAll returns a
// snapshot RealmResults.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private interface Test {
        boolean test(Object value);
    }

    private interface Step {
        List<Object> apply(List<Object> rows);
    }

    private final RealmStore.Rows rows;
    private final List<String> fields = new ArrayList<>();
    private final List<Test> tests = new ArrayList<>();
    private final List<Step> steps = new ArrayList<>();

    RealmQuery(RealmStore.Rows rows) {
        this.rows = rows;
    }

    private RealmQuery<E> add(String field, Test test) {
        fields.add(field);
        tests.add(test);
        return this;
    }

    // ---- conditions ---------------------------------------------------------------------------

    public RealmQuery<E> equalTo(String field, final String value) {
        return add(field, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> contains(String field, final String value) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required for contains");
        }
        return add(field, v -> v != null && v.toString().contains(value));
    }

    /** Null values never match. */
    public RealmQuery<E> lessThan(String field, final long value) {
        return add(field, v -> v != null && ModelInfo.compare(v, value) < 0);
    }

    // ---- ordering and limits (applied in call order, after filtering) -------------------------

    public RealmQuery<E> sort(final String field, final Sort sortOrder) {
        steps.add(list -> {
            List<Object> sorted = new ArrayList<>(list);
            // stable: ties keep store order
            sorted.sort((a, b) -> {
                int c = ModelInfo.compare(ModelInfo.get(a, field), ModelInfo.get(b, field));
                return sortOrder == Sort.DESCENDING ? -c : c;
            });
            return sorted;
        });
        return this;
    }

    public RealmQuery<E> limit(final long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        steps.add(list -> list.size() <= limit ? list : new ArrayList<>(list.subList(0, (int) limit)));
        return this;
    }

    // ---- results ------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<Object> result = new ArrayList<>();
        for (Object row : rows.snapshot()) {
            if (matches(row)) {
                result.add(row);
            }
        }
        for (Step step : steps) {
            result = step.apply(result);
        }
        return new RealmResults<>(rows, (List<E>) result);
    }

    /** Every condition must hold; a condition holds when any value its path reaches passes. */
    private boolean matches(Object row) {
        for (int i = 0; i < fields.size(); i++) {
            boolean any = false;
            for (Object v : ModelInfo.values(row, fields.get(i))) {
                if (tests.get(i).test(v)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }
}
