package com.prirato.baseball.dagger;

import com.prirato.baseball.api.PriratoApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Same pattern as the Datastore factory: each get() yields a new PriratoApi, and a null return
 * fails at once with NullPointerException.
 */
public final class AppModule_ProvidePriratoApiFactory implements Factory<PriratoApi> {
  private final AppModule module;

  public AppModule_ProvidePriratoApiFactory(AppModule module) {  
    this.module = module;
  }

  @Override
  public PriratoApi get() {  
    return Preconditions.checkNotNull(module.providePriratoApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PriratoApi> create(AppModule module) {  
    return new AppModule_ProvidePriratoApiFactory(module);
  }
}
