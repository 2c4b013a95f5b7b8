/*
 * Fills the dependency fields of an F1StartActivity from four providers captured at construction.
 * injectMembers writes the activity's own progressStack and contextStack fields directly. It then
 * hands the two remaining providers to ActivityBase_MembersInjector, so the superclass fields are
 * set by that class's helpers. create is a static shorthand for the constructor.
 */
package com.garrevio.whitelabel.activities.f1startactivity;

import com.facebook.CallbackManager;
import com.garrevio.whitelabel.NetworkStateObservable;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.activities.ActivityBase_MembersInjector;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.contextstack.ProgressStack;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class F1StartActivity_MembersInjector implements MembersInjector<F1StartActivity> {
  private final Provider<ProgressStack> progressStackProvider;

  private final Provider<ContextStack<ActivityBase>> contextStackProvider;

  private final Provider<NetworkStateObservable> networkStateObservableProvider;

  private final Provider<CallbackManager> callbackManagerProvider;

  public F1StartActivity_MembersInjector(
      Provider<ProgressStack> progressStackProvider,
      Provider<ContextStack<ActivityBase>> contextStackProvider,
      Provider<NetworkStateObservable> networkStateObservableProvider,
      Provider<CallbackManager> callbackManagerProvider) {
    this.progressStackProvider = progressStackProvider;
    this.contextStackProvider = contextStackProvider;
    this.networkStateObservableProvider = networkStateObservableProvider;
    this.callbackManagerProvider = callbackManagerProvider;
  }

  public static MembersInjector<F1StartActivity> create(
      Provider<ProgressStack> progressStackProvider,
      Provider<ContextStack<ActivityBase>> contextStackProvider,
      Provider<NetworkStateObservable> networkStateObservableProvider,
      Provider<CallbackManager> callbackManagerProvider) {
    return new F1StartActivity_MembersInjector(
        progressStackProvider,
        contextStackProvider,
        networkStateObservableProvider,
        callbackManagerProvider);
  }

  @Override
  public void injectMembers(F1StartActivity instance) {
    // A null instance fails with a NullPointerException before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    // Each injection takes a fresh get() from these providers; whether two activities end up
    // sharing one ProgressStack or ContextStack depends on how the provider was bound, not on this
    // class.
    instance.progressStack = progressStackProvider.get();
    instance.contextStack = contextStackProvider.get();
    // The provider itself is passed, not a resolved value, so ActivityBase_MembersInjector decides
    // when the NetworkStateObservable and CallbackManager are obtained.
    ActivityBase_MembersInjector.injectNetworkStateObservable(
        instance, networkStateObservableProvider);
    ActivityBase_MembersInjector.injectCallbackManager(
        instance, callbackManagerProvider);
  }
}
