package com.obvotec.house.beans;

/**
 * A choice in a house filter; showType 1 marks the selected one.
 */
public interface IFilterBean {
    String getText();

    /**
     * Only 1 means selected; every other value means unselected.
     */
    int getShowType();

    void setShowType(int showType);
}
