// Stand-in helper for the host program's edit controllers (not a host class): the value shared by
// the selected items, as each controller starts from it.
package com.ralranor.sweethome3d.viewcontroller;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

final class SelectionValues {
    private SelectionValues() {
    }

    /**
     * Returns the value that every item gives, or null when the items differ or there are none.
     */
    static <T, V> V common(List<T> items, Function<T, V> value) {
        V common = items.isEmpty() ? null : value.apply(items.get(0));
        for (T item : items) {
            if (!Objects.equals(common, value.apply(item))) {
                return null;
            }
        }
        return common;
    }
}
