/*
 * An empty class whose only member is an injectable no-argument constructor.
 */
package com.garrevio.whitelabel.logic.usecases.appstyle;

import javax.inject.Inject;

public class UCAppStyleCheckUpdate {
    @Inject
    public UCAppStyleCheckUpdate() {
    }
}
