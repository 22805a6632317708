/*
 * Shared base for the app's activities: it wraps the context for Calligraphy fonts, has Dagger
 * inject the Datastore in onCreate, and gives subclasses toolbar, progress, toast, keyboard and
 * error-dialog helpers. Guest sign-up is a chain of Retrofit callbacks, registerGuest then
 * loginGuest then getGuestUser, where each step stores its result in the Datastore before the next
 * one runs, and the chain ends by opening MainActivity. Push registration, Branch identity and
 * share links read the current user from the Datastore, so they rely on injection having already
 * run. The upgrade prompt leads through storage-permission checks, an explanation and a request,
 * and then to the update check.
 */
package com.prirato.baseball.ui.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.prirato.baseball.BuildConfig;
import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.Account;
import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.response.OttoResponse;
import com.prirato.baseball.playpusher.PlayPusher;
import com.prirato.baseball.playpusher.PlayPusherCallback;
import com.prirato.baseball.playpusher.PlayPusherDevice;
import com.prirato.baseball.playpusher.PlayPusherError;
import com.prirato.baseball.ui.adapter.ShareListAdapter;
import com.prirato.baseball.util.BetaCheckForLatest;
import com.prirato.baseball.util.PriratoCheckForUpdate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.localytics.android.Localytics;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * Server error text that showErrorDialog compares ignoring case; a match opens the upgrade
     * dialog instead of the plain error.
     */
    private static final String NEED_NEW_VERSION_MESSAGE = "Please upgrade your app to the latest version." ;
    /**
     * Static, so the registerGuest guard is shared by every BaseActivity instance in the process;
     * it is set before the request and cleared in both callbacks.
     */
    private static boolean isRegistering = false;
    /**
     * Request code passed to getErrorDialog in checkPlayServices.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code that links requestPermissions in askPermissions to its case in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 18;
    /**
     * Filled lazily by getGson, which init calls during onCreate.
     */
    private Gson gson;

    /**
     * Filled by Dagger in onCreate and null before that; getCurrentUser checks for this, but the
     * other helpers use it without a null check.
     */
    @Inject
    protected Datastore datastore;

    @Nullable
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    /**
     * Null when the layout has no subtitle view; setToolbarSubtitle checks for that.
     */
    @Nullable
    @BindView(R.id.toolbar_subtitle)
    TextView toolbarSubtitle;
    /**
     * Overlay that toggleProgress shows and hides; null if the layout has none.
     */
    @Nullable
    @BindView(R.id.prirato_progress)
    FrameLayout priratoProgress;

    // Not getUser(): that name is taken by ContextWrapper.getUser() (a UserHandle) in the SDK.
    public User getCurrentUser() {
        // Guards against calls made before onCreate has injected the datastore.
        if (datastore != null) {
            return datastore.getPriratoUser();
        }else{
            return null;
        }
    }

    /**
     * Reads the stored user, adds the account and writes the user back, so the change is persisted
     * only through setPriratoUser; with no stored user, addAccount would throw on null.
     */
    public void connectAccountInDatastore(Account account) {
        User user = datastore.getPriratoUser();
        user.addAccount(account);
        datastore.setPriratoUser(user);
    }

    /**
     * Wrapping the base context here, before any view is inflated, lets Calligraphy style every
     * view this activity inflates.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Unlike checkForNewFullVersion, this records no check timestamp in the datastore.
     */
    protected void checkForBeta() {
        //Download and check for new version
        BetaCheckForLatest betaCheckForLatest = new BetaCheckForLatest();
        betaCheckForLatest.checkForNewBeta(this, 1054);
    }

    /**
     * The time is stored before the check starts, so it records the attempt whatever the outcome.
     */
    protected void checkForNewFullVersion() {
        datastore.setCheckForUpdateTimestamp(System.currentTimeMillis());
        //Download and check for new version
        PriratoCheckForUpdate priratoCheckForUpdate = new PriratoCheckForUpdate();
        priratoCheckForUpdate.checkForNewVersion(this, 1054);
    }

    /******************deep link**********************************/
    public void createDeepLink(String userId, String teamName) {
        // Builds a Branch object keyed by the user id with the user id and team name as custom
        // metadata, then asks Branch for a short link whose alias is the team name.
        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.addCustomMetadata(getString(R.string.branch_metadata_user_id_key), userId);
        contentMetadata.addCustomMetadata(getString(R.string.branch_metadata_team_name_key), teamName);

        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(userId)
                .setContentMetadata(contentMetadata);

        LinkProperties linkProperties = new LinkProperties()
                .setChannel(getString(R.string.branch_link_prop_channel))
                .setFeature(getString(R.string.branch_link_prop_feature))
                .setAlias(teamName);

        // The callback runs asynchronously; the share dialog appears only when the link was
        // created without error, and any error is otherwise dropped.
        buo.generateShortUrl(this, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    displaySharePlatformsDialog(url);
                }

            }
        });
    }

    /**
     * Shows, in a custom dialog, every activity that accepts a text/plain ACTION_SEND, sorted by
     * display name; tapping one sends the link straight to that component and dismisses the
     * dialog.
     */
    private void displaySharePlatformsDialog(final String url) {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this,R.style.dialog_prirato);
        final String subject = getString(R.string.share_subject);
        // The share_body resource takes the generated URL as its format argument.
        final String body = getString(R.string.share_body, url);
        String title = getString(R.string.share_title);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.setType("message/rfc822");

        //get list of ResolveInfo for share view
        PackageManager packageManager = getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType ("text/plain");
        // The matches are copied into a new list, which is then sorted by each app's display label
        // so the list reads alphabetically.
        List<ResolveInfo> matches = packageManager.queryIntentActivities(shareIntent, 0);
        List<ResolveInfo> resInfo = new ArrayList<>();
        resInfo.addAll(matches);
        Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(packageManager));

        // Pass the layout into the alert dialog
        LayoutInflater inflater = getLayoutInflater();
        // The decor view is passed only to supply layout parameters; attachToRoot false leaves the
        // view for the dialog to host.
        View layout = inflater.inflate(R.layout.dialog_share_chooser, (ViewGroup) this.getWindow().getDecorView(), false);
        ListView shareList = layout.findViewById(R.id.share_list);
        final ShareListAdapter adapter = new ShareListAdapter(this, packageManager, resInfo);
        shareList.setAdapter(adapter);
        // The dialog is created before the click listener is set so the handler can dismiss it.
        final AlertDialog dialog = helpBuilder.setTitle(title).setView(layout).create();
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info=adapter.getItem(position);
                String packageName=info.activityInfo.packageName;
                Intent startIntent = new Intent();
                // Packages whose name contains "facebook" get only the bare URL; names containing
                // "android.gm" get the HTML body, the subject and the message/rfc822 type; every
                // other app gets the plain body string.
                if(packageName.contains("facebook")){
                    startIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    startIntent.setAction(Intent.ACTION_SEND);
                    startIntent.setType("text/plain");
                    startIntent.putExtra(Intent.EXTRA_TEXT, url);
                }else {
                    startIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    startIntent.setAction(Intent.ACTION_SEND);
                    startIntent.setType("text/plain");
                    if (packageName.contains("android.gm")) {
                        startIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                        startIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        startIntent.setType("message/rfc822");
                    }else{
                        startIntent.putExtra(Intent.EXTRA_TEXT, body);
                    }
                }
                startActivity(startIntent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /******************Play Pusher**********************************/
    protected void savePlayPusherDevice(){
        // The application-wide flag is set only in the success callback, so saving succeeds at
        // most once per process, and a failed save is retried on the next call.
        if (PriratoApplication.playPusherDeviceSavedThisSession){
            return;
        }
        // Without Play Services the method stops here, and checkPlayServices has already shown the
        // user a dialog.
        if (!checkPlayServices()) return;

        try{
            String device = FirebaseInstanceId.getInstance().getToken();
            User user = datastore.getPriratoUser();
            String userId = null;
            if (user != null){
                // The user id is formatted as a decimal string, for example 42 becomes "42", and
                // it also tags Crashlytics reports.
                userId = String.format("%d",user.UserId);
                Crashlytics.getInstance().core.setUserIdentifier(userId);
            }

            Localytics.setPushRegistrationId(device);

            // On success the welcome dialog may appear; on error the failure is only logged.
            PlayPusher.deviceSave(this, device, userId, true, new PlayPusherCallback<PlayPusherDevice>() {
                @Override
                public void error(PlayPusherError error) {
                    Throwable throwable = error.throwable();
                    PriratoApplication.logThrowable(throwable, "BaseActivity:savePlayPusherDevice Failure: " + error.message());
                }

                @Override
                public void success(PlayPusherDevice device) {
                    PriratoApplication.playPusherDeviceSavedThisSession = true;
                    showPlayPusherWelcomeDialog();
                    PriratoApplication.logDebug("BaseActivity:savePlayPusherDevice Success: " + PriratoApi.getGson().toJson(device));
                }
            });
        }catch (Exception ex){
            PriratoApplication.logThrowable(ex);
        }

    }
    /**
     * Asks each user id at most once: pressing either button adds the id to the ask list, and
     * later calls return early for it.
     */
    public void showPlayPusherWelcomeDialog(){
        final User user = datastore.getPriratoUser();
        if (user == null){
            return;
        }

        //don't show to users flagged
        final String userId = String.format("%d", user.UserId);
        if (datastore.getPlaypusherAskList().contains(userId)){
            return;
        }

        // Users who have not joined a challenge are unsubscribed silently and are not added to the
        // list, so they are asked again on a later call after joining.
        if(datastore.getChallengeJoined()) {
            new AlertDialog.Builder(this, R.style.dialog_prirato_fullscreen)
                .setView(R.layout.dialog_push_notifications)
                .setNegativeButton(R.string.btnNotNow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        //don't show push notification
                        PlayPusher.subscribeToAll(false, null);
                        datastore.addPlaypusherAskList(userId);
                    }
                })
                .setPositiveButton(R.string.btnEnable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        //show push notification
                        PlayPusher.subscribeToAll(true, null);
                        datastore.addPlaypusherAskList(userId);
                    }
                })
                .create()
                .show();
        }else{
            //disable push notification
            PlayPusher.subscribeToAll(false, null);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
            // Injection follows super.onCreate and comes before anything that touches datastore,
            // including subclass code that runs after its super call.
            super.onCreate(savedInstanceState);
            ((PriratoApplication) getApplication()).getAppComponent().injectBaseActivity(this);
            // Initialised with the application context rather than this activity.
            FacebookSdk.sdkInitialize(getApplicationContext());

            init();
    }

    private void init(){
        // Called only to fill the cached gson field; the return value is discarded.
        getGson();
    }

    public void setToolbarTitle(String title){
        if (toolbarTitle != null){
            toolbarTitle.setText(title);
        }
    }

    /**
     * Resolves the string resource and delegates, so the same null check applies.
     */
    public void setToolbarTitle(int id){ setToolbarTitle(getString(id)); }

    public void setToolbarSubtitle(String subtitle){
        if(toolbarSubtitle != null){
            // A null or empty subtitle hides the view with GONE so it frees its space; any other
            // text shows the view.
            if (TextUtils.isEmpty(subtitle)) {
                toolbarSubtitle.setVisibility(View.GONE);
            }
            else {
                toolbarSubtitle.setText(subtitle);
                toolbarSubtitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume with the build's Facebook app id.
        super.onResume();
        //Standard Events
        AppEventsLogger.activateApp(this, BuildConfig.FACEBOOK_APP_ID);
    }

    public void postAsToastShort(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void postAsToastLong(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Width and height are given in pixels from the resource display metrics.
     */
    public int getScreenWidth(){
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(){
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Subtracts the theme's action bar height and the status bar height from the display height;
     * for example, 1920 − 168 − 72 gives 1680 pixels, and if the theme does not resolve
     * actionBarSize the toolbar term stays 0.
     */
    public int getScreenHeightApp() {
        int screenHeight = getScreenHeight();
        int toolbarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        Rect rect = new Rect();
        Window window = getWindow();
        // The top edge of the window's visible frame is used as the status bar height.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        return screenHeight - toolbarHeight - statusBarHeight;
    }

    /**
     * For example, isMinSdk(23) is true on API 23 and above.
     */
    public boolean isMinSdk(int sdkInt){
        return  Build.VERSION.SDK_INT >= sdkInt;
    }

    protected void hideKeyboard(){
        View view = getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    public void toggleProgress(boolean on){
        // Does nothing when the layout has no progress overlay.
        if (priratoProgress != null){
            priratoProgress.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the toolbar if it exists.
     *
     * @return toolbar (Toolbar) if it exists, null otherwise.
     */
    public Toolbar getToolbar() {
        if (findViewById(R.id.toolbar) != null) {
            return findViewById(R.id.toolbar);
        }
        return null;
    }

    /**
     * When the view is missing, this returns a new detached TextView, so callers such as
     * updateToolbarTransparency can change it without a null check; those changes show nowhere.
     */
    public TextView getToolbarTitle(){
        if (findViewById(R.id.toolbar_title) != null) {
            return findViewById(R.id.toolbar_title);
        }else{
            return new TextView(this);
        }
    }

    public Gson getGson() {
        // Only a call made while the field is null goes to PriratoApi; later calls return the
        // cached instance.
        if(gson == null) gson = PriratoApi.getGson(gson);

        return gson;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Back Button
        if (item.getItemId() == android.R.id.home) {
            // Home finishes this activity with the right-side pop animations only when the action
            // bar shows the up arrow; otherwise the default handling runs.
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                this.finish();
                // Called right after finish so these animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opacity is expected in 0..1; for example, 0.5 gives a background alpha of (int) 127.5 = 127
     * and makes the title and bottom line half transparent.
     */
    public void updateToolbarTransparency(final float opacity) {
        if (getToolbar() == null) {
            return;
        }

        // mutate: a colour drawable shares its state with every other use of that colour.
        final Drawable toolbarDrawable = getToolbar().getBackground().mutate();
        toolbarDrawable.setAlpha((int) (255f * opacity)); // between 0 and 255
        getToolbarTitle().setAlpha(opacity);
        // setBackground exists only from API 16 (Jelly Bean); older devices use
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getToolbar().setBackground(toolbarDrawable);
        }else{
            getToolbar().setBackgroundDrawable(toolbarDrawable);
        }

        final View toolbarBottomLine = findViewById(R.id.toolbar_bottom_line);
        if (toolbarBottomLine != null) {
            toolbarBottomLine.setAlpha(opacity);
        }
    }

    public  void showErrorDialog(){
        showErrorDialog(null);
    }

    /**
     * A message equal to the upgrade text, ignoring case, opens the upgrade dialog instead; a null
     * or empty message falls back to the generic error string.
     */
    public void showErrorDialog(String message){
        if(!TextUtils.isEmpty(message)){
            if (message.equalsIgnoreCase(NEED_NEW_VERSION_MESSAGE)){
                showUpgradeAppDialog();
                return;
            }
        }
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.prirato_error_msg);
        }
        // An IllegalStateException from building or showing the dialog is logged, not rethrown.
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.dialog_prirato);
            alert.setMessage(message);
            alert.setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                    });
            alert.show();
        } catch (IllegalStateException e) {
            PriratoApplication.logThrowable(e);
        }
    }

    /**
     * Returns true once an error dialog has been shown, so callers can stop processing; a null
     * response counts as an error and shows the generic message.
     */
    public boolean handleErrorRsp(OttoResponse<?> ottoResponse){
        if(ottoResponse == null) { //error
            showErrorDialog();
            return true;
        }
        // Any code other than ERROR_NONE shows the response's own message, which may be the
        // upgrade text.
        if (ottoResponse.error != OttoResponse.ERROR_NONE) {
            showErrorDialog(ottoResponse.errorMessage);
            return true;
        }
        return false;
    }

    /**
     * Last step of guest sign-up: on success it stores the user, opens MainActivity in a new task
     * and finishes this activity, leaving the progress overlay on because the activity ends.
     */
    public void getGuestUser() {
        PriratoApi api = new PriratoApi(this);
        toggleProgress(true);
        api.getUserGuest().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    datastore.setPriratoUser(user);
                    Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();

                }else{
                    toggleProgress(false);
                    showErrorDialog();
                }
            }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    PriratoApplication.logThrowable(t);
                    toggleProgress(false);
                    showErrorDialog();
                }
            });
    }

    /**
     * Middle step of guest sign-up: on success it saves the auth info and chains to getGuestUser,
     * keeping the progress overlay on throughout.
     */
    private void loginGuest() {
        PriratoApi api = new PriratoApi(this);
        toggleProgress(true);
        api.loginGuestOauth().enqueue(new Callback<AuthInfo>() {
            @Override
            public void onResponse(Call<AuthInfo> call, Response<AuthInfo> response) {
                if (response.isSuccessful()) {
                    Account account = new Account();
                    account.Provider = Account.PROVIDER_GUEST;
                    AuthInfo authInfo = response.body();
                    // The auth info is stored before getGuestUser builds its PriratoApi, so it is
                    // in the datastore when that request is made.
                    datastore.setAuthInfo(authInfo);
                    getGuestUser();
                }else{
                    toggleProgress(false);
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<AuthInfo> call, Throwable t) {
                PriratoApplication.logThrowable(t);
                toggleProgress(false);
                showErrorDialog();
            }
        });
    }


    /**
     * First step of guest sign-up; a call made while a registration is running anywhere in the app
     * returns at once.
     */
    public void registerGuest() {
        PriratoApi api = new PriratoApi(this);
        if (isRegistering ) {
            return;
        }
        isRegistering = true;
        toggleProgress(true);
        api.registerGuest().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Any server response, successful or not, moves the chain on to loginGuest; only a
                // transport failure stops it here.
                loginGuest();
                isRegistering = false;
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                PriratoApplication.logThrowable(t);
                toggleProgress(false);
                isRegistering = false;
                showErrorDialog();
            }
        });
    }

    /**
     * Returns true only when Play Services reports SUCCESS; otherwise it shows the system
     * resolution dialog for errors the user can fix, or this class's error dialog for those they
     * cannot, and returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                PriratoApplication.logDebug("Device not supported by Google Play Services.");
                showErrorDialog("This device is not supported by Google Play Services.  Some functionality will not work correctly.");
            }
            return false;
        }
        return true;
    }

    protected void setBranch() {
        //set Branch
        User user = datastore.getPriratoUser();
        if (user != null) {
            String userId = String.format("%d",user.UserId);
            Branch branch = Branch.getInstance();
            branch.setIdentity(userId);

        }
    }

    /**
     * Below API 23 this returns true without checking; on API 23 and above, storage read and write
     * must both be granted.
     */
    private boolean hasMPermissions() {
        boolean ready = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storageRead = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storageRead != PackageManager.PERMISSION_GRANTED) {
                ready = false;
            }
            else {
                int storageWrite = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (storageWrite != PackageManager.PERMISSION_GRANTED) {
                    ready = false;
                }
            }
        }
        return ready;
    }

    private void explainMPermissions() {
        // Collects the missing storage permissions and explains them before asking; if none are
        // missing it goes straight to checkForNewFullVersion.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> permissions = new ArrayList<String>();
        int storageRead = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storageRead != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        int storageWrite = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storageWrite != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.size() > 0) {
            new AlertDialog.Builder(this, R.style.dialog_prirato)
                    .setTitle("Download Permissions")
                    .setMessage("In order to check for a new version of InGame Fantasy the app needs permission to read and write to external storage.")
                    .setNegativeButton(R.string.btnLabelCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The listener captures the list, and askPermissions checks each entry
                            // again before requesting.
                            askPermissions(permissions);
                        }
                    })
                    .show();
        }
        else {
            checkForNewFullVersion();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void askPermissions(List<String> permissions) {
        boolean ask = false;
        // Iterates backwards so remove(i) does not shift the indices still to be visited.
        for (int i=permissions.size()-1; i>=0; i--) {
            int perm = ContextCompat.checkSelfPermission(this, permissions.get(i));
            if (perm != PackageManager.PERMISSION_GRANTED) {
                ask = true;
            }
            else {
                permissions.remove(i);
            }
        }

        if (ask) {
            // Only permissions that are still missing are requested; the answer arrives in
            // onRequestPermissionsResult.
            String[] perms = new String[permissions.size()];
            permissions.toArray(perms);
            requestPermissions(perms, REQUEST_PERMISSION_STORAGE);
        }
        else {
            // When everything is already granted, the update check runs only for the "pro" product
            // flavor.
            boolean isPro = getString(R.string.product_flavor).equalsIgnoreCase("pro");
            if (isPro) {
                checkForNewFullVersion();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE: {
                // An empty result array, as returned when the request is interrupted, counts as
                // denied; otherwise every entry must be granted.
                boolean granted = grantResults.length > 0;
                if (granted) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }

                // On a denial the flow ends without an update check and without any message.
                if (granted) {
                    checkForNewFullVersion();
                }
                break;
            }
        }
    }

    /**
     * Yes starts the update check directly when storage permissions are held and otherwise goes
     * through explainMPermissions; this direct path does not store the timestamp that
     * checkForNewFullVersion records.
     */
    private void showUpgradeAppDialog() {
        try {
            new AlertDialog.Builder(this, R.style.dialog_prirato)
                    .setTitle(R.string.err_upgrade_needed_title)
                    .setMessage(R.string.err_upgrade_needed)
                    .setPositiveButton(R.string.btnLabelYes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (hasMPermissions()) {
                                PriratoCheckForUpdate priratoCheckForUpdate = new PriratoCheckForUpdate();
                                priratoCheckForUpdate.checkForNewVersion(BaseActivity.this, 1054);
                            }
                            else {
                                explainMPermissions();
                            }
                        }
                    })
                    .setNegativeButton(R.string.btnLabelNo, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
        }

    }
}
