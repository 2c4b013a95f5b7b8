/*
 * Static helpers that set ActivityBase's two injected fields from providers, taking a fresh get()
 * at the moment of injection. A subclass's injector calls them, so the fields declared on the base
 * class get filled as well.
 */
package com.garrevio.whitelabel.activities;

import com.facebook.CallbackManager;
import com.garrevio.whitelabel.NetworkStateObservable;

import javax.inject.Provider;

/** Sets the injectable fields declared on ActivityBase, for the injectors of its subclasses. */
public final class ActivityBase_MembersInjector {
  private ActivityBase_MembersInjector() {}

  public static void injectNetworkStateObservable(
      ActivityBase instance, Provider<NetworkStateObservable> networkStateObservableProvider) {
    instance.networkStateObservable = networkStateObservableProvider.get();
  }

  public static void injectCallbackManager(
      ActivityBase instance, Provider<CallbackManager> callbackManagerProvider) {
    instance.callbackManager = callbackManagerProvider.get();
  }
}
