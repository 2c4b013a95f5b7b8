package com.garrevio.whitelabel.activities.startactivity;

/** The find-store search: STARTED while it runs, FINISHED once answered, RESET to start over. */
public enum LoadingProgress {
    STARTED, FINISHED, RESET
}
