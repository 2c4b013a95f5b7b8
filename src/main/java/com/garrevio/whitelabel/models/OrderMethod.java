package com.garrevio.whitelabel.models;

public enum OrderMethod {
    DELIVERY, COLLECTION, TABLE, ROOM_ORDER, CUSTOM_PLACE_ORDER,
    /** Delivery through the store's delivery agent (its deliveryRedirect). */
    DELIVERY_BY_AGENT
}
