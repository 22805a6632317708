/*
 * Supplies BaseFragment's datastore field from a Dagger Provider. injectMembers rejects a null
 * fragment with a NullPointerException, then assigns whatever the provider returns on that call.
 * injectDatastore makes the same assignment without the null check, and create is a static
 * shortcut for the constructor.
 */
package com.prirato.baseball.ui.fragment;

import com.prirato.baseball.app.Datastore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<Datastore> datastoreProvider;

  public BaseFragment_MembersInjector(Provider<Datastore> datastoreProvider) {
    this.datastoreProvider = datastoreProvider;
  }

  public static MembersInjector<BaseFragment> create(Provider<Datastore> datastoreProvider) {
      return new BaseFragment_MembersInjector(datastoreProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.datastore = datastoreProvider.get();
  }

  public static void injectDatastore(BaseFragment instance, Provider<Datastore> datastoreProvider) {
    instance.datastore = datastoreProvider.get();
  }
}
