package com.elviren.host;

import org.junit.After;
import org.junit.Before;

/** A test with the back end running for the app, from a fresh start. */
public abstract class HostedTest {

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }
}
