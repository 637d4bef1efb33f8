// Test stand-in for the app's API server: a refused call, answered as {"status":status,"data":"","message":message}.
package com.obvotec.house.stub;

public class Refused extends RuntimeException {

    final int status;

    public Refused(int status, String message) {
        super(message);
        this.status = status;
    }
}
