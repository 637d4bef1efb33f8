package com.obvotec.house.beans;

import com.pelnolin.framework.tools.sort.ISort;

/**
 * A row of an A-Z list: the name, its full pinyin and initials for searching, the section letter,
 * and the item it stands for.
 */
public class AZBean implements ISort {
    /**
     * The name shown in the row; the list sorts and groups this row by sortLetter, not by this
     * text.
     */
    private String azName;
    private String pinyin;
    private String initial;
    /**
     * The section letter; per IAZ it is the first letter of the full pinyin, while initial keeps
     * all the initials for searching.
     */
    private String sortLetter;
    private Object data;

    public String getAzName() {
        return azName;
    }

    public void setAzName(String azName) {
        this.azName = azName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
