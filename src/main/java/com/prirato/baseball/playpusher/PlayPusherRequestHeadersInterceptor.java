/*
 * Adds the push service's identifying headers to each outgoing OkHttp request before passing it on
 * down the chain.
 */
package com.prirato.baseball.playpusher;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PlayPusherRequestHeadersInterceptor implements Interceptor
{
    private boolean isAuth = false;
    private String applicationId;
    private String deviceUuid;
    private String access_token;
    private String clientId;
    private String clientSecret;

    public PlayPusherRequestHeadersInterceptor(
        boolean isAuth,
        String applicationId,
        String deviceUuid,
        String access_token,
        String clientId,
        String clientSecret)
    {
        this.isAuth = isAuth;
        this.applicationId = applicationId;
        this.deviceUuid = deviceUuid;
        this.access_token = access_token;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // addHeader appends rather than replaces, so the four Accept calls produce four separate
        // Accept values. OkHttp rejects null header values, so applicationId and deviceUuid must
        // be non-null.
        Request.Builder builder = chain.request().newBuilder()
                .addHeader("AppVersion", Integer.toString(1054))
                .addHeader("Platform", "Android")
                .addHeader("AppId", applicationId)
                .addHeader("device_identifier", deviceUuid)
                .addHeader("Accept", "application/json")
                .addHeader("Accept", "text/plain")
                .addHeader("Accept", "text/html")
                .addHeader("Accept", "text/x-www-form-urlencoded")
        ;

        // Sent only when isAuth is set, as the word Bearer followed by access_token.
        if (isAuth) {
            builder = builder.addHeader("Authorization", String.format("Bearer %s", access_token));
        }

        // Client credentials are added only when non-empty, so a missing key pair leaves these
        // headers off.
        if (!TextUtils.isEmpty(clientId)) {
            builder = builder.addHeader("client_id", clientId);
        }

        if (!TextUtils.isEmpty(clientSecret)) {
            builder = builder.addHeader("client_secret", clientSecret);
        }

        Request request = builder.build();

        // The rebuilt request continues through the remaining interceptors to the network.
        return chain.proceed(request);
    }
}
