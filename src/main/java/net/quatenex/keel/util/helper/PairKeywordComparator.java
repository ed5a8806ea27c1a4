package net.quatenex.keel.util.helper;

import java.util.Comparator;

public class PairKeywordComparator implements Comparator {
    public int compare(Object arg0, Object arg1) {
        PairKeyword keyword1 = (PairKeyword)arg0;
        PairKeyword keyword2 = (PairKeyword)arg1;
        // Never returns 0, even for equal indices, so the ordering among equal indices is not
        // defined.
        return keyword1.getIndex() > keyword2.getIndex() ? 1 : -1;
    }
}
