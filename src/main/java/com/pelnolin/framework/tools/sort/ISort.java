/*
 * Gives the letter that SortComparator orders items by.
 */
package com.pelnolin.framework.tools.sort;

public interface ISort {
    String getSortLetter();
}
