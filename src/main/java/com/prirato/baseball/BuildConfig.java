package com.prirato.baseball;

/**
 * Build settings, checked in. The DEV endpoints are the stand-in servers of stubs/servers on this
 * machine; the PROD ones are placeholders.
 */
public final class BuildConfig {
    public static final String PRIRATO_API_URI_ENDPOINT_PROD = "https://api.prirato.example/";
    public static final String PRIRATO_API_URI_ENDPOINT_DEV = "http://localhost:18401/";
    public static final String PRIRATO_API_CLIENT_SECRET_PROD = "prod-client-secret";
    public static final String PRIRATO_API_CLIENT_SECRET_DEV = "dev-client-secret";

    public static final String PLAYPUSHER_API_URI_PROD = "https://push.prirato.example/";
    public static final String PLAYPUSHER_API_URI_DEV = "http://localhost:18402/";
    public static final String PLAYPUSHER_API_CLIENT_ID_PROD = "prod-playpusher-client";
    public static final String PLAYPUSHER_API_CLIENT_ID_DEV = "dev-playpusher-client";
    public static final String PLAYPUSHER_API_CLIENT_SECRET_PROD = "prod-playpusher-secret";
    public static final String PLAYPUSHER_API_CLIENT_SECRET_DEV = "dev-playpusher-secret";

    public static final String PAYPAL_CLIENT_ID_PROD = "prod-paypal-client";
    public static final String PAYPAL_CLIENT_ID_DEV = "dev-paypal-client";

    public static final String ZALDENIX_KEY_PROD = "prod-chat-key";
    public static final String ZALDENIX_KEY_DEV = "dev-chat-key";

    public static final String FACEBOOK_APP_ID = "000000000000000";
}
