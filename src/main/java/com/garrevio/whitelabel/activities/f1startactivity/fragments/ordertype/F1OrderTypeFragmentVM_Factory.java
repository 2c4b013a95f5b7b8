/*
 * Creates F1OrderTypeFragmentVM objects. get() builds a new view model whose constructor receives
 * five dependencies as DoubleCheck Lazy wrappers and only the BusinessProfile as a resolved value.
 * It then runs the stored MembersInjector on that object and returns it. GeocoderWrapper,
 * Analytics, StoreCache, UCUserSetLocation and UserDetailsCache are thus not requested from their
 * providers until the view model first uses them.
 */
package com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype;

import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.util.GeocoderWrapper;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class F1OrderTypeFragmentVM_Factory implements Factory<F1OrderTypeFragmentVM> {
  /**
   * Runs on the view model after its constructor returns, so the constructor cannot rely on any
   * member-injected field.
   */
  private final MembersInjector<F1OrderTypeFragmentVM> f1OrderTypeFragmentVMMembersInjector;

  private final Provider<GeocoderWrapper> geocoderWrapperProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<StoreCache> storeCacheProvider;

  private final Provider<UCUserSetLocation> ucUserSetLocationProvider;

  private final Provider<UserDetailsCache> userDetailsCacheProvider;

  private final Provider<BusinessProfile> businessProfileProvider;

  public F1OrderTypeFragmentVM_Factory(
      MembersInjector<F1OrderTypeFragmentVM> f1OrderTypeFragmentVMMembersInjector,
      Provider<GeocoderWrapper> geocoderWrapperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<StoreCache> storeCacheProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<BusinessProfile> businessProfileProvider) {
    this.f1OrderTypeFragmentVMMembersInjector = f1OrderTypeFragmentVMMembersInjector;
    this.geocoderWrapperProvider = geocoderWrapperProvider;
    this.analyticsProvider = analyticsProvider;
    this.storeCacheProvider = storeCacheProvider;
    this.ucUserSetLocationProvider = ucUserSetLocationProvider;
    this.userDetailsCacheProvider = userDetailsCacheProvider;
    this.businessProfileProvider = businessProfileProvider;
  }

  /**
   * The BusinessProfile provider is the only one called during construction. Each of the five Lazy
   * wrappers is new for this view model and resolves its provider at most once, on first use.
   */
  @Override
  public F1OrderTypeFragmentVM get() {
    return MembersInjectors.injectMembers(
        f1OrderTypeFragmentVMMembersInjector,
        new F1OrderTypeFragmentVM(
            DoubleCheck.lazy(geocoderWrapperProvider),
            DoubleCheck.lazy(analyticsProvider),
            DoubleCheck.lazy(storeCacheProvider),
            DoubleCheck.lazy(ucUserSetLocationProvider),
            DoubleCheck.lazy(userDetailsCacheProvider),
            businessProfileProvider.get()));
  }

  /**
   * Static shorthand for the constructor, with the providers in the same order.
   */
  public static Factory<F1OrderTypeFragmentVM> create(
      MembersInjector<F1OrderTypeFragmentVM> f1OrderTypeFragmentVMMembersInjector,
      Provider<GeocoderWrapper> geocoderWrapperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<StoreCache> storeCacheProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<BusinessProfile> businessProfileProvider) {
    return new F1OrderTypeFragmentVM_Factory(
        f1OrderTypeFragmentVMMembersInjector,
        geocoderWrapperProvider,
        analyticsProvider,
        storeCacheProvider,
        ucUserSetLocationProvider,
        userDetailsCacheProvider,
        businessProfileProvider);
  }
}
