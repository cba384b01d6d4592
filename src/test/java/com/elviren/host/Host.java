package com.elviren.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.elviren.lib.android.MWNRequestManager;
import com.elviren.lib.android.config.MWN;
import com.elviren.stub.BackEndServer;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: a fresh process for each test (the back end started and MWN
 * pointed at it), the system's running of started services, and waiting for their workers.
 */
public final class Host {

    private static BackEndServer sServer;
    private static int sStartId;

    private Host() {
    }

    /** Starts the back end and forgets the previous test's process-wide request manager. */
    public static BackEndServer start() throws Exception {
        stop();
        sServer = BackEndServer.start();
        System.setProperty(MWN.BASE_URL_PROPERTY, sServer.baseUrl());
        Field instance = MWNRequestManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        pending().clear();
        return sServer;
    }

    public static void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    public static BackEndServer server() {
        return sServer;
    }

    /** Runs every service the app has started, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, ++sStartId);
        }
    }

    /** Lets services, their workers and the main looper run until the condition holds (20 s at most). */
    public static void settle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets everything run until no request is left in flight. */
    public static void settle() throws Exception {
        settle(() -> pending().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, ?> pending() {
        try {
            Field field = RequestManager.class.getDeclaredField("sPending");
            field.setAccessible(true);
            return (Map<Integer, ?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
