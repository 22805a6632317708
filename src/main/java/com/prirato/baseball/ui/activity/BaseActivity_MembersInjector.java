/*
 * Dagger members injector for BaseActivity: it holds a Datastore provider, and injectMembers
 * assigns the provider's get() result to the activity's protected datastore field. The static
 * create builds an injector from a provider, and injectDatastore performs the same assignment
 * without an instance.
 */
package com.prirato.baseball.ui.activity;

import com.prirato.baseball.app.Datastore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector
    implements MembersInjector<BaseActivity> {
  private final Provider<Datastore> datastoreProvider;

  public BaseActivity_MembersInjector(Provider<Datastore> datastoreProvider) {
    this.datastoreProvider = datastoreProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<Datastore> datastoreProvider) {
    return new BaseActivity_MembersInjector(datastoreProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null target is rejected before the field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.datastore = datastoreProvider.get();
  }

  public static void injectDatastore(
      BaseActivity instance, Provider<Datastore> datastoreProvider) {
    instance.datastore = datastoreProvider.get();
  }
}
