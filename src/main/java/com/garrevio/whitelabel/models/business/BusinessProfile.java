/*
 * Gson fills this object in place from the business profile JSON, so a field absent from the JSON
 * keeps its current value. On the first load that is its initializer, such as "£" or
 * TIMETABLE_HOURS_ONLY. Its helpers turn the text settings storeNameModel, tableNameModel and
 * region into Android string resource ids. Any other value, including null, falls back to
 * takeaway, table or UK.
 */
package com.garrevio.whitelabel.models.business;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;

/** The business's settings, filled from the profile the server sends. */
public class BusinessProfile {
    public int businessId;
    /** "UK", "CA" or "US". */
    public String region;
    public String currencySymbol = "£";
    /** "takeaway", "restaurant" or "store". */
    public String storeNameModel;
    /** "table" or "seat". */
    public String tableNameModel;
    public OrderTimeModel orderTimeModel = OrderTimeModel.TIMETABLE_HOURS_ONLY;
    /**
     * Passed into every Store as its order window.
     */
    public int orderRequestTimeMinutesWindow;
    public boolean menuDisplayedAutomatically;
    public boolean storePickerDisplayedAutomatically;
    /**
     * Only when this is set does UCUserPickBestStore prefer an open store of the basket's menu
     * group.
     */
    public boolean useMenuGroups;
    public boolean hideStoreDistances;
    public boolean useDeliveryFirms;
    public String menuGroupStoreStyle;
    /** Joda-Time patterns of the slot labels. */
    public String deliveryTimePickerFormat;
    public String collectionTimePickerFormat;
    public boolean showOrderDateOnly;
    /** "separate_options" shows Delivery and Collection buttons instead of one. */
    public String startScreenAppContinueButton;
    public String comingSoonText;
    /**
     * Each entry becomes one Store in StoreCache. Null yields an empty store list.
     */
    public JStoreProfile[] storeProfiles;

    /**
     * The singular form of the two-argument overload.
     */
    public int getStoreNamePerNameModel(boolean capitalised) {
        return getStoreNamePerNameModel(capitalised, false);
    }

    public int getStoreNamePerNameModel(boolean capitalised, boolean plural) {
        // Calling equals on the constant lets a null storeNameModel fall through to takeaway
        // instead of throwing.
        if ("restaurant".equals(storeNameModel)) {
            return plural ? (capitalised ? R.string.name_model_restaurants_capital : R.string.name_model_restaurants)
                    : (capitalised ? R.string.name_model_restaurant_capital : R.string.name_model_restaurant);
        } else if ("store".equals(storeNameModel)) {
            return plural ? (capitalised ? R.string.name_model_stores_capital : R.string.name_model_stores)
                    : (capitalised ? R.string.name_model_store_capital : R.string.name_model_store);
        }
        return plural ? (capitalised ? R.string.name_model_takeaways_capital : R.string.name_model_takeaways)
                : (capitalised ? R.string.name_model_takeaway_capital : R.string.name_model_takeaway);
    }

    public int getTableNamePerNameModel(boolean capitalised) {
        if ("seat".equals(tableNameModel)) {
            return capitalised ? R.string.name_model_seat_capital : R.string.name_model_seat;
        }
        return capitalised ? R.string.name_model_table_capital : R.string.name_model_table;
    }

    /** Picks the string of the business's region; UK when none is set. */
    public int getResID(int uk, int ca, int us) {
        // For example, "CA" picks ca and "US" picks us, while "UK", null or anything else picks
        // uk. Matching is case-sensitive.
        if ("CA".equals(region)) return ca;
        if ("US".equals(region)) return us;
        return uk;
    }

    /** North America says "pickup" for collection. */
    public int getResourceIdForCollectionBtn(int uk, int us) {
        // Unlike getResID, Canada shares the US string here.
        return "US".equals(region) || "CA".equals(region) ? us : uk;
    }

    public String getComingSoonText() {
        return comingSoonText;
    }

    public OrderTimeModel getOrderTimeModel() {
        return orderTimeModel;
    }

    public int getOrderRequestTimeMinutesWindow() {
        return orderRequestTimeMinutesWindow;
    }
}
