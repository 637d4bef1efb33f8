package com.obvotec.house.beans;

/**
 * An item of an A-Z list (AZActivity): its name, the full pinyin of the name (its first letter is
 * the section), the lower-case initials, and the item itself.
 */
public interface IAZ {
    String getAZName();

    String getPingYing();

    /**
     * All the initials, not one letter; keep them lower-case to match what the server sends.
     */
    String getPYSort();

    /**
     * The implementations here return themselves.
     */
    Object getData();
}
