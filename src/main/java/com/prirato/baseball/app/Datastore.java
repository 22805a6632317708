/*
 * Wraps one SharedPreferences file, named after the package plus "_preferences", as typed getters
 * and setters for settings and session data. Objects such as AuthInfo, User and PayPal
 * transactions are stored as JSON text through PriratoApi's shared Gson and parsed back on read. A
 * missing or empty entry reads as null. Every write goes through a new Editor and apply(), so it
 * is visible in memory at once and written to disk in the background. Several instances may exist;
 * they all open the same file, so a value set through one is seen through the others.
 */
package com.prirato.baseball.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.model.PriratoPayPalTransaction;
import com.prirato.baseball.model.User;
import com.localytics.android.Localytics;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

/**
 * Scoped as a singleton for Dagger, though the public constructor also lets code build its own
 * instance, as OAuthInterceptor does.
 */
@Singleton
public class Datastore {

    public static final String AUTH_INFO = "Prirato:AuthInfo";
    public static final String TEAM_NAME = "Prirato:TeamName";
    public static final String CHECK_FOR_UPDATE_TIMESTAMP = "Prirato:CheckUpdate";
    public static final String ENVIRONMENT = "Prirato:Environment";
    public static final String ENVIRONMENT_OTHER_URL = "Prirato:OtherUrl";
    public static final String USER = "Prirato:User";
    public static final String PLAYPUSHER_ASK = "Prirato:PlaypusherAsk";
    public static final String PRIRATO_INSTALL_CONVERSION = "Prirato:InstallConversion";
    /**
     * A format pattern, not a literal key; %s takes the transaction pk.
     */
    public static final String PRIRATO_PAYPAL_TRANS = "Prirato:Paypal:%s";
    public static final String MAIN_TAB = "Prirato:MainTabIndex";
    public static final String ONDECK_APPLY_ALL = "Prirato:OnDeckApplyAll";
    private static final boolean IS_DEBUG = false;
    private static final int ASK_FOR_RATING_MIN_COMPLETED = 10;

    public static final String CHALLENGE_JOINED = "Prirato:ChallengeJoined";
    public static final String CONFIRM_CHALLENGE_ID = "Prirato:ConfirmChallengeId";

   SharedPreferences sharedPreferences;

