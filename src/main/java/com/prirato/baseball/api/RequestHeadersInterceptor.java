/*
 * OkHttp interceptor that stamps every outgoing request with fixed client headers and, when built
 * with isAuth true, a Bearer Authorization header. All values are fixed at construction, so a new
 * token needs a new interceptor.
 */
package com.prirato.baseball.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestHeadersInterceptor implements Interceptor {

    public RequestHeadersInterceptor(boolean isAuth, String applicationId, String deviceUniqueIdentifier, String accessToken) {
        this.isAuth = isAuth;
        this.applicationId = applicationId;
        this.deviceUuid = deviceUniqueIdentifier;
        this.accessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // addHeader appends rather than replaces, so the four Accept calls give four Accept
        // values, and headers already on the request are kept.
        Request.Builder builder = request.newBuilder()
                .addHeader("AppVersion", Integer.toString(1054))
                .addHeader("Platform", "Android")
                .addHeader("AppId", applicationId)
                .addHeader("deviceId", deviceUuid)
                .addHeader("Accept", "application/json")
                .addHeader("Accept", "text/plain")
                .addHeader("Accept", "text/html")
                .addHeader("Accept", "text/x-www-form-urlencoded");

        if (isAuth) {
            // Also appended, so an Authorization header already on the request stays alongside
            // this one.
            builder = builder.addHeader("Authorization", String.format("Bearer %s", this.accessToken));
        }

        request = builder.build();

        return chain.proceed(request);
    }

    private boolean isAuth;
    private String applicationId;
    private String deviceUuid;
    private String accessToken;
}
