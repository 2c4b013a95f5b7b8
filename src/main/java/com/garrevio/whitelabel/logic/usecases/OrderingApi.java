/*
 * Declares the Retrofit endpoints that the use cases call on the ordering server. Each method
 * returns an unexecuted Call, which the use cases run synchronously through UseCase.body. Paths
 * are relative to the Retrofit base URL. Request bodies come from the use cases' nested request
 * classes, and answers are parsed into their response types or into a raw JsonObject.
 */
package com.garrevio.whitelabel.logic.usecases;

import com.garrevio.whitelabel.logic.usecases.basket.JBasket;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The ordering server's endpoints. */
public interface OrderingApi {
    @GET("api/business")
    Call<JsonObject> getBusinessProfile();

    @POST("api/user/location")
    Call<UCUserSetLocation.Response> setLocation(@Body UCUserSetLocation.Request request);

    @POST("api/user/store")
    Call<JsonObject> changeSelectedStore(@Body UCUserChangeSelectedStore.RequestWrapper request);

    @GET("api/basket")
    Call<JBasket> getBasket();

    @DELETE("api/basket")
    Call<JBasket> clearBasket();

    @POST("api/comingsoon")
    Call<UCComingSoonSubmission.Response> submitComingSoon(@Body UCComingSoonSubmission.Request request);
}
