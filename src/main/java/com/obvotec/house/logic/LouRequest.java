/*
 * Adds a session value to every request's params: execute takes the static session set through
 * setSession, or the value stored in SharePre when none was set, keeps it in sentSession and
 * passes the request to HttpConnect, and getParamMap appends that captured value.
 */
package com.obvotec.house.logic;

import android.content.Context;

import com.pelnolin.framework.http.HttpConnect;
import com.pelnolin.framework.http.Request;

import java.util.Map;

/**
 * The app's request: sends the user's session with every call, as it stands when the call is executed.
 */
public class LouRequest extends Request {

    private static String session;
    private Context context;
    private String sentSession;

    public LouRequest(Context context) {
        this.context = context;
    }

    public static void setSession(String session) {
        LouRequest.session = session;
    }

    @Override
    public Map<String, String> getParamMap() {
        Map<String, String> map = super.getParamMap();
        // A session already in the caller's params wins, and before execute runs sentSession is
        // null, so nothing is added.
        if (sentSession != null && !map.containsKey(SharePre.SESSION)) {
            map.put(SharePre.SESSION, sentSession);
        }
        return map;
    }

    @Override
    public void execute() {
        sentSession = session != null ? session : new SharePre(context).getStrValue(SharePre.SESSION);
        new HttpConnect().execute(this, context);
    }
}
