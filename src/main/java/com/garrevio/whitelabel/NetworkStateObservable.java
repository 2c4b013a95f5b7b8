/*
 * Empty type whose @Inject constructor lets the injector create it.
 */
package com.garrevio.whitelabel;

import javax.inject.Inject;

public class NetworkStateObservable {
    @Inject
    public NetworkStateObservable() {
    }
}
