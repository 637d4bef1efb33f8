package com.obvotec.house.beans;

/**
 * A city of the shared-housing service; opened 1 means the service runs there.
 */
public class JointCityRel {
    private String city_name;
    /**
     * Any value other than 1 means the service does not run in that city.
     */
    private int opened;

    public String getCity_name() {
        return city_name;
    }

    public int getOpened() {
        return opened;
    }
}
