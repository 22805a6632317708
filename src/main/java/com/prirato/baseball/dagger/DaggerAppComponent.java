/*
 * Dagger-built component that gives one Datastore provider to the member injectors of the
 * application, activities, fragments and API service. Callers go through builder(), supply an
 * AppModule and call build(). Each inject method then fills the given object's members in place
 * and returns that same instance. The provider is unscoped, so each get() on it asks AppModule for
 * a new Datastore rather than reusing one.
 */
package com.prirato.baseball.dagger;

import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.api.PriratoApiService_MembersInjector;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.app.PriratoApplication_MembersInjector;
import com.prirato.baseball.ui.activity.BaseActivity;
import com.prirato.baseball.ui.activity.BaseActivity_MembersInjector;
import com.prirato.baseball.ui.fragment.BaseFragment;
import com.prirato.baseball.ui.fragment.BaseFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Shared by all four member injectors; it is assigned once, in initialize.
   */
  private Provider<Datastore> provideDatastoreProvider;
  private MembersInjector<PriratoApplication> priratoApplicationMembersInjector;
  private MembersInjector<BaseActivity> baseActivityMembersInjector;
  private MembersInjector<BaseFragment> baseFragmentMembersInjector;
  private MembersInjector<PriratoApiService> priratoApiServiceMembersInjector;

  private DaggerAppComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
     return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Must be created first because the four injectors below are built around this same provider
    // instance. builder.appModule is never null here, because build() rejects that case.
    this.provideDatastoreProvider = AppModule_ProvideDatastoreFactory.create(builder.appModule);
    this.priratoApplicationMembersInjector = PriratoApplication_MembersInjector.create(provideDatastoreProvider);
    this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(provideDatastoreProvider);
    this.baseFragmentMembersInjector = BaseFragment_MembersInjector.create(provideDatastoreProvider);
    this.priratoApiServiceMembersInjector = PriratoApiService_MembersInjector.create(provideDatastoreProvider);
  }

  /**
   * Injects in place and returns the argument itself, not a copy. The other three inject methods
   * follow the same pattern.
   */
  @Override
  public BaseActivity injectBaseActivity(BaseActivity baseActivity) {  
    baseActivityMembersInjector.injectMembers(baseActivity);
    return baseActivity;
  }

  @Override
  public BaseFragment injectBaseFragment(BaseFragment baseFragment) {  
    baseFragmentMembersInjector.injectMembers(baseFragment);
    return baseFragment;
  }

  @Override
  public PriratoApiService injectPriratoApiService(PriratoApiService priratoApiService) {  
    priratoApiServiceMembersInjector.injectMembers(priratoApiService);
    return priratoApiService;
  }

  @Override
  public PriratoApplication injectApplication(PriratoApplication priratoApplication) {  
    priratoApplicationMembersInjector.injectMembers(priratoApplication);
    return priratoApplication;
  }

  public static final class Builder {
    private Builder() {  
    }
  
    private AppModule appModule;
  
    /**
     * A null module throws NullPointerException here, before build() is reached.
     */
    public Builder appModule(AppModule appModule) {  
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  
    public AppComponent build() {  
      // Calling build() without appModule(...) fails here, and the message names the module by its
      // canonical class name.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }
  }
}
