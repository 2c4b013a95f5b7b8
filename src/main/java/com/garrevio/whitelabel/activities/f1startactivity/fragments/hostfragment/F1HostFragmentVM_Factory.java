/*
 * Builds F1HostFragmentVM instances. Each get() constructs a new view model, runs the stored
 * MembersInjector on it and returns that same object. Three dependencies are resolved immediately
 * with get(): UCGetBusinessProfile, Analytics and SharedPreferences. The BusinessProfile and six
 * other use cases are wrapped with DoubleCheck.lazy, so each is created only when the view model
 * first asks for it. The providers are stored once in the constructor and read again on every
 * get().
 */
package com.garrevio.whitelabel.activities.f1startactivity.fragments.hostfragment;

import android.content.SharedPreferences;

import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.logic.usecases.UCGalleryGet;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.UCGetVersionUrl;
import com.garrevio.whitelabel.logic.usecases.UCRestoreSession;
import com.garrevio.whitelabel.logic.usecases.appstyle.UCAppStyleCheckUpdate;
import com.garrevio.whitelabel.logic.usecases.items.UCItemGetCategories;
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM;
import com.garrevio.whitelabel.models.business.BusinessProfile;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class F1HostFragmentVM_Factory implements Factory<F1HostFragmentVM> {
  /**
   * Applied after the constructor has returned, so the F1HostFragmentVM constructor sees only its
   * arguments and none of the member-injected fields.
   */
  private final MembersInjector<F1HostFragmentVM> f1HostFragmentVMMembersInjector;

  private final Provider<BusinessProfile> businessProfileProvider;

  private final Provider<UCGetBusinessProfile> ucGetBusinessProfileProvider;

  private final Provider<UCAppStyleCheckUpdate> ucAppStyleCheckUpdateProvider;

  private final Provider<UCRestoreSession> ucRestoreSessionProvider;

  private final Provider<UCItemGetCategories> ucItemGetCategoriesProvider;

  private final Provider<UCGalleryGet> ucGalleryGetProvider;

  private final Provider<UCUserRegisterFCM> ucUserRegisterFCMProvider;

  private final Provider<UCGetVersionUrl> ucGetVersionUrlProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public F1HostFragmentVM_Factory(
      MembersInjector<F1HostFragmentVM> f1HostFragmentVMMembersInjector,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<UCGetBusinessProfile> ucGetBusinessProfileProvider,
      Provider<UCAppStyleCheckUpdate> ucAppStyleCheckUpdateProvider,
      Provider<UCRestoreSession> ucRestoreSessionProvider,
      Provider<UCItemGetCategories> ucItemGetCategoriesProvider,
      Provider<UCGalleryGet> ucGalleryGetProvider,
      Provider<UCUserRegisterFCM> ucUserRegisterFCMProvider,
      Provider<UCGetVersionUrl> ucGetVersionUrlProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.f1HostFragmentVMMembersInjector = f1HostFragmentVMMembersInjector;
    this.businessProfileProvider = businessProfileProvider;
    this.ucGetBusinessProfileProvider = ucGetBusinessProfileProvider;
    this.ucAppStyleCheckUpdateProvider = ucAppStyleCheckUpdateProvider;
    this.ucRestoreSessionProvider = ucRestoreSessionProvider;
    this.ucItemGetCategoriesProvider = ucItemGetCategoriesProvider;
    this.ucGalleryGetProvider = ucGalleryGetProvider;
    this.ucUserRegisterFCMProvider = ucUserRegisterFCMProvider;
    this.ucGetVersionUrlProvider = ucGetVersionUrlProvider;
    this.analyticsProvider = analyticsProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Each call yields a distinct view model with its own new Lazy wrappers. Each wrapper calls its
   * provider at most once, on first use, and then keeps that value for that view model only.
   */
  @Override
  public F1HostFragmentVM get() {
    // A provider failure in one of the three eager get() calls surfaces here, during construction.
    // A failure behind a Lazy surfaces only later, at that Lazy's first get() inside the view
    // model.
    return MembersInjectors.injectMembers(
        f1HostFragmentVMMembersInjector,
        new F1HostFragmentVM(
            DoubleCheck.lazy(businessProfileProvider),
            ucGetBusinessProfileProvider.get(),
            DoubleCheck.lazy(ucAppStyleCheckUpdateProvider),
            DoubleCheck.lazy(ucRestoreSessionProvider),
            DoubleCheck.lazy(ucItemGetCategoriesProvider),
            DoubleCheck.lazy(ucGalleryGetProvider),
            DoubleCheck.lazy(ucUserRegisterFCMProvider),
            DoubleCheck.lazy(ucGetVersionUrlProvider),
            analyticsProvider.get(),
            sharedPreferencesProvider.get()));
  }

  /**
   * Static shorthand for the constructor, taking the same arguments in the same order and adding
   * no checks on them.
   */
  public static Factory<F1HostFragmentVM> create(
      MembersInjector<F1HostFragmentVM> f1HostFragmentVMMembersInjector,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<UCGetBusinessProfile> ucGetBusinessProfileProvider,
      Provider<UCAppStyleCheckUpdate> ucAppStyleCheckUpdateProvider,
      Provider<UCRestoreSession> ucRestoreSessionProvider,
      Provider<UCItemGetCategories> ucItemGetCategoriesProvider,
      Provider<UCGalleryGet> ucGalleryGetProvider,
      Provider<UCUserRegisterFCM> ucUserRegisterFCMProvider,
      Provider<UCGetVersionUrl> ucGetVersionUrlProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new F1HostFragmentVM_Factory(
        f1HostFragmentVMMembersInjector,
        businessProfileProvider,
        ucGetBusinessProfileProvider,
        ucAppStyleCheckUpdateProvider,
        ucRestoreSessionProvider,
        ucItemGetCategoriesProvider,
        ucGalleryGetProvider,
        ucUserRegisterFCMProvider,
        ucGetVersionUrlProvider,
        analyticsProvider,
        sharedPreferencesProvider);
  }
}
