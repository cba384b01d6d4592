/*
 * Checks what Requests records once a request ends: a null status and a result Bundle on success,
 * the HTTP status or -1 on a connection failure, and dataError for a data failure.
 */
package com.elviren.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.host.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** How answers reach the listener: the token wait and the mapping of failures to callbacks. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest extends HostedTest {



    @Test
    public void aRequestMadeBeforeSignUpWaitsForTheToken() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        // Started before any sign-up and awaited only after it, so the request must hold until a
        // token exists rather than fail.
        Requests early = Requests.start(MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL, false, params);
        Requests.signUp("ann@example.com", "94105");
        early.await();
        // A null status means no connection error was reported.
        assertNull(early.status);
        assertNotNull(early.result.getParcelableArrayList(MWNRequestFactory.BUNDLE_EXTRA_PROVIDERS_LIST));
    }

    @Test
    public void failuresReachTheListenerAsTheirKindOfError() throws Exception {
        // Run with no sign-up in this test, the request ends with status 401.
        assertEquals(Integer.valueOf(401), Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL, false).status);
        Requests.signUp("ann@example.com", "94105");

        // Each failure mode is switched off again right after its request, so the next request in
        // the test meets a working server.
        Host.server().setFailureStatus(503);
        assertEquals(Integer.valueOf(503), Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL, false).status);
        Host.server().setFailureStatus(0);
        Host.server().setDown(true);
        // -1 is the status ConnectionException carries when no response came, as when the server
        // is down.
        assertEquals(Integer.valueOf(-1), Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL, false).status);
        Host.server().setDown(false);

        // Sent with no parameters, this request ends in the data-error callback.
        assertTrue(Requests.run(MWNRequestFactory.REQUEST_TYPE_EDIT_TOPIC, false).dataError);
    }
}
