// Test stand-in for the app's API server: topics and replies.
package com.obvotec.house.stub;

public class TopicRoutes implements StubServer.Area {

    @Override
    public void register(final StubServer s) {
    }
}
