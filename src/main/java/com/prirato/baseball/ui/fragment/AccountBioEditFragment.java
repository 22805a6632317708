/*
 * Shows and edits the signed-in user's profile: names, team name, gender, favorite team, email,
 * profile picture, Facebook link and ID verification status. Each server call is sent as an intent
 * to PriratoApiService, and its result comes back as a bus event to a @Subscribe handler, which is
 * only reachable between onResume and onPause. A picture change runs through permissions, a source
 * dialog, the camera or a picker, a square crop for picked files, then an upload, after which the
 * user is fetched again. accountUser, teamList and cropOutputUri carry state between these steps.
 */
package com.prirato.baseball.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.desmond.squarecamera.CameraActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Account;
import com.prirato.baseball.model.LocationStateList;
import com.prirato.baseball.model.TeamList;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.ConnectAccountEvent;
import com.prirato.baseball.otto.event.DisconnectAccountEvent;
import com.prirato.baseball.otto.event.GetUserEvent;
import com.prirato.baseball.otto.event.SaveUserEvent;
import com.prirato.baseball.otto.event.UploadFileEvent;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.util.Lookups;
import com.prirato.baseball.widget.CircleImageView;
import com.koushikdutta.ion.Ion;
import com.soundcloud.android.crop.Crop;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AccountBioEditFragment extends BaseFragment {
    @BindView(R.id.account_btn_save_profile) TextView btnSaveProfile;

    @BindView(R.id.account_profile_img) CircleImageView profileImg;
    @BindView(R.id.account_team_name) TextView teamName;
    @BindView(R.id.account_first_name) TextView firstName;
    @BindView(R.id.account_last_name) TextView lastName;
    @BindView(R.id.account_email) TextView accountEmail;
    @BindView(R.id.account_gender) Spinner genderSpinner;
    @BindView(R.id.account_favorite_team) Spinner favoriteTeam;
    @BindView(R.id.account_facebook_icon) ImageView fbIcon;
    @BindView(R.id.account_facebook_connected) TextView fbConnected;
    @BindView(R.id.account_id_verification_status_title) TextView idVerificationTitleView;
    @BindView(R.id.account_id_verification_status_msg) TextView idVerificationMsgView;
    @BindView(R.id.account_id_verification_container) FrameLayout idVerificationContainer;

    /**
     * User drawn by populateAccountData; reloaded from datastore on every resume and replaced by
     * the returnValue of get and save events.
     */
    User accountUser;
    /**
     * Loaded once in onCreate; fills the favorite-team spinner and maps the chosen name back to an
     * id on save.
     */
    TeamList teamList;
    /**
     * Receives every activity result that matches none of the camera, file or crop request codes
     * in onActivityResult.
     */
    CallbackManager fbCallbackManager;

    /**
     * These codes pick the branch in onActivityResult, so they must not equal Crop.REQUEST_CROP or
     * codes used by the Facebook SDK, or results would be routed to the wrong handler.
     */
    private static final int REQUEST_CAMERA = 0x85;
    private static final int SELECT_FILE = 0x86;
    /**
     * Used for one request that covers the camera permission and both storage permissions
     * together.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 0x0c;
    /**
     * Set by performCrop, read when the crop result returns, and cleared after a successful
     * upload.
     */
    Uri cropOutputUri;
    /**
     * Set by createImageFile and read by addPhotoToGallery, so that method needs a file to have
     * been created first.
     */
    String currentPhotoPath;

    private LocationStateList dropDownStateList;
    /**
     * Set by saveUser so that the next successful SaveUserEvent closes the activity instead of
     * redrawing the form.
     */
    boolean finishActivity = false;

    /**
     * Removes already-granted permissions from the caller's list in place, then requests the rest
     * or opens the image dialog if none remain. For example, with [CAMERA, READ, WRITE] and only
     * READ granted, the request is for [CAMERA, WRITE].
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void askPermissions(List<String> permissions) {
        boolean noPermissions = false;
        // Walks backward so that removing entry i does not shift the entries still to be checked.
        for (int i = permissions.size()-1; i >= 0; i--) {
            String permission = permissions.get(i);
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                noPermissions = true;
            } else {
                permissions.remove(i);
            }
        }
        if (noPermissions) {
            String[] toRequest = new String[permissions.size()];
            permissions.toArray(toRequest);
            // The answer arrives in onRequestPermissionsResult under this same code.
            requestPermissions(toRequest, REQUEST_PERMISSION_STORAGE);
        } else {
            showSelectImgDialog();
        }
    }

    /**
     * Shows progress before the request; onConnectAccount hides it when the result event arrives.
     */
    private void connectAccount(Account account) {
        if (getActivity() == null) return;
        toggleProgress(true);

        Intent service = PriratoApiService.connectAccountIntent(getActivity(), account);
        getActivity().startService(service);
    }

    /**
     * Creates an empty .jpg in the public Pictures directory, named from a second-resolution
     * timestamp plus the unique part createTempFile adds. It throws IOException when the file
     * cannot be created.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored for addPhotoToGallery.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows no progress, unlike the other requests; onDisconnectAccount refetches the user when
     * the result arrives.
     */
    private void disconnectAccount(Account account) {
        if (getActivity() == null) return;

        Intent service = PriratoApiService.disconnectAccountIntent(getActivity(), account);
        getActivity().startService(service);
    }

    /**
     * On Android M and later, collects the camera and storage permissions that are not yet granted
     * and hands them to askPermissions. On older versions, or when all are granted, it opens the
     * image dialog directly.
     */
    private void explainPermissionsRequest() {
        if (isMinSdk(Build.VERSION_CODES.M)) {
            List<String> permissions = new ArrayList<> ();
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                askPermissions(permissions);
                return;
            }
        }
        showSelectImgDialog();
    }

    /**
     * The result is handled by onGetUser.
     */
    private void getUser() {
        if (getActivity() == null) return;

        Intent service = PriratoApiService.getUserIntent(getActivity());
        getActivity().startService(service);
    }

    /**
     * Starts from the user held in datastore, so fields that are not on this form keep their
     * values. Names are always copied. The team name is copied only when it is non-empty, and an
     * empty one becomes an error that stops the save.
     */
    private void parseAccountAndSave() {
        StringBuilder error = new StringBuilder();

        User user = datastore.getPriratoUser();
        user.FirstName = firstName.getText().toString();
        user.LastName = lastName.getText().toString();

        if (TextUtils.isEmpty(teamName.getText())) {
            error.append(getString(R.string.err_no_team_name));
        } else {
            user.TeamName = teamName.getText().toString();
        }

        // Position 0 is the hint that populateAccountData inserts. Any selected name for which
        // teamList gives no id clears both FavTeam and FavTeamId.
        ArrayAdapter<String> spinAdapter = (ArrayAdapter<String>)favoriteTeam.getAdapter();
        String teamSelected = spinAdapter.getItem(favoriteTeam.getSelectedItemPosition());
        String teamId = teamList.getIdForName(teamSelected);
        if (TextUtils.isEmpty(teamId)) {
            teamSelected = null;
            user.FavTeamId = null;
        } else {
            user.FavTeamId = teamId;
        }
        user.FavTeam = teamSelected;

        // Position 0 maps to GENDER_MALE and any other position to GENDER_FEMALE; this pairs with
        // populateAccountData selecting position Gender - 1.
        user.Gender = genderSpinner.getSelectedItemPosition() == 0 ? User.GENDER_MALE : User.GENDER_FEMALE;

        // Checked after the fields are assigned, so on error the form values have already been
        // written to the user object but nothing is sent.
        if (error.length() > 0) {
            showErrorDialog(error.toString());
            return;
        }

        saveUser(user);
    }

    /**
     * Creates the destination file first, then starts a square crop from the picked image into it;
     * its result returns under Crop.REQUEST_CROP. Any failure, including file creation, is logged
     * and shown as an error dialog.
     */
    private void performCrop(Uri picUri) {
        try {
            cropOutputUri = Uri.fromFile(createImageFile());
            Crop.of(picUri, cropOutputUri).asSquare().start(getActivity());

        } catch(Exception ex){
            Crashlytics.logException(ex);
            showErrorDialog();
        }
    }

    private void populateAccountData() {
        // "[0]" in the stored URL is replaced with the size string. The current time in
        // milliseconds is added as a query value, so every call requests a new URL and the picture
        // is fetched again rather than reused. A null ProfilePic leaves only the query string.
        String imgUrl = accountUser.ProfilePic != null ? accountUser.ProfilePic.replace("[0]", getString(R.string.img140)) : "";
        imgUrl += "?" + String.format("x=%d", new Date().getTime());
        Ion.with(profileImg).placeholder(R.drawable.no_pic).error(R.drawable.no_pic).load(imgUrl);

        teamName.setText(accountUser.TeamName);
        firstName.setText(accountUser.FirstName);
        lastName.setText(accountUser.LastName);
        accountEmail.setText(accountUser.Email);

        String[] genders = getResources().getStringArray(R.array.gender_options);
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<> (getActivity(), R.layout.spinner_item_dark, genders);
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
        genderSpinner.setAdapter(spinAdapter);
        // Gender is used one-based here, so Gender 1 selects the first option.
        genderSpinner.setSelection(accountUser.Gender - 1);

        List<String> teams = teamList.getNames();
        // Inserts the hint at index 0, which shifts every team name down by one position.
        teams.add(0, getString(R.string.account_bio_favorite_team_hitn));

        // Stays 0, the hint, when no favorite is set or the stored name matches no list entry.
        int favTeamIdx = 0;
        if (!TextUtils.isEmpty(accountUser.FavTeam)) {
            for (int i = 0; i < teams.size(); i++) {
                if (teams.get(i).equals(accountUser.FavTeam)) {
                    favTeamIdx = i;
                    break;
                }
            }
        }
        spinAdapter = new ArrayAdapter<> (getActivity(), R.layout.spinner_item_dark, teams);
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
        favoriteTeam.setAdapter(spinAdapter);
        favoriteTeam.setSelection(favTeamIdx);

        // The icon and label show whether the user has a Facebook account linked.
        Account account = accountUser.getAccount(Account.PROVIDER_FACEBOOK);
        if (account != null) {
            fbIcon.setImageResource(R.drawable.ic_facebook_active);
            fbConnected.setText(account.getConnectedName(getActivity()));
        } else {
            fbConnected.setText(R.string.account_bio_not_connected);
            fbIcon.setImageResource(R.drawable.ic_facebook_inactive);
        }

        // VerificationDate is shown using the device's default date format.
        if (accountUser.IsVerified) {
            DateFormat dateFormat = SimpleDateFormat.getDateInstance();
            idVerificationTitleView.setText(R.string.account_bio_id_verified_title);
            idVerificationMsgView.setText(getString(R.string.account_bio_id_verified_msg, dateFormat.format(accountUser.VerificationDate)));
        } else {
            idVerificationTitleView.setText(R.string.account_bio_id_verified_not_title);
            idVerificationMsgView.setText(R.string.account_bio_id_verified_not_msg);
        }
    }

    /**
     * Sets the new address on the datastore user and sends that user to the email-save request.
     */
    private void saveEmail(String email) {
        User tmpUser = datastore.getPriratoUser();
        tmpUser.Email = email;

        Intent service = PriratoApiService.saveEmailIntent(getActivity(), tmpUser);
        getActivity().startService(service);
    }

    /**
     * Clears Accounts before sending, so the save request carries no linked accounts. Setting
     * finishActivity makes onSaveUser close the screen once the save succeeds.
     */
    private void saveUser(User user) {
        if (getActivity() == null) return;
        toggleProgress(true);
        user.Accounts = null;

        Intent service = PriratoApiService.saveUserIntent(getActivity(), user);
        getActivity().startService(service);

        finishActivity = true;
    }

    /**
     * Reads the linked account from datastore and shows nothing if the user has none for this
     * provider.
     */
    private void showDisconnectConfirm(final int provider) {
        if (getActivity() == null) return;

        final Account account = datastore.getPriratoUser().getAccount(provider);
        if (account == null) return;

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
                .setTitle(R.string.account_disconnect_title)
                .setMessage(R.string.account_disconnect_msg)
                .setNegativeButton(R.string.btnLabelNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.btnLabelYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        disconnectAccount(account);
                    }
                })
                .create();

        dialog.show();
    }

    private void showEmailChangeDialog() {
        if (getActivity() == null) return;

        // The decor view is passed only as the layout parent for sizing; with false, the EditText
        // is not attached to it and becomes the dialog's content.
        final EditText editText = (EditText)getActivity().getLayoutInflater().inflate(R.layout.dialog_new_email, (ViewGroup)getActivity().getWindow().getDecorView(), false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
                .setTitle(R.string.account_change_email_dialog_title)
                .setView(editText)
                .setNegativeButton(R.string.btnLabelCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        String newEmail = editText.getText().toString();
                        // Skips the request when the entered address equals the current one,
                        // ignoring case.
                        if (!datastore.getPriratoUser().Email.equalsIgnoreCase(newEmail)) {
                            saveEmail(newEmail);
                        }
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * The last choice always cancels. With a camera, choice 0 opens the square camera screen;
     * every other non-last choice opens a picker. KitKat and later use ACTION_OPEN_DOCUMENT, and
     * older versions use ACTION_PICK wrapped in a chooser.
     */
    private void showSelectImgDialog() {
        final boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        final CharSequence[] items = (hasCamera ? getResources().getStringArray(R.array.image_upload_choices) :
                getResources().getStringArray(R.array.image_upload_no_camera_choices));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog_prirato);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == items.length-1) {
                    dialog.cancel();
                    return;
                }

                Intent intent;
                int requestCode;
                if (item == 0 && hasCamera) {
                    intent = new Intent(getActivity(), CameraActivity.class);
                    requestCode = REQUEST_CAMERA;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        intent = Intent.createChooser(intent, "Select File");
                    }
                    requestCode = SELECT_FILE;
                }

                startActivityForResult(intent, requestCode);
            }
        });
        builder.create().show();
    }

    /**
     * Sends the URI as a string; onUploadFile handles the result.
     */
    private void uploadFile(Uri data) {
        if (getActivity() == null) return;
        toggleProgress(true);

        final String fileUri = data.toString();
        Intent service = PriratoApiService.uploadImageIntent(getActivity(), fileUri);
        getActivity().startService(service);
    }

    /**
     * Asks the media scanner to index the file at currentPhotoPath so it appears in galleries.
     */
    protected void addPhotoToGallery() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Cancel is ignored and errors are only logged. On success, an account is built from the
     * Facebook token and the stored user's id and then connected.
     */
    FacebookCallback<LoginResult> getFbCallback() {
        return new FacebookCallback<LoginResult>() {
            @Override public void onCancel() {}

            @Override public void onError(FacebookException error) {
                Crashlytics.getInstance().core.logException(error);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken fbAccessToken = loginResult.getAccessToken();
                Account account = new Account();
                account.Provider = Account.PROVIDER_FACEBOOK;
                account.AccessToken = fbAccessToken.getToken();
                account.UserId = datastore.getPriratoUser().UserId;

                connectAccount(account);
            }
        };
    }

    /**
     * Camera results are uploaded as they are, picker results are cropped first, and crop results
     * upload the file created for the crop. Any other request code goes to the Facebook callback
     * manager, which drives getFbCallback after login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CAMERA == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }

            Uri selectedImageUri = data.getData();
            if (selectedImageUri == null) {
                return;
            }

            uploadFile(selectedImageUri);

        } else if (SELECT_FILE == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            if (data == null || data.getData() == null) {
                return;
            }

            performCrop(data.getData());
        } else if (Crop.REQUEST_CROP == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }

            // Null once a previous upload of this crop has succeeded.
            if (cropOutputUri != null) {
                uploadFile(cropOutputUri);
            }
        } else if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onConnectAccount(ConnectAccountEvent event) {
        if (getActivity() == null) return;
        toggleProgress(false);

        if (event == null) {
            showErrorDialog();
            return;
        }
        if (handleErrorRsp(event.response)) return;

        Account acct = event.response.returnValue;
        // A null returnValue on an otherwise successful response means the Facebook account is
        // already linked to another user.
        if (acct == null) {
            showErrorDialog("This account is already associated with an existing account.");
            return;
        }
        // Updates the stored user first, then re-reads it so the redraw shows the new link.
        getBaseActivity().connectAccountInDatastore(acct);
        accountUser = datastore.getPriratoUser();
        populateAccountData();
    }

    /**
     * Loads the team list, keeps the soft keyboard state unchanged, and initializes the Facebook
     * SDK before creating the callback manager and registering the login callback with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamList = Lookups.getAllTeams();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager, getFbCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_account_bio_edit, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);
        // Hides progress when the view is created.
        toggleProgress(false);

        return fragmentView;
    }

    /**
     * No progress is toggled because disconnectAccount shows none. A refetch of the user redraws
     * the form without the removed account.
     */
    @Subscribe
    public void onDisconnectAccount(DisconnectAccountEvent event) {
        if (getActivity() == null) return;

        if (event == null) {
            showErrorDialog();
            return;
        }
        if (handleErrorRsp(event.response)) return;

        getUser();
    }

    @OnClick(R.id.account_email)
    void onEmailClicked() {
        if (getActivity() == null) return;
        showEmailChangeDialog();
    }

    /**
     * Acts as a toggle: if the user is not connected, it starts a Facebook login; if connected, it
     * asks to confirm disconnecting.
     */
    @OnClick(R.id.account_facebook_icon)
    void onFbIconClicked() {
        if (getActivity() == null) return;

        if (!datastore.getPriratoUser().isConnected(Account.PROVIDER_FACEBOOK)) {
            LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                    Arrays.asList("public_profile", "email", "user_friends")
            );
        } else {
            showDisconnectConfirm(Account.PROVIDER_FACEBOOK);
        }
    }

    /**
     * Does not toggle progress, because the handler that requested the refetch has already hidden
     * it. The fetched user replaces both the field and the stored copy before the redraw.
     */
    @Subscribe
    public void onGetUser(GetUserEvent event) {
        if (getActivity() == null) return;
        if (event == null) return;
        if (handleErrorRsp(event.response)) return;

        accountUser = event.response.returnValue;
        datastore.setPriratoUser(accountUser);
        populateAccountData();
    }

    /**
     * Only unverified users are sent to the verification screen; taps from verified users, or
     * before a user is loaded, do nothing.
     */
    @OnClick(R.id.account_id_verification_container)
    void onIdVerificationContainerClick() {
        if (getActivity() == null) return;
        if (accountUser == null) return;
        if (accountUser.IsVerified) return;

        startActivity(FragmentHostActivity.getIntent(getActivity(), getString(R.string.verify_id_title), VerifyFragment.class, null));
    }

    /**
     * Results posted while the fragment is paused are not delivered here; onResume redraws from
     * datastore instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        PriratoBusProvider.getInstance().unregister(this);
    }

    @OnClick(R.id.account_profile_img)
    void onProfileImgClicked() {
        if (getActivity() == null) return;
        explainPermissionsRequest();
    }

    /**
     * Every requested permission must be granted. An empty result array, as when the request is
     * interrupted, counts as refused, and a refusal does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE:
                boolean permissionAccepted = false;
                if (grantResults.length > 0)
                {
                    permissionAccepted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permissionAccepted = false;
                            break;
                        }
                    }
                }
                if (permissionAccepted) {
                    showSelectImgDialog();
                }
                break;
        }
    }

    /**
     * Registers before drawing, so events that arrive after resume update the form that was just
     * drawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        PriratoBusProvider.getInstance().register(this);
        accountUser = datastore.getPriratoUser();
        populateAccountData();
    }

    @OnClick(R.id.account_btn_save_profile)
    void onSaveClicked() {
        if (getActivity() == null) return;
        parseAccountAndSave();
    }

    /**
     * After a save started by the Save button, a successful result closes the activity with a
     * slide-out animation; otherwise the form is redrawn from the returned user.
     */
    @Subscribe
    public void onSaveUser(SaveUserEvent event) {
        if (getActivity() == null) return;
        toggleProgress(false);

        if (event == null) {
            showErrorDialog();
            return;
        }
        if (handleErrorRsp(event.response)) return;

        accountUser = event.response.returnValue;
        datastore.setPriratoUser(accountUser);

        if (finishActivity) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
        } else {
            populateAccountData();
        }
    }

    @Subscribe
    public void onUploadFile(UploadFileEvent event) {
        if (getActivity() == null) return;
        toggleProgress(false);

        if (event == null) {
            showErrorDialog();
            return;
        }
        if (handleErrorRsp(event.response)) return;
        // Cleared so a later crop result cannot upload the same file again.
        cropOutputUri = null;

        // Clears Ion's cache so the new picture is downloaded, then refetches the user, whose
        // redraw loads it.
        Ion.getDefault(getActivity()).getCache().clear();
        getUser();
    }
}
