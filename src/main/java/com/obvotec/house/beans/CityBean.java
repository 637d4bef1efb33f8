package com.obvotec.house.beans;

import java.io.Serializable;

/**
 * A city (common/citys.html). pinyin is the full pinyin of the name, initial its lower-case
 * initials; both come from the server.
 */
public class CityBean implements IAZ, Serializable {
    /**
     * There are no setters, so every field here is only ever set by parsing.
     */
    private String cityId;
    private String cityName;
    private String pinyin;
    private String initial;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    public String getAZName() {
        return cityName;
    }

    @Override
    public String getPingYing() {
        return pinyin;
    }

    /**
     * Returns all the initials, not a single section letter.
     */
    @Override
    public String getPYSort() {
        return initial;
    }

    /**
     * Returns itself, so a reader of getData can cast the result back to CityBean.
     */
    @Override
    public Object getData() {
        return this;
    }
}
