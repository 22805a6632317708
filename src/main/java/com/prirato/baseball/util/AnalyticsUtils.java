/*
 * Sends app analytics to Google Analytics, Firebase Analytics, Branch and Localytics through
 * static helpers that keep no state of their own. The int-based logEvent and logScreen overloads
 * turn string resource ids into text and delegate to the String versions. Those build a Google
 * Analytics hit and a Firebase bundle from the same values. Branch and Localytics events are built
 * from the same optional challenge, pick, amount and user fields under identical keys. Most
 * senders catch any exception and pass it to PriratoApplication.logThrowable, so analytics
 * failures do not reach callers; the private Branch sender does not catch.
 */
package com.prirato.baseball.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.User;
import com.google.android.gms.analytics.HitBuilders;
import com.localytics.android.Customer;
import com.localytics.android.Localytics;

import io.branch.referral.Branch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtils {
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_NATIVE = "navive";

    /**
     * The event name comes from the string resource eventId. Each non-null argument is added as a
     * string property, with pointBalance under "balance", pickInning under "inning" and promoCode
     * under "code"; an amount of 2.5 becomes "2.5". If a put throws JSONException, it is logged
     * and the event is still sent with the properties added so far.
     */
    public static void logBranchEvent(Context context, int eventId, Integer challengeId,
                                      Integer challengerId, Double amount, Double pointBalance,
                                      Integer pickInning, Integer pickId, String promoCode,
                                      Integer userId) {
        String eventName = context.getString(eventId);
        JSONObject customProperties = new JSONObject();

        try {
            if (challengeId != null) {
                customProperties.put("challengeId", Integer.toString(challengeId));
            }
            if (challengerId != null) {
                customProperties.put("challengerId", Integer.toString(challengerId));
            }
            if (amount != null) {
                customProperties.put("amount", Double.toString(amount));
            }
            if (pointBalance != null) {
                customProperties.put("balance", Double.toString(pointBalance));
            }
            if (pickInning != null) {
                customProperties.put("inning", Integer.toString(pickInning));
            }
            if (promoCode != null) {
                customProperties.put("code", promoCode);
            }
            if (pickId != null) {
                customProperties.put("pickId", Integer.toString(pickId));
            }
            if (userId != null) {
                customProperties.put("userId", Integer.toString(userId));
            }
        } catch (JSONException e) {
            PriratoApplication.logThrowable(e);
        }

        logBranchEvent(eventName, customProperties);
    }

    private static void logBranchEvent(String eventName, JSONObject customProperties) {
        // Nothing here catches what getInstance or userCompletedAction throw.
        Branch branch = Branch.getInstance();
        branch.userCompletedAction(eventName, customProperties);
    }

    public static void logEvent(Context context, int actionId, int categoryId) {
        // A null context returns early because the ids cannot be resolved without it.
        if (context == null) {
            return;
        }

        // Label and both values are null, so only action and category are sent.
        logEvent(context,
                context.getString(actionId),
                context.getString(categoryId),
                null,
                null,
                null);
    }

    public static void logEvent(Context context, int actionId, int categoryId, String label) {
        if (context == null) {
            return;
        }

        logEvent(context,
                context.getString(actionId),
                context.getString(categoryId),
                label,
                null,
                null);
    }

    /**
     * The long value is boxed and goes to both Google Analytics and Firebase.
     */
    public static void logEvent(Context context, int actionId, int categoryId, String label, long value) {
        if (context == null) {
            return;
        }

        logEvent(context,
                context.getString(actionId),
                context.getString(categoryId),
                label,
                value,
                null);
    }

    /**
     * The string value reaches only the Firebase bundle, since the Google Analytics builder is
     * given no value.
     */
    public static void logEvent(Context context, int actionId, int categoryId, String label, String value) {
        if (context == null) {
            return;
        }

        logEvent(context,
                context.getString(actionId),
                context.getString(categoryId),
                label,
                null,
                value);
    }

    /**
     * Google Analytics gets the action, the category and the optional label and numeric value.
     * Firebase gets an event named by the category, with the action, label and value as bundle
     * parameters. Empty labels and value strings are left out, and a null value is skipped.
     */
    public static void logEvent(Context context, String action, String category, String label,
                                Long value, String valueString) {
        if (context == null) {
            return;
        }

        try {
            HitBuilders.EventBuilder customBuilder = new HitBuilders.EventBuilder();
            customBuilder.setAction(action);
            customBuilder.setCategory(category);

            Bundle customBundle = new Bundle();
            customBundle.putString("action", action);

            if (!TextUtils.isEmpty(label)) {
                customBuilder.setLabel(label);
                customBundle.putString("label", label);
            }
            if (value != null) {
                customBuilder.setValue(value);
                customBundle.putLong("value", value);
            }
            if (!TextUtils.isEmpty(valueString)) {
                // This shares the "value" key with the numeric value, so if both were given the
                // string would replace the long in the bundle; the int-based overloads pass at
                // most one.
                customBundle.putString("value", valueString);
            }

            PriratoApplication.getDefaultTracker().send(customBuilder.build());
            PriratoApplication.getFirebaseAnalytics().logEvent(category, customBundle);
        } catch (Exception e) {
            PriratoApplication.logThrowable(e);
        }
    }

    /**
     * Uses the same argument handling and keys as logBranchEvent, but collects them into a String
     * map for Localytics. There is no JSON step, so building the map cannot fail.
     */
    public static void logLocalyticsEvent(Context context, int eventId, Integer challengeId,
                                          Integer challengerId, Double amount, Double pointBalance,
                                          Integer pickInning, Integer pickId, String promoCode,
                                          Integer userId) {
        String eventName = context.getString(eventId);
        Map<String, String> attrs = new HashMap<>();

        if (challengeId != null) {
            attrs.put("challengeId", Integer.toString(challengeId));
        }
        if (challengerId != null) {
            attrs.put("challengerId", Integer.toString(challengerId));
        }
        if (amount != null) {
            attrs.put("amount", Double.toString(amount));
        }
        if (pointBalance != null) {
            attrs.put("balance", Double.toString(pointBalance));
        }
        if (pickInning != null) {
            attrs.put("inning", Integer.toString(pickInning));
        }
        if (promoCode != null) {
            attrs.put("code", promoCode);
        }
        if (pickId != null) {
            attrs.put("pickId", Integer.toString(pickId));
        }
        if (userId != null) {
            attrs.put("userId", Integer.toString(userId));
        }

        logLocalyticsEvent(eventName, attrs);
    }

    private static void logLocalyticsEvent(String eventName, Map<String, String> attrs) {
        try {
            // Any exception from the SDK is logged rather than thrown.
            Localytics.tagEvent(eventName, attrs);
        } catch (Exception e) {
            PriratoApplication.logThrowable(e);
        }
    }

    public static void logScreen(Context context, int titleId) {
        if (context == null) {
            return;
        }

        logScreen(context, context.getString(titleId));
    }

    /**
     * The screen name is set on the tracker before the screen view hit is built, since the hit
     * takes its screen from the tracker. Firebase is told only when context is an Activity, so a
     * null or non-Activity context still reaches Google Analytics.
     */
    public static void logScreen(Context context, String screenName) {
        try {
            PriratoApplication.getDefaultTracker().setScreenName(screenName);
            PriratoApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

            if (context instanceof Activity) {
                PriratoApplication.getFirebaseAnalytics().setCurrentScreen((Activity) context, screenName, screenName);
            }
        } catch (Exception e) {
            PriratoApplication.logThrowable(e);
        }
    }

    /**
     * Reports a login to all three services, keyed by the user's id. Google Analytics gets an
     * event labelled with the id, Firebase gets a "login" event with the id as an int, and
     * Localytics gets a customer record with id, email and names. A null user fails at the first
     * id read and is only logged, so nothing is sent.
     */
    public static void logUserLogin(Context context, User user, String action) {
        if (context == null) {
            return;
        }

        try {
            HitBuilders.EventBuilder customBuilder = new HitBuilders.EventBuilder();
            customBuilder.setAction(action);
            customBuilder.setCategory("login");
            customBuilder.setLabel(Integer.toString(user.UserId));
            PriratoApplication.getDefaultTracker().send(customBuilder.build());

            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putInt("userid", user.UserId);
            PriratoApplication.getFirebaseAnalytics().logEvent("login", bundle);

            Customer userData = new Customer.Builder()
                    .setCustomerId(Integer.toString(user.UserId))
                    .setEmailAddress(user.Email)
                    .setFirstName(user.FirstName)
                    .setLastName(user.LastName)
                    .build();
            Localytics.tagCustomerLoggedIn(userData, action, null);
        } catch (Exception e) {
            PriratoApplication.logThrowable(e);
        }
    }

    /**
     * Mirrors logUserLogin, using the category and Firebase event "register" and the Localytics
     * registration call.
     */
    public static void logUserRegistration(Context context, User user, String action) {
        if (context == null) {
            return;
        }

        try {
            HitBuilders.EventBuilder customBuilder = new HitBuilders.EventBuilder();
            customBuilder.setAction(action);
            customBuilder.setCategory("register");
            customBuilder.setLabel(Integer.toString(user.UserId));
            PriratoApplication.getDefaultTracker().send(customBuilder.build());

            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putInt("userid", user.UserId);
            PriratoApplication.getFirebaseAnalytics().logEvent("register", bundle);

            Customer userData = new Customer.Builder()
                    .setCustomerId(Integer.toString(user.UserId))
                    .setEmailAddress(user.Email)
                    .setFirstName(user.FirstName)
                    .setLastName(user.LastName)
                    .build();
            Localytics.tagCustomerRegistered(userData, action, null);
        } catch (Exception e) {
            PriratoApplication.logThrowable(e);
        }
    }
}
