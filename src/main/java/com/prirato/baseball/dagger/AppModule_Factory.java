/*
 * Dagger factory whose get() builds a new AppModule from the Application its provider returns.
 */
package com.prirato.baseball.dagger;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_Factory implements Factory<AppModule> {
  private final Provider<Application> applicationProvider;

  public AppModule_Factory(Provider<Application> applicationProvider) {  
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppModule get() {  
    // The Application is fetched when get() runs, not at construction, so the provider only has to
    // be ready by the first get().
    return new AppModule(applicationProvider.get());
  }

  public static Factory<AppModule> create(Provider<Application> applicationProvider) {  
    return new AppModule_Factory(applicationProvider);
  }
}