    public Datastore(Context context){
        // MODE_PRIVATE keeps the file to this app; the name is the one PreferenceManager uses for
        // default preferences.
        sharedPreferences =  context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences getPrefs() {
        return sharedPreferences;
    }
    private SharedPreferences.Editor getEditor() {
        // Each call returns a new Editor, so a put and its apply must chain on the same call;
        // separate getEditor() calls share no pending edits.
        return sharedPreferences.edit();
    }

    /**
     * AuthInfo
     * @param authInfo
     */
    public void setAuthInfo(AuthInfo authInfo) {
        // A null authInfo is written as the JSON text "null", which getAuthInfo parses back to
        // null.
        getEditor().putString(AUTH_INFO, PriratoApi.getGson().toJson(authInfo)).apply();
    }

    public AuthInfo getAuthInfo() {
        String authInfoData = getPrefs().getString(AUTH_INFO, null);

        if (TextUtils.isEmpty(authInfoData)) {
            return null;
        }

        return PriratoApi.getGson().fromJson(authInfoData, AuthInfo.class);
    }

    public void clearAuthInfo() {
        getEditor().remove(AUTH_INFO).apply();
        // Logging out also drops the pending challenge confirmation id, so getConfirmChallengeId
        // then returns 0.
        getEditor().remove(CONFIRM_CHALLENGE_ID).apply();
    }

    /**
     * TeamName
     * @param teamName
     */
    public void setTeamName(String teamName) {
        getEditor().putString(TEAM_NAME, teamName).apply();
    }

    public String getTeamName() {
        return getPrefs().getString(TEAM_NAME, "");
    }

    public void clearTeamName() {
        getEditor().remove(TEAM_NAME).apply();
    }

    /**
     * Update
     * @param timestamp
     */
    public void setCheckForUpdateTimestamp(long timestamp) {
        getEditor().putLong(CHECK_FOR_UPDATE_TIMESTAMP, timestamp).apply();
    }

    public long getCheckForUpdateTimestamp() {
        return getPrefs().getLong(CHECK_FOR_UPDATE_TIMESTAMP, 0);
    }

    /**
     * Environment
     * @param env
     */
    public void setPriratoEnvironment(int env) {
        getEditor().putInt(ENVIRONMENT, env).apply();
    }

    public int getPriratoEnvironment() {
        // With no stored value this is ENVIRONMENT_PROD (2), since IS_DEBUG is false.
        return getPrefs().getInt(ENVIRONMENT, (IS_DEBUG) ? PriratoApplication.ENVIRONMENT_DEV : PriratoApplication.ENVIRONMENT_PROD);
    }

    public void setEnvironmentOtherUrl(String url) {
        getEditor().putString(ENVIRONMENT_OTHER_URL, url).apply();
    }

    public String getEnvironmentOtherUrl() {
        return getPrefs().getString(ENVIRONMENT_OTHER_URL, "");
    }

    /**
     * User
     * @param user
     */
    public void setPriratoUser(User user) {
        if (user == null) {
            // A null user removes the entry so getPriratoUser returns null; the Localytics profile
            // is left as it was.
            getEditor().remove(USER).apply();
        } else {
            getEditor().putString(USER, PriratoApi.getGson().toJson(user)).apply();

            // Profile updates are best effort: a failure is logged and does not undo the save
            // above.
            try {
                // Localytics customer profile
                Localytics.setCustomerId( Integer.toString( user.UserId ) );
                Localytics.setCustomerFirstName( user.FirstName );
                Localytics.setCustomerLastName( user.LastName );
                Localytics.setCustomerEmail( user.Email );
            } catch (Exception ex) {
                PriratoApplication.logThrowable(ex);
            }
        }
    }

    public User getPriratoUser() {
        String userData = getPrefs().getString(USER, null);

        if (TextUtils.isEmpty(userData)) {
            return null;
        }

        return PriratoApi.getGson().fromJson(userData, User.class);
    }

    public Set<String> getPlaypusherAskList() {
        // Callers must not change the returned set (see addPlaypusherAskList); an absent key
        // yields a new empty set.
        return getPrefs().getStringSet(PLAYPUSHER_ASK, new HashSet<String>());
    }

    public void addPlaypusherAskList(String url) {
        // A copy: the set that preferences return must not be changed, or the write below is
        // taken as no change and never reaches the disk.
        Set<String> playpusherAskList = new HashSet<>(getPlaypusherAskList());

        // A url already present returns early, so no write is made.
        if (playpusherAskList.contains(url)) {
            return;
        }

        playpusherAskList.add(url);
        getEditor().putStringSet(PLAYPUSHER_ASK, playpusherAskList).apply();
    }

    public PriratoPayPalTransaction getPayPalTransaction(int pk) {
        // Each pk gets its own key. For example, pk 42 gives "Prirato:Paypal:42".
        String key = String.format(PRIRATO_PAYPAL_TRANS, pk);

        String json = getPrefs().getString(key, null);

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return PriratoApi.getGson().fromJson(json, PriratoPayPalTransaction.class);
    }

    /**
     * Overwrites any transaction stored earlier under the same pk.
     */
    public void setPayPalTransaction(int pk, PriratoPayPalTransaction trans) {
        String json = PriratoApi.getGson().toJson(trans);
        String key = String.format(PRIRATO_PAYPAL_TRANS, pk);
        getEditor().putString(key, json).apply();
    }

    public void clearPayPalTransaction(int pk) {
        String key = String.format(PRIRATO_PAYPAL_TRANS, pk);
        getEditor().remove(key).apply();
    }

    public int getMainTabIndex() {
        // Tab 0 when nothing has been stored.
        return getPrefs().getInt(MAIN_TAB, 0);
    }

    public void setMainTabIndex(int tab) {
        getEditor().putInt(MAIN_TAB, tab).apply();
    }

    public boolean getOnDeckApplyAll() {
        return getPrefs().getBoolean(ONDECK_APPLY_ALL, false);
    }

    public void setOnDeckApplyAll(boolean applyAll) {
        getEditor().putBoolean(ONDECK_APPLY_ALL, applyAll).apply();
    }

    public boolean getChallengeJoined() {
        return getPrefs().getBoolean(CHALLENGE_JOINED, false);
    }

    public void setChallengeJoined(boolean joined) {
        getEditor().putBoolean(CHALLENGE_JOINED, joined).apply();
    }

    public void setConfirmChallengeId(int challengeId) {
        getEditor().putInt(CONFIRM_CHALLENGE_ID, challengeId).apply();
    }

    public int getConfirmChallengeId() {
        // 0 means no id is stored.
        return getPrefs().getInt(CONFIRM_CHALLENGE_ID, 0);
    }

}
