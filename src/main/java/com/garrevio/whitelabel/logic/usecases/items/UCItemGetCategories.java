/*
 * An empty class whose only member is an injectable no-argument constructor.
 */
package com.garrevio.whitelabel.logic.usecases.items;

import javax.inject.Inject;

public class UCItemGetCategories {
    @Inject
    public UCItemGetCategories() {
    }
}
