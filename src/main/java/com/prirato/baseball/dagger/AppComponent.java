/*
 * Dagger component built on AppModule; its only injection methods are the ones declared in
 * PriratoComponent.
 */
package com.prirato.baseball.dagger;

import dagger.Component;

@Component(modules = { AppModule.class })
public interface AppComponent extends PriratoComponent {

}
