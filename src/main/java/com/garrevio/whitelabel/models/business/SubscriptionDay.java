package com.garrevio.whitelabel.models.business;

import java.util.Set;
import java.util.TreeSet;

public final class SubscriptionDay {
    private static final String[] LABELS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    private SubscriptionDay() {
    }

    /** ISO weekdays (1 = Monday) as short labels in week order, e.g. "Mon, Wed". */
    public static String getDaysLabels(Set<Integer> weekdays) {
        StringBuilder sb = new StringBuilder();
        for (int day : new TreeSet<>(weekdays)) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(LABELS[day - 1]);
        }
        return sb.toString();
    }
}
