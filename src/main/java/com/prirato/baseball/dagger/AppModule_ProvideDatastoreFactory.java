/*
 * Dagger factory whose get() calls AppModule.provideDatastore, so each call returns a new
 * Datastore. A null from the module fails at once with NullPointerException instead of reaching an
 * injected field.
 */
package com.prirato.baseball.dagger;

import com.prirato.baseball.app.Datastore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDatastoreFactory implements Factory<Datastore> {
  private final AppModule module;

  public AppModule_ProvideDatastoreFactory(AppModule module) {  
    this.module = module;
  }

  @Override
  public Datastore get() {  
    return Preconditions.checkNotNull(module.provideDatastore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Datastore> create(AppModule module) {  
    return new AppModule_ProvideDatastoreFactory(module);
  }
}
