package net.quatenex.keel.util.helper;

import java.util.Comparator;

public class PairKeywordComparator implements Comparator {
    public int compare(Object arg0, Object arg1) {
        PairKeyword keyword1 = (PairKeyword)arg0;
        PairKeyword keyword2 = (PairKeyword)arg1;
        return keyword1.getIndex() > keyword2.getIndex() ? 1
                : (keyword1.getIndex() < keyword2.getIndex() ? -1 : 0);
    }
}
