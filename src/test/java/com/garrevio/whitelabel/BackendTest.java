/*
 * Runs one use case after the stub server is stopped. It checks that the last callback runs,
 * setting the FAILED marker, and that a non-empty toast appears.
 */
package com.garrevio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.di.DI;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The use cases' error path, which no screen test takes. */
public class BackendTest extends AppTestBase {
    private static final Object FAILED = new Object();

    @Test
    public void aFailureIsShownThenOnErrorRuns() throws Exception {
        startServer();
        AppComponent app = DI.getAppComponent();
        // Stopped once the component exists, so the app still targets the stopped server; this
        // also releases the fixed clock.
        tearDownServer();
        AtomicReference<Object> result = new AtomicReference<>();
        app.ucBasketGet.get().requestAsync(null).subscribe(result::set, true, () -> result.set(FAILED));
        await(() -> result.get() != null);
        assertEquals(FAILED, result.get());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }
}
