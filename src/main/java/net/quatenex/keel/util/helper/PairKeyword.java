package net.quatenex.keel.util.helper;

/**
 * A keyword with the index it stands at, ordered by {@link PairKeywordComparator}.
 */
public class PairKeyword {
    /**
     * Set only by the constructor; the comparator orders by this alone.
     */
    private int index;

    public PairKeyword(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
