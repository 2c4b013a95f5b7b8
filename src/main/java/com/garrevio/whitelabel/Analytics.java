package com.garrevio.whitelabel;

import android.util.Log;

/** Records what the user does; the hits go to the log. */
public class Analytics {
    public void actionHit(String action) {
        Log.i("Analytics", action);
    }
}
