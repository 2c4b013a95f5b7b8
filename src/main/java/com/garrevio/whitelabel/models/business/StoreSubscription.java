package com.garrevio.whitelabel.models.business;

/** A recurring order plan of a store: the weekdays (1 = Monday … 7 = Sunday) and the methods it serves. */
public class StoreSubscription {
    public enum CycleType { WEEKDAYS, WEEKLY }

    public CycleType cycleType;
    public int[] weekdays;
    public boolean delivery;
    public boolean collection;
}
