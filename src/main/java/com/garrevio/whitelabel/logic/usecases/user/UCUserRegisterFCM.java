/*
 * Holds no state or behaviour; its empty constructor is marked @Inject, so the injector can
 * construct it.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import javax.inject.Inject;

public class UCUserRegisterFCM {
    @Inject
    public UCUserRegisterFCM() {
    }
}
