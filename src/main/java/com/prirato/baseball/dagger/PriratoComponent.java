/*
 * Injection contract for the app's four injectable base types. Each method takes an existing
 * instance, fills its injected members and returns it. DaggerAppComponent supplies the generated
 * implementation.
 */
package com.prirato.baseball.dagger;

import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.ui.activity.BaseActivity;
import com.prirato.baseball.ui.fragment.BaseFragment;

public interface PriratoComponent {

    BaseActivity injectBaseActivity(BaseActivity baseActivity);
    
    BaseFragment injectBaseFragment(BaseFragment baseFragment);
    
    PriratoApiService injectPriratoApiService(PriratoApiService priratoApiService);

    PriratoApplication injectApplication(PriratoApplication priratoApplication);
    
}
