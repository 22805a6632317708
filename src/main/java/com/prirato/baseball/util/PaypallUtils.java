/*
 * Builds a PayPal SDK configuration whose environment and client id always match. isProd selects
 * the live environment with the production id, otherwise the sandbox pair is used, and credit card
 * entry is off in both cases.
 */
package com.prirato.baseball.util;

import com.prirato.baseball.BuildConfig;
import com.paypal.android.sdk.payments.PayPalConfiguration;

public class PaypallUtils {
	private static final String CONFIG_ENVIRONMENT_DEV = "sandbox";
	private static final String CONFIG_ENVIRONMENT_PROD = "live";
	
    private static final String CONFIG_CLIENT_ID_DEV = BuildConfig.PAYPAL_CLIENT_ID_DEV;
    private static final String CONFIG_CLIENT_ID_PROD = BuildConfig.PAYPAL_CLIENT_ID_PROD;

    public static PayPalConfiguration GetPaypalConfiguration(boolean isProd) {
    	String product = CONFIG_ENVIRONMENT_DEV;
    	String id = CONFIG_CLIENT_ID_DEV;
    	if (isProd) {
    		product = CONFIG_ENVIRONMENT_PROD;
    		id = CONFIG_CLIENT_ID_PROD;
    	}
    	
    	return new PayPalConfiguration().environment(product).clientId(id).acceptCreditCards(false);
    }
}
