package com.garrevio.whitelabel.models.business;

/** How customers may choose the time of an order. */
public enum OrderTimeModel {
    /** Any time within the opening hours of the coming days. */
    TIMETABLE_HOURS_ONLY,
    /** As soon as possible, only while the store is open. */
    TIMETABLE_HOURS_ONLY_ASAP,
    /** Recurring orders on the store's subscription days. */
    SUBSCRIPTION
}
