package com.garrevio.whitelabel.models.user;

/** What the server answers for one store about the user's location. */
public class StoreUserLocationData {
    public int storeId;
    /** Miles. */
    public double distance;
    public boolean canDeliver;
    public double deliveryCost;
    public String nextOpenDelivery;
    /** "start - end", ISO date-times; null when no slot is left. */
    public String earliestSlotDeliveryTime;
    public String earliestSlotCollectionTime;
}
