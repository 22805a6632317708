/*
 * Sends each request once and, when the reply is a 401, gets new tokens and replays the request
 * with a fresh Bearer header. The constructor reads the stored AuthInfo from Datastore.
 * refreshToken builds a PriratoApi from the weakly held context. It either logs in again through
 * the linked account, when no refresh token is stored, or calls the refresh endpoint. New tokens
 * go to both Datastore and the cached authInfo field. If refreshing yields nothing, the original
 * 401 response is returned.
 */
package com.prirato.baseball.api;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.model.AuthInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OAuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // try the request
        Response response = chain.proceed(request);

        // Any other code, or a null response, passes through untouched.
        if (response != null && response.code() == 401) {
            // refresh token
            AuthInfo newAuthInfo = refreshToken();

            if (newAuthInfo != null) {
                // A refresh reply carries no account; keep the linked one for later re-logins.
                newAuthInfo.account = authInfo.account;
                //update authInfo
                datastore.setAuthInfo(newAuthInfo);
                // Keeping the field current means the next 401 refreshes with the newest refresh
                // token.
                authInfo = newAuthInfo;

                Request.Builder requestBuilder = request.newBuilder();
                requestBuilder.header("Authorization", "Bearer " + authInfo.access_token);

                // retry the request. OkHttp refuses a second proceed while the first response
                // is open, so it is closed first.
                response.close();
                return chain.proceed(requestBuilder.build());
            }
        }

        return response;
    }

    private AuthInfo refreshToken() {
        // Once the context has been collected, no refresh is tried and null is returned.
        if (weakContext.get() != null) {
            PriratoApi api = new PriratoApi(weakContext.get());


            try {

                if (authInfo != null && TextUtils.isEmpty(authInfo.refresh_token) && authInfo.account != null) {
                    return api.loginOtherOauth(authInfo.account);
                }

                // A null authInfo throws here; the catch below turns that into a null result.
                return api.refreshToken(authInfo.refresh_token).execute().body();


            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, "OAuthOkClient", "refreshToken");
                Crashlytics.logException(e);
            }
        }

        return null;
    }

    public OAuthInterceptor(Context context) {
        weakContext = new WeakReference<>(context);

        datastore = new Datastore((Application) context.getApplicationContext());
        authInfo = datastore.getAuthInfo();
    }

    private WeakReference<Context> weakContext;
    private AuthInfo authInfo;

    Datastore datastore;
}
