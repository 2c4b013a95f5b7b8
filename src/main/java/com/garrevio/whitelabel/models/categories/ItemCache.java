package com.garrevio.whitelabel.models.categories;

import java.util.HashMap;
import java.util.Map;

/** The menu categories loaded for the selected store, by category id. */
public class ItemCache {
    private final Map<Integer, Object> categories = new HashMap<>();

    public void clear() {
        categories.clear();
    }
}
