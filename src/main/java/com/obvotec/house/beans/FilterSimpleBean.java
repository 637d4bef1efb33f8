package com.obvotec.house.beans;

/**
 * A filter choice that is just a text, such as a rent or area range.
 */
public class FilterSimpleBean implements IFilterBean {
    /**
     * There is no separate value, so the shown text is the only thing that identifies this choice.
     */
    private String text;
    private int showType;

    public FilterSimpleBean(String text, int showType) {
        this.text = text;
        this.showType = showType;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int getShowType() {
        return showType;
    }

    @Override
    public void setShowType(int showType) {
        this.showType = showType;
    }
}
