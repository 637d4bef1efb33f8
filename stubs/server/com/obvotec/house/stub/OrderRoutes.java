// Test stand-in for the app's API server: rent orders and payments.
package com.obvotec.house.stub;

public class OrderRoutes implements StubServer.Area {

    @Override
    public void register(final StubServer s) {
    }
}
