// Test stand-in for the app's API server: houses, filters, cities, districts, landlords and their comments.
package com.obvotec.house.stub;

public class HouseRoutes implements StubServer.Area {

    @Override
    public void register(final StubServer s) {
    }
}
