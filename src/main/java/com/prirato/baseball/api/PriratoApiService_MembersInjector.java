/*
 * Dagger members injector that fills PriratoApiService's package-private datastore field from a
 * Provider. create only wraps the provider. injectMembers rejects a null instance with
 * NullPointerException, while the static injectDatastore sets the field without that check. Each
 * call takes a fresh get() from the provider, so whether instances share one Datastore follows the
 * provider's scope.
 */
package com.prirato.baseball.api;

import com.prirato.baseball.app.Datastore;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PriratoApiService_MembersInjector implements MembersInjector<com.prirato.baseball.api.PriratoApiService> {
  private final Provider<Datastore> datastoreProvider;

  public PriratoApiService_MembersInjector(Provider<Datastore> datastoreProvider) {
    this.datastoreProvider = datastoreProvider;
  }

  public static MembersInjector<com.prirato.baseball.api.PriratoApiService> create(Provider<Datastore> datastoreProvider) {
    return new PriratoApiService_MembersInjector(datastoreProvider);
  }

  @Override
  public void injectMembers(com.prirato.baseball.api.PriratoApiService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.datastore = datastoreProvider.get();
  }

  public static void injectDatastore(com.prirato.baseball.api.PriratoApiService instance, Provider<Datastore> datastoreProvider) {
    instance.datastore = datastoreProvider.get();
  }
}
