/*
 * Exercises LouRequest apart from any screen: the answer cache, parameters built from a map or a
 * bean together with the session, RSA round-trip and GET URL joining. send() fires one
 * asynchronous request, catches its answer in the shared answer field through dataResult and waits
 * until it is set. The cache test depends on the order of its send calls, because the first call
 * fills the stored answer that the later ones read.
 */
package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvotec.house.beans.UserBean;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.LouUrl;
import com.obvotec.house.logic.SharePre;
import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.OnDataResult;
import com.pelnolin.framework.http.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The framework's request path: cache, params, session, RSA. */
public class CoreTest extends ServerTest {

    /**
     * Written by the dataResult callback and read by send; reset to null before each request so
     * the wait cannot end on an earlier answer.
     */
    private Object answer;

    private Object send(String phone, long cacheValid) {
        answer = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNumber", phone);
        LouRequest req = new LouRequest(RuntimeEnvironment.getApplication());
        req.setUrl(LouUrl.VER_CODE_URL);
        req.setParams(map);
        req.setCacheValid(cacheValid);
        // Only dataResult records anything; success and faild are empty, so a failed request
        // leaves answer null.
        req.setResult(new OnDataResult() {
            public void success(Request request, Object result) {
            }

            public void faild(Request request, int faild, String message) {
            }

            public void dataResult(Request request, Object result) {
                answer = result;
            }
        });
        req.execute();
        waitFor(() -> answer != null);
        return answer;
    }

    @Test
    public void cachedAnswerIsUsedWhileValidOnly() throws Exception {
        // Validity 0 sends the request to the server, whose answer contains the phone number.
        assertTrue(send("13700000001", 0).toString().contains("13700000001"));
        // within its validity the stored answer comes back and the server is not asked
        assertTrue(send("13700000002", 3600000).toString().contains("13700000001"));
        // The second call asked for another number yet got the first answer back, so the stored
        // answer is matched without regard to the phone parameter; no code was issued for that
        // number.
        assertNull(server.codeFor("13700000002"));
        Thread.sleep(5);
        // After the 5 ms sleep the stored answer is older than a validity of 1, so this call
        // reaches the server and returns the second number.
        assertTrue(send("13700000002", 1).toString().contains("13700000002"));
        assertTrue(server.codeFor("13700000002") != null);
    }

    @Test
    public void rsaRoundTrip() {
        String secret = LouRSA.getLouRSA().encrypt("13812345678");
        assertNotEquals("13812345678", secret);
        assertEquals("13812345678", LouRSA.getLouRSA().decrypt(secret));
    }

    @Test
    public void paramsAreMapEntriesOrBeanFieldsWithTheSession() {
        new SharePre(RuntimeEnvironment.getApplication()).set(SharePre.SESSION, "77");
        LouRequest req = new LouRequest(RuntimeEnvironment.getApplication());
        req.setUrl(LouUrl.HOUSE_CONFIG_URL);
        UserBean bean = new UserBean();
        bean.setName("张三");
        // Bean fields become string parameters: name as set, house_state as -1 without being set,
        // and describe left out.
        req.setParams(bean);
        req.execute();
        Map<String, String> sent = req.getParamMap();
        assertEquals("张三", sent.get("name"));
        assertEquals("-1", sent.get("house_state"));
        assertFalse(sent.containsKey("describe"));
        assertEquals("77", sent.get("session"));
        HashMap<String, Object> map = new HashMap<>();
        map.put("limit", 20);
        req.setParams(map);
        // setSession overrides the stored 77 for the next execute.
        LouRequest.setSession("88");
        req.execute();
        assertEquals("20", req.getParamMap().get("limit"));
        assertEquals("88", req.getParamMap().get("session"));
        assertEquals(map, req.getParams());
    }

    @Test
    public void getUrlJoinsParamsAndKeepsTheUrl() throws Exception {
        LouRequest req = new LouRequest(RuntimeEnvironment.getApplication());
        req.setUrl(LouUrl.VERSION_URL);
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", "a b");
        req.setParams(map);
        // jointGetUrl form-encodes values, so the space becomes +; the request's own URL stays as
        // it was set.
        assertEquals(LouUrl.VERSION_URL + "?channel=a+b", HttpHelper.jointGetUrl(req));
        assertEquals(LouUrl.VERSION_URL, req.getUrl());
    }
}
