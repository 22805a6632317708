/*
 * Dagger members injector that assigns PriratoApplication.datastore from a Provider. injectMembers
 * throws NullPointerException for a null instance, while the static injectDatastore skips that
 * check. Each injection calls get() anew, so whether instances share one Datastore follows the
 * provider's scope.
 */
package com.prirato.baseball.app;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PriratoApplication_MembersInjector implements MembersInjector<PriratoApplication> {
  private final Provider<Datastore> datastoreProvider;

  public PriratoApplication_MembersInjector(Provider<Datastore> datastoreProvider) {
    this.datastoreProvider = datastoreProvider;
  }

  public static MembersInjector<PriratoApplication> create(Provider<Datastore> datastoreProvider) {
    return new PriratoApplication_MembersInjector(datastoreProvider);
  }

  @Override
  public void injectMembers(PriratoApplication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.datastore = datastoreProvider.get();
  }

  public static void injectDatastore(PriratoApplication instance, Provider<Datastore> datastoreProvider) {
    instance.datastore = datastoreProvider.get();
  }
}
