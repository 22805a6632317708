/*
 * Dagger module that holds the Application and passes it to each new Datastore and PriratoApi it
 * provides. Neither provider is scoped, so each request builds a fresh object.
 */
package com.prirato.baseball.dagger;

import android.app.Application;

import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.app.Datastore;

import dagger.Provides;

import javax.inject.Inject;

@dagger.Module
public class AppModule {

    private final Application application;

    @Inject
    public AppModule(Application app) {
        this.application = app;
    }

    @Provides
    Datastore provideDatastore() {
        return new Datastore(application);
    }

    @Provides
    PriratoApi providePriratoApi() {
        return new PriratoApi(application);
    }

}
