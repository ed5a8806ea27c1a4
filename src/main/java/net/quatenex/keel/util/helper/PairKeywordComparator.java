/*
 * Orders PairKeyword objects by ascending getIndex(); any other argument type throws
 * ClassCastException.
 */
package net.quatenex.keel.util.helper;

import java.util.Comparator;

public class PairKeywordComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        PairKeyword keyword1 = (PairKeyword)o1;
        PairKeyword keyword2 = (PairKeyword)o2;
        // Explicit comparisons give only -1, 0 or 1. For example, indices 3 and 7 give -1, and two
        // equal indices give 0.
        return keyword1.getIndex() > keyword2.getIndex() ? 1
                : (keyword1.getIndex() < keyword2.getIndex() ? -1 : 0);
    }
}
