package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Branch SDK (its link server cannot be reached here). Links are made locally by
 * {@link io.branch.indexing.BranchUniversalObject}, and a session reads a link's parameters from
 * the link's own query parameters. Identity and events are only logged.
 */
public class Branch {
    /** Where the stand-in's links live. */
    public static final String LINK_BASE = "https://prirato.app.link/";

    private static final String TAG = "Branch";
    private static Branch instance;

    private String identity;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public void setIdentity(String userIdentity) {
        identity = userIdentity;
        Log.d(TAG, "identity " + userIdentity);
    }

    public void userCompletedAction(String action, JSONObject metadata) {
        Log.d(TAG, "action " + action + " " + metadata + " (identity " + identity + ")");
    }

    /**
     * Reads the link's query parameters into the referring params, with "+clicked_branch_link"
     * true when it had any. Calls back on the main thread.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
            params.put("+clicked_branch_link", params.length() > 0);
        } catch (JSONException e) {
            error = new BranchError(e.getMessage());
        }
        final JSONObject referringParams = params;
        final BranchError referringError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(referringParams, referringError);
            }
        });
        return true;
    }
}
