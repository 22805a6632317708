package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Localytics SDK (not served): keeps the customer profile and push settings in
 * memory and writes every tag to android.util.Log; nothing is sent anywhere.
 */
public class Localytics {
    private static final String TAG = "Localytics";

    private static String customerId;
    private static String customerFirstName;
    private static String customerLastName;
    private static String customerEmail;
    private static String pushRegistrationId;
    private static boolean notificationsDisabled;
    private static MessagingListenerAdapter messagingListener;

    public static void autoIntegrate(Application application) {
        // Only logs; the real autoIntegrate registers activity lifecycle callbacks that open and
        // close sessions and upload data.
        Log.i(TAG, "integrated with " + application.getPackageName());
    }

    public static void setMessagingListener(MessagingListenerAdapter listener) {
        // Only stored: nothing here calls it, while the real SDK invokes it before each Localytics
        // push is shown.
        messagingListener = listener;
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "new intent for " + activity.getClass().getSimpleName() + ": " + intent);
    }

    public static void setPushRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
        Log.d(TAG, "push registration id " + registrationId);
    }

    public static void setNotificationsDisabled(boolean disabled) {
        notificationsDisabled = disabled;
        Log.d(TAG, "notifications disabled " + disabled);
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public static void setCustomerFirstName(String firstName) {
        customerFirstName = firstName;
    }

    public static void setCustomerLastName(String lastName) {
        customerLastName = lastName;
    }

    public static void setCustomerEmail(String email) {
        customerEmail = email;
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        // Logged only; the real SDK records the event for upload.
        Log.d(TAG, "event " + eventName + " " + attributes + " (customer " + customerId + ")");
    }

    public static void tagCustomerLoggedIn(Customer customer, String methodName, Map<String, Object> attributes) {
        setCustomer(customer);
        Log.d(TAG, "customer logged in " + customerId + " via " + methodName + " " + attributes);
    }

    public static void tagCustomerRegistered(Customer customer, String methodName, Map<String, Object> attributes) {
        setCustomer(customer);
        Log.d(TAG, "customer registered " + customerId + " via " + methodName + " " + attributes);
    }

    private static void setCustomer(Customer customer) {
        customerId = customer.customerId;
        customerEmail = customer.emailAddress;
        customerFirstName = customer.firstName;
        customerLastName = customer.lastName;
    }
}
