/*
 * Orders ISort items by sort letter. "@" goes before all others, "#" after all others, and other
 * letters follow String.compareTo, so "B" precedes "C" and "#".
 */
package com.pelnolin.framework.tools.sort;

import java.util.Comparator;

public class SortComparator implements Comparator<ISort> {

    @Override
    public int compare(ISort o1, ISort o2) {

        // Equal letters, "@" or "#" included, are a tie.
        if (o1.getSortLetter().equals(o2.getSortLetter())) {
            return 0;
        } else if (o1.getSortLetter().equals("@")
                || o2.getSortLetter().equals("#")) {
            return -1;
        } else if (o1.getSortLetter().equals("#")
                || o2.getSortLetter().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetter().compareTo(o2.getSortLetter());
        }
    }
}
