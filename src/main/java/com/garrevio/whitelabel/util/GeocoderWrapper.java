/*
 * An empty class whose injectable constructor lets dependency injection supply it.
 */
package com.garrevio.whitelabel.util;

import javax.inject.Inject;

public class GeocoderWrapper {
    @Inject
    public GeocoderWrapper() {
    }
}
