package com.garrevio.whitelabel;

import android.content.Context;

public class Constants {
    private final Context context;

    public Constants(Context context) {
        this.context = context;
    }

    /** The ordering server; the system property whitelabel.baseUrl overrides the built-in one. */
    public String getBaseUrl() {
        return System.getProperty("whitelabel.baseUrl", context.getString(R.string.base_url));
    }

    public boolean useTraitsOverride() {
        return context.getResources().getBoolean(R.bool.use_traits_override);
    }
}
