package com.garrevio.whitelabel.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevio.whitelabel.activities.f1startactivity.F1StartActivity;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubOrderingServer;

/**
 * Starts the app as its host runs it: StartActivity (the launcher), then F1StartActivity, and
 * prints the texts each first screen shows. Without -Dwhitelabel.baseUrl it serves the stub
 * server on a free localhost port from -Dwhitelabel.data (default stubs/data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubOrderingServer server = null;
        if (System.getProperty("whitelabel.baseUrl") == null) {
            server = StubOrderingServer.fromFile(Paths.get(System.getProperty("whitelabel.data", "stubs/data.json"))).start(0);
            System.setProperty("whitelabel.baseUrl", server.getBaseUrl());
        }
        System.out.println("Backend: " + System.getProperty("whitelabel.baseUrl"));
        show(Robolectric.buildActivity(StartActivity.class).setup().get());
        show(Robolectric.buildActivity(F1StartActivity.class).setup().get());
        if (server != null) server.stop();
    }

    /** Lets the first screen load (up to 10 s), then prints its visible texts. */
    private static void show(Activity activity) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 1000 && texts.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            collect(activity.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : texts) System.out.println("  " + text);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
