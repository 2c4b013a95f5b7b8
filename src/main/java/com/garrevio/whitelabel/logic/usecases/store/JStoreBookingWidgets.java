/*
 * Holds one booking widget of a store, its type and URL, as sent.
 */
package com.garrevio.whitelabel.logic.usecases.store;

public class JStoreBookingWidgets {
    public String type;
    public String url;
}
