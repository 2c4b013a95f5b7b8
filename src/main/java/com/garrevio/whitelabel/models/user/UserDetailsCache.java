/*
 * Holds what the app knows of the user between screens: location, searched postcode, order type
 * and whether a notification started the app.
 */
package com.garrevio.whitelabel.models.user;

import com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype.F1OrderType;

import java.util.UUID;

public class UserDetailsCache {
    /** Identifies this user's session with the server. */
    public final String sessionId = UUID.randomUUID().toString();
    public Double latitude;
    public Double longitude;
    public String postcodeForSearching;
    public F1OrderType orderType;
    public boolean notificationTriggeredStartUp;

    public void setOrderType(F1OrderType orderType) {
        this.orderType = orderType;
    }

    public boolean hasNotificationTriggeredStartUp() {
        return notificationTriggeredStartUp;
    }

    /**
     * Both coordinates are needed; one alone counts as no location.
     */
    public boolean hasUserLocation() {
        return latitude != null && longitude != null;
    }
}
