// Test stand-in for the app's API server: circles, their members and notices.
package com.obvotec.house.stub;

public class CircleRoutes implements StubServer.Area {

    @Override
    public void register(final StubServer s) {
    }
}
