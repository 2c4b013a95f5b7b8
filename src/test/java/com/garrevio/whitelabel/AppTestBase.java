package com.garrevio.whitelabel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubOrderingServer;

/** Runs the app against the stub server, on stubs/data.json as a test may change it, on Wednesday 16 Dec 2026 at noon. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected JsonObject data;
    private StubOrderingServer server;

    @Before
    public void setUpData() throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data.json")))).getAsJsonObject();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 12, 0).getMillis());
    }

    @After
    public void tearDownServer() {
        if (server != null) server.stop();
        DateTimeUtils.setCurrentMillisSystem();
    }

    protected JsonObject business() {
        return data.getAsJsonObject("business");
    }

    protected JsonObject store(int index) {
        return business().getAsJsonArray("storeProfiles").get(index).getAsJsonObject();
    }

    /** Starts the stub server on the data as it is now and points the app at it. */
    protected void startServer() throws Exception {
        server = new StubOrderingServer(data.toString()).start(0);
        System.setProperty("whitelabel.baseUrl", server.getBaseUrl());
    }

    /** Runs the main looper until the condition holds, as the app's background work answers. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
