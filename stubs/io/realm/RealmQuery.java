// Stand-in for Realm Java (io.realm), written for this project; in-memory, no native code.
// This file: RealmQuery, a filter over the stored objects of one exact class (or one dynamic
// class in a DynamicRealm). Conditions are ANDed; field names may be dotted paths
// through links and lists (any reached value matching counts). sort/limit are applied in call
// order after filtering, as Realm does. findAll returns a snapshot RealmResults.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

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

    // ---- equality -----------------------------------------------------------------------------

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, final String value, final Case casing) {
        return add(field, v -> value == null ? v == null
                : v != null && (casing == Case.INSENSITIVE ? value.equalsIgnoreCase(v.toString()) : value.equals(v)));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    public RealmQuery<E> in(String field, String[] values) {
        return inValues(field, values);
    }

    private RealmQuery<E> equal(String field, final Object value) {
        return add(field, v -> ModelInfo.same(v, value));
    }

    private RealmQuery<E> inValues(String field, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(field, v -> {
            for (Object value : values) {
                if (ModelInfo.same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    // ---- strings ------------------------------------------------------------------------------

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, final String value, final Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required for contains");
        }
        return add(field, v -> v != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : v.toString().contains(value)));
    }

    // ---- ranges (null values never match) -----------------------------------------------------

    private RealmQuery<E> range(String field, final Object bound, final int sign, final boolean orEqual) {
        return add(field, v -> {
            if (v == null) {
                return false;
            }
            int c = Integer.signum(ModelInfo.compare(v, bound));
            return c == sign || (orEqual && c == 0);
        });
    }

    public RealmQuery<E> lessThan(String field, int value) {
        return range(field, value, -1, false);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return range(field, value, -1, false);
    }

    public RealmQuery<E> greaterThan(String field, int value) {
        return range(field, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return range(field, value, 1, false);
    }

    // ---- ordering and limits (applied in call order, after filtering) -------------------------

    public RealmQuery<E> sort(String field) {
        return sort(new String[]{field}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String field, Sort sortOrder) {
        return sort(new String[]{field}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String[] fields, Sort[] sortOrders) {
        if (fields.length == 0 || fields.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        final Comparator<Object> order = comparator(fields, sortOrders);
        steps.add(list -> {
            List<Object> sorted = new ArrayList<>(list);
            sorted.sort(order); // stable: ties keep store order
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

    static Comparator<Object> comparator(final String[] fields, final Sort[] sortOrders) {
        return (a, b) -> {
            for (int i = 0; i < fields.length; i++) {
                int c = ModelInfo.compare(ModelInfo.get(a, fields[i]), ModelInfo.get(b, fields[i]));
                if (c != 0) {
                    return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        };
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

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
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
