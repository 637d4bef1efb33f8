package com.obvotec.house.beans;

import java.io.Serializable;

/**
 * A district of a city (common/districts.html). pinyin is the full pinyin of the name, initial
 * its lower-case initials; both come from the server.
 */
public class DistrictBean implements IAZ, Serializable {
    /**
     * There is no id field, so a district is told apart only by its name.
     */
    private String districtName;
    private String pinyin;
    private String initial;

    @Override
    public String getAZName() {
        return districtName;
    }

    @Override
    public String getPingYing() {
        return pinyin;
    }

    @Override
    public String getPYSort() {
        return initial;
    }

    /**
     * Returns itself, so the A-Z list can hand back the DistrictBean.
     */
    @Override
    public Object getData() {
        return this;
    }
}
