// Test stand-in for the app's API server: coupons and the order fee.
package com.obvotec.house.stub;

public class CouponRoutes implements StubServer.Area {

    @Override
    public void register(final StubServer s) {
    }
}
