/*
 * Fetches the business profile as raw JSON and fills three shared objects from it. Gson writes the
 * JSON fields into the BusinessProfile passed in, the appStyle colours go into AppStyle's fixed
 * slots, and each store profile becomes a Store in a new list handed to StoreCache. The stores are
 * built after Gson has run because they read storeProfiles, the order time model and the order
 * window from the freshly filled profile.
 */
package com.garrevio.whitelabel.logic.usecases;

import android.graphics.Color;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.models.appstyle.AppStyle;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Loads the business profile and its stores into the BusinessProfile, AppStyle and StoreCache. */
public class UCGetBusinessProfile extends UseCase<Void, BusinessProfile> {
    private final OrderingApi api;
    private final BusinessProfile businessProfile;
    private final AppStyle appStyle;
    private final StoreCache storeCache;
    private final Constants constants;

    public UCGetBusinessProfile(OrderingApi api, BusinessProfile businessProfile, AppStyle appStyle,
                                StoreCache storeCache, Constants constants) {
        this.api = api;
        this.businessProfile = businessProfile;
        this.appStyle = appStyle;
        this.storeCache = storeCache;
        this.constants = constants;
    }

    @Override
    protected BusinessProfile execute(Void request) throws Exception {
        JsonObject json = body(api.getBusinessProfile());
        // the fields are read into the app's one BusinessProfile
        new GsonBuilder().registerTypeAdapter(BusinessProfile.class, (InstanceCreator<BusinessProfile>) type -> businessProfile)
                .create().fromJson(json, BusinessProfile.class);
        // When appStyle or its colours array is missing, every AppStyle slot keeps its old colour.
        // A JSON null entry clears its slot.
        JsonObject style = json.getAsJsonObject("appStyle");
        JsonArray colours = style != null ? style.getAsJsonArray("colours") : null;
        // Only min(sent, slots) entries are used. With five slots and seven colours sent, the last
        // two are dropped. With three sent, slots 3 and 4 keep their old values.
        for (int i = 0; colours != null && i < Math.min(colours.size(), appStyle.colours.length); i++) {
            // Color.parseColor throws on a string it can't read. That fails the whole call after
            // the profile has already been filled.
            appStyle.colours[i] = colours.get(i).isJsonNull() ? null : new AppStyle.Colour(Color.parseColor(colours.get(i).getAsString()));
        }
        List<Store> stores = new ArrayList<>();
        if (businessProfile.storeProfiles != null) {
            for (JStoreProfile profile : businessProfile.storeProfiles) {
                // New Store objects start with no location data and with the business's currency
                // symbol, because null is passed for both.
                stores.add(new Store(businessProfile, profile, businessProfile.getOrderTimeModel(), constants,
                        null, null, businessProfile.getOrderRequestTimeMinutesWindow()));
            }
        }
        storeCache.setStores(stores);
        return businessProfile;
    }
}
