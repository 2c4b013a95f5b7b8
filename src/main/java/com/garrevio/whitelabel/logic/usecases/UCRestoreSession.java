/*
 * An empty class whose only member is an injectable no-argument constructor.
 */
package com.garrevio.whitelabel.logic.usecases;

import javax.inject.Inject;

public class UCRestoreSession {
    @Inject
    public UCRestoreSession() {
    }
}
