/*
 * Runs a deposit screen that checks the user's identity details and device location before taking
 * a PayPal payment and recording it with the backend. Pressing confirm validates the form and
 * sends a verification request through PriratoApiService, then waits for a VerificationEvent on
 * the Otto bus. A valid result opens the PayPal payment activity. Its confirmation in
 * onActivityResult is saved as a purchase transaction, and the SaveTransactionEvent reply updates
 * the stored user balance and closes the activity. Meanwhile, connecting the Google API client
 * starts a permission and location flow; the resulting fix, together with the asynchronously
 * loaded map, draws the map and reveals the confirm button.
 */
package com.prirato.baseball.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.PriratoPayPalTransaction;
import com.prirato.baseball.model.LocationState;
import com.prirato.baseball.model.LocationStateList;
import com.prirato.baseball.model.Transaction;
import com.prirato.baseball.model.User;
import com.prirato.baseball.model.VerificationRequest;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetStatesEvent;
import com.prirato.baseball.otto.event.SaveTransactionEvent;
import com.prirato.baseball.otto.event.VerificationEvent;
import com.prirato.baseball.util.AnalyticsUtils;
import com.prirato.baseball.util.DialogUtils;
import com.prirato.baseball.util.PaypallUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own Google API connection callback and fused location listener, so
 * onConnected, onConnectionFailed and onLocationChanged all arrive here from the client built in
 * onCreate.
 */
public class DepositFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String EXTRA_MIN_AMOUNT = "Prirato:MinAmount";
    /**
     * The Play Services code goes to the resolution dialog, the permission code to
     * requestPermissions, and the PayPal code selects the branch taken in onActivityResult.
     */
    private static final int GOOGLE_PLAY_SERVICES_ERROR_REQUEST_CODE = 1024, REQUEST_PERMISSION_LOCATION = 12, PAYPAL_PAYMENT_REQUEST_CODE = 132;
    /**
     * Set when confirm is pressed and cleared on validation errors, failed or invalid
     * verification, PayPal cancel or invalid extras, and on any save reply; while it is set,
     * another press of confirm does nothing.
     */
    private boolean depositInProgress = false;
    /**
     * zoom is the camera level used when the map is drawn; minAmount comes from the arguments and
     * only steers the initial deposit spinner choice.
     */
    float zoom, minAmount;
    /**
     * Carries the chosen amount from submit until PayPal confirms, because the verification reply
     * and the PayPal result arrive in separate callbacks.
     */
    double payPalAmount;
    /**
     * Makes the camera move and marker happen once, although populateMap is called from the
     * map-ready callback and from the location paths.
     */
    boolean mapDrawn;
    User accountUser;
    String promoCode;
    Location location;
    GoogleApiClient googleApiClient;
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    /**
     * The same pattern shows and reads back the date of birth, so March 7, 1990 round-trips
     * through the text field as "3/7/1990".
     */
    SimpleDateFormat sdf;
    @BindView(R.id.btn_confirm_deposit)
    FrameLayout btnConfirm;
    @BindView(R.id.deposit_no_location_explain)
    TextView noLocationExplain;
    @BindView(R.id.deposit_current_location_container)
    FrameLayout mapContainer;
    @BindView(R.id.deposit_location_progress)
    ProgressBar locationProgress;
    @BindView(R.id.deposit_no_location)
    FrameLayout noMapContainer;
    @BindView(R.id.deposit_promo_code)
    EditText promoCodeView;
    @BindView(R.id.deposit_amt_spinner)
    Spinner depositSpinner;
    @BindView(R.id.verify_id_container)
    LinearLayout idContainer;
    @BindView(R.id.verify_id_already_verified)
    LinearLayout alreadyVerifiedContainer;
    @BindView(R.id.verify_id_already_verified_msg)
    TextView alreadyVerifiedMsg;
    @BindView(R.id.verify_first_name)
    EditText firstNameView;
    @BindView(R.id.verify_last_name)
    EditText lastNameView;
    @BindView(R.id.verify_street_1)
    EditText street1View;
    @BindView(R.id.verify_city)
    EditText cityView;
    @BindView(R.id.verify_zip_code)
    EditText zipCodeView;
    @BindView(R.id.verify_state_of_residence)
    Spinner residenceSpinner;
    @BindView(R.id.verify_dob)
    TextView dobView;

    /**
     * Leaves the bundle empty when minAmount is null; onCreate then reads the 0F default, and
     * setDepositSpinner keeps its default selection.
     */
    public static Bundle getExtras(Float minAmount){
        Bundle extras = new Bundle();
        if (minAmount != null){
            extras.putFloat(EXTRA_MIN_AMOUNT, minAmount);
        }
        return extras;
    }

    /**
     * Permissions are checked from last to first so removing a granted one does not shift the ones
     * not yet visited. For example, with [A, B] where only B is granted, index 1 is removed and
     * only A is requested. Below Android M, or when all are already granted, the location request
     * runs at once; otherwise the outcome comes back in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void askPermissions(List<String> permissions) {
        if (!isMinSdk(Build.VERSION_CODES.M)) {
            makeLocationRequest();
            return;
        }
        boolean requests = false;
        for (int i=permissions.size() - 1; i>=0; i--){
            String permission = permissions.get(i);
            int contextCheck = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (contextCheck != PackageManager.PERMISSION_GRANTED){
                requests = true;
            } else {
                permissions.remove(i);
            }
        }
        if (requests) {
            String[] requestStrings = new String[permissions.size()];
            permissions.toArray(requestStrings);
            requestPermissions(requestStrings, REQUEST_PERMISSION_LOCATION);
        } else {
            makeLocationRequest();
        }
    }

    @OnClick(R.id.btn_confirm_deposit)
    void onBtnConfirmClick(){
        parseFormAndSubmit();
    }

    /**
     * On Android M and later without fine location permission, a dialog explains the need first:
     * No clears any location and shows the no-map state, OK goes on to the system permission
     * prompt. In every other case it goes straight to makeLocationRequest.
     */
    private void explainLocationPermission(){
        if (isMinSdk(Build.VERSION_CODES.M)){
            //may need to ask for permission
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                final List<String> permissionsToAsk = new ArrayList<>();
                permissionsToAsk.add(Manifest.permission.ACCESS_FINE_LOCATION);
                new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
                        .setTitle(R.string.permission_location_title)
                        .setMessage(R.string.permission_location_msg)
                        .setNegativeButton(R.string.btnLabelNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                location = null;
                                populateNoMap();
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                askPermissions(permissionsToAsk);
                            }
                        })
                        .create()
                        .show();
                return;
            }
        }
        makeLocationRequest();
    }

    /**
     * Runs on each connection, so every reconnection from onStart repeats the permission
     * explanation and the location request.
     */
    @Override
    public void onConnected(Bundle bundle) {
        explainLocationPermission();
    }

    /**
     * Missing location API is logged and reported; network and internal errors retry the
     * connection at once; missing, outdated or disabled Play Services show the system resolution
     * dialog, with a plain message instead if building it throws a NullPointerException. Other
     * error codes do nothing.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String errorMsg;
        switch (connectionResult.getErrorCode()){
            case ConnectionResult.API_UNAVAILABLE:
                Crashlytics.getInstance().core.logException(new Exception("GooglePlayServices.Location API Unavailable"));
                errorMsg = getString(R.string.prirato_error_no_location);
                showErrorDialog(errorMsg);
                return;
            case ConnectionResult.NETWORK_ERROR:
            case ConnectionResult.INTERNAL_ERROR:
                if (googleApiClient != null){
                    googleApiClient.connect();
                }
                return;
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                try {
                    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                    googleApiAvailability.getErrorDialog(
                            getActivity(),
                            connectionResult.getErrorCode(),
                            GOOGLE_PLAY_SERVICES_ERROR_REQUEST_CODE).show();
                } catch (NullPointerException e){
                    Crashlytics.getInstance().core.logException(e);
                    errorMsg = "It appears your device does not have an updated version of Google Play Services. Prirato can not determine your location.";
                    showErrorDialog(errorMsg);
                }
                return;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The PayPal configuration depends on the environment stored in the datastore; the PayPal
        // service started below is stopped again in onDestroy.
        toggleProgress(false);
        if (getArguments() != null)
        {
            // Without arguments minAmount keeps its field default of 0.
            minAmount = getArguments().getFloat(EXTRA_MIN_AMOUNT, 0F);
        }
        boolean isProductionEnv = datastore.getPriratoEnvironment() == PriratoApplication.ENVIRONMENT_PROD;
        payPalAmount = 0;
        PayPalConfiguration config = PaypallUtils.GetPaypalConfiguration(isProductionEnv);
        Intent intent = new Intent(getActivity(), PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        getActivity().startService(intent);

        // The user is read once here; the verification and save replies change this object and
        // write it back to the datastore.
        accountUser = datastore.getPriratoUser();
        zoom = 8f;
        mapDrawn = false;
        // The client is only built here; onStart connects it and onStop disconnects it.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        sdf = new SimpleDateFormat("M/d/yyyy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Views are bound before getStates because populateStateList may fill residenceSpinner at
        // once from the cached list.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_deposit, container, false);
        unbinder = ButterKnife.bind(this, view);

        getStates();

        return view;
    }

    @Override
    public void onDestroy() {
        // Stopping the PayPal service is skipped when the fragment is already detached, and any
        // exception is logged rather than thrown during teardown.
        try{
            if (getActivity() != null){
                Intent intent = new Intent(getActivity(), PayPalService.class);
                getActivity().stopService(intent);
            }
        } catch (Exception e){
            Crashlytics.logException(e);
        }
        super.onDestroy();
    }

    @OnClick(R.id.verify_dob_container)
    void onDobClicked(){
        if (getActivity() == null){
            return;
        }
        // The current text is parsed so the picker opens on the shown date, or receives null if
        // the text is empty or unparsable.
        Date date = getDob();
        DialogUtils.showDobDialog(getActivity(), date, new DialogUtils.ILocationDobVerify() {
            @Override
            public void onDateOfBirthPicked(Date date) {
                // The callback can fire after the fragment detaches, so the activity is checked
                // again; a null date leaves the field unchanged.
                if (getActivity() == null){
                    return;
                }
                if (date != null){
                    setDob(date);
                }
            }
        });
    }

    @Subscribe
    public void onGetStates(GetStatesEvent event){
        if (getActivity() == null){
            return;
        }
        if (event == null || event.response == null){
            showErrorDialog();
            return;
        }
        if (handleErrorRsp(event.response)){
            return;
        }
        // The list is cached in a static field so later getStates calls skip the network; a reply
        // that handleErrorRsp treats as an error leaves the cache untouched.
        PriratoApplication.stateList = event.response.returnValue;
        populateStateList(PriratoApplication.stateList);
    }

    /**
     * Each non-null fix replaces the stored location. Only the first one that finds a map draws
     * it, because of mapDrawn, but later fixes still change the coordinates sent on submit.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null){
            this.location = location;
            populateMap();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The bus subscription lasts only from onResume to onPause, so replies posted while the
        // fragment is paused do not reach these handlers.
        PriratoBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null or empty result array, as when the prompt is interrupted, counts as denied, and
        // one denial among several results is enough to show the no-map state.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted){
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted){
            makeLocationRequest();
        } else {
            populateNoMap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PriratoBusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onSaveTransactionEvent(SaveTransactionEvent event) {
        if (getActivity() == null){
            return;
        }
        // Cleared before any checks, so even an error reply lets the user press confirm again.
        depositInProgress = false;

        if (event == null || event.response == null){
            showErrorDialog("Error processing payment to Prirato.");
            return;
        }

        if (handleErrorRsp(event.response)){
            return;
        }

        // Success removes the pending PayPal record written in saveTransaction, so that record
        // only stays behind when no successful save reply arrives. Balances are taken from the
        // server reply rather than added locally.
        datastore.clearPayPalTransaction(accountUser.UserId);
        Transaction transaction = event.response.returnValue;
        accountUser.Balance = transaction.Balance;
        accountUser.WithdrawBalance = transaction.WithdrawBalance;
        datastore.setPriratoUser(accountUser);

        // A purchase is the type this fragment submits after a PayPal payment, so a deposit gets a
        // confirmation dialog before the activity closes.
        if (Transaction.TRANSACTION_TYPE_PURCHASE == transaction.TransactionType){
            //show alert saying balance has been updated
            new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
                    .setTitle(R.string.prirato_success_credit_title)
                    .setMessage(R.string.prirato_success_credit)
                    .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (getActivity() != null){
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
                            }
                        }
                    }).show();
        } else {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
        }
    }

    /**
     * Connecting reports back asynchronously through onConnected or onConnectionFailed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null){
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            // Updates are asked for again by the permission flow when the client reconnects.
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    @Subscribe
    public void onVerifyDeposit(VerificationEvent event){
        if (getActivity() == null){
            return;
        }
        // Every reply clears the progress shown by verifyDeposit.
        toggleProgress(false);

        if (event == null || event.response == null){
            depositInProgress = false;
            showErrorDialog();
            return;
        }
        if (handleErrorRsp(event.response)){
            depositInProgress = false;
            return;
        }

        // An invalid result shows the server's message, or a default location message when that
        // message is empty.
        if (!event.response.returnValue.isValid){
            String invalidMessage;
            if (!TextUtils.isEmpty(event.response.returnValue.message)){
                invalidMessage = event.response.returnValue.message;
            } else {
                invalidMessage = getString(R.string.prirato_error_location_not_allowed);
            }
            depositInProgress = false;
            showErrorDialog(invalidMessage);
            return;
        }

        //save verification to datastore
        accountUser.setUserVerification(event.response.returnValue);
        // The returned verification is kept on the stored user before payment starts; payPalAmount
        // was set in parseFormAndSubmit.
        datastore.setPriratoUser(accountUser);

        //open paypal intent
        openPaypalIntent(payPalAmount);
    }

    /**
     * All three steps need the bound views; the map is created last and is drawn only once both
     * the map and a location exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setDepositSpinner();
        populateVerification();
        setupMapView();
    }

    /**
     * Uses the static cache when present; otherwise asks PriratoApiService, whose answer comes
     * back as a GetStatesEvent to onGetStates.
     */
    private void getStates(){
        if (getActivity() == null){
            return;
        }

        if (PriratoApplication.stateList != null){
            populateStateList(PriratoApplication.stateList);
            return;
        }
        final Intent get = PriratoApiService.getStatesIntent(getActivity());
        getActivity().startService(get);
    }

    /**
     * Uses the last known fix. A null fix leaves the no-map state, with confirm hidden, and asks for
     * updates: onLocationChanged draws the map when a fix arrives.
     */
    private void makeLocationRequest() {
        // High accuracy only applies to the update request; the last known fix is used as it is,
        // with no check of its age.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try{
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location == null){
                populateNoMap();
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
            } else {
                populateMap();
            }
        } catch (SecurityException e){
            // A SecurityException means permission was missing at call time, so the user is
            // pointed to the settings.
            Crashlytics.getInstance().core.logException(e);
            String error = getString(R.string.permission_location_msg) + "\n\nPlease enable location permissions via settings.";
            showErrorDialog(error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PAYPAL_PAYMENT_REQUEST_CODE == requestCode){
            if (Activity.RESULT_OK == resultCode){
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                // Only a non-null confirmation proceeds: its PayPal payment id becomes the
                // transaction key for saveTransaction, and payPalAmount is zeroed once the save
                // has been started.
                if (confirm != null){
                    getBaseActivity().postAsToastLong("Payment confirmation received from PayPal.");
                    try {
                        Log.i("PRIRATO_PAYPAL", confirm.toJSONObject().toString(4));
                        Log.i("PRIRATO_PAYPAL", confirm.getPayment().toJSONObject().toString(4));
                        String confirmationId = confirm.getProofOfPayment().getPaymentId();
                        saveTransaction(Transaction.TRANSACTION_TYPE_PURCHASE, payPalAmount, promoCode, confirmationId);
                        payPalAmount = 0;
                    } catch (Exception e) {
                        Crashlytics.getInstance().core.logException(e);
                        return;
                    }
                }
            } else if (Activity.RESULT_CANCELED == resultCode){
                // Cancel and invalid extras reset the in-progress flag, so the user can press
                // confirm again.
                depositInProgress = false;
                getBaseActivity().postAsToastLong(getString(R.string.prirato_paypal_canceled));
            } else if (PaymentActivity.RESULT_EXTRAS_INVALID == resultCode){
                depositInProgress = false;
                getBaseActivity().postAsToastLong(getString(R.string.prirato_paypal_invalid));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the amount as a USD sale; new BigDecimal(double) keeps the exact binary value, so 25.0
     * becomes exactly 25 while a value like 0.1 would carry extra digits.
     */
    private void openPaypalIntent(double amt){
        payPalAmount = amt;
        PayPalPayment payment = new PayPalPayment(new BigDecimal(amt), "USD", "Prirato Deposit", PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, PAYPAL_PAYMENT_REQUEST_CODE);
    }

    private void parseFormAndSubmit(){
        if (getActivity() == null){
            return;
        }
        // Guards against double submission; the flag is set before validation, and each early
        // return below clears it again.
        if (depositInProgress){
            return;
        }
        depositInProgress = true;
        StringBuilder errors = new StringBuilder();

        VerificationRequest request = new VerificationRequest();
        // Verified users skip the identity fields entirely and send only their coordinates.
        if (!accountUser.IsVerified) {
            Date dob = getDob();
            int stateIndex = residenceSpinner.getSelectedItemPosition();
            LocationState selectedState;
            // A missing cache or a position outside the list throws; the exception is logged and
            // reported as no state of residence chosen.
            try {
                selectedState = PriratoApplication.stateList.get(stateIndex);
            } catch (Exception e) {
                Crashlytics.getInstance().core.logException(e);
                selectedState = null;
            }

            if (dob == null) {
                errors.append(getString(R.string.err_no_dob));
                errors.append("\n");
            } else {
                request.setDateOfBirthString(dob);
            }

            if (selectedState == null) {
                errors.append(getString(R.string.err_no_state_residence));
                errors.append("\n");
            } else {
                request.ResidencyStateId = selectedState.StateId;
            }

            request.FirstName = firstNameView.getText().toString();
            request.LastName = lastNameView.getText().toString();
            request.Street1 = street1View.getText().toString();
            request.City = cityView.getText().toString();
            request.ZipCode = zipCodeView.getText().toString();

            if (TextUtils.isEmpty(request.FirstName)) {
                errors.append(getString(R.string.err_no_first_name));
                errors.append("\n");
            }
            if (TextUtils.isEmpty(request.LastName)) {
                errors.append(getString(R.string.err_no_last_name));
                errors.append("\n");
            }
            if (TextUtils.isEmpty(request.Street1)) {
                errors.append(getString(R.string.err_no_street));
                errors.append("\n");
            }
            if (TextUtils.isEmpty(request.City)) {
                errors.append(getString(R.string.err_no_city));
                errors.append("\n");
            }
            if (TextUtils.isEmpty(request.ZipCode)) {
                errors.append(getString(R.string.err_no_zipcode));
                errors.append("\n");
            }
        }

        // Spinner text such as "$25" loses the dollar sign and parses to 25.0; anything unparsable
        // becomes 0.
        String amtString = (String) depositSpinner.getSelectedItem();
        float amount;
        try{
            amtString = amtString.replace("$", "");
            amount = Float.parseFloat(amtString);
        } catch (Exception e){
            amount = 0;
        }

        if (location == null) {
            errors.append(getString(R.string.err_no_location));
            errors.append("\n");
        }

        // Field and location errors are shown together first; the amount is only checked once
        // those pass.
        if (errors.length() > 0){
            depositInProgress = false;
            showErrorDialog(errors.toString());
            return;
        }

        if (amount == 0){
            if (errors.length() > 0){
                errors.append("\n");
            }
            errors.append(getString(R.string.err_no_deposit_amount));
        }

        if (errors.length() > 0){
            depositInProgress = false;
            showErrorDialog(errors.toString());
            return;
        }

        // location is non-null here because the null case returned above.
        request.Lat = location.getLatitude();
        request.Lon = location.getLongitude();
        payPalAmount = amount;
        // The promo code is captured now so it travels with the later saveTransaction call after
        // PayPal confirms.
        promoCode = promoCodeView.getText().toString();
        verifyDeposit(request);
    }

    /**
     * Needs both the map and a fix, so whichever arrives second does the drawing. Gestures are
     * turned off, leaving a fixed view of the user's position, and this is the place that shows
     * the confirm button.
     */
    private void populateMap(){
        if (googleMap == null || location == null){
            return;
        }
        if (mapDrawn){
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        googleMap.moveCamera(update);
        googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        googleMap.getUiSettings().setAllGesturesEnabled(false);

        mapDrawn = true;
        mapContainer.setVisibility(View.VISIBLE);
        noMapContainer.setVisibility(View.GONE);
        locationProgress.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.VISIBLE);
        noLocationExplain.setVisibility(View.GONE);
    }

    /**
     * Hides the confirm button, so a deposit cannot be started until a later fix reaches
     * populateMap.
     */
    private void populateNoMap(){
        mapContainer.setVisibility(View.GONE);
        noMapContainer.setVisibility(View.VISIBLE);
        locationProgress.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.GONE);
        noLocationExplain.setVisibility(View.VISIBLE);
    }

    private void populateStateList(LocationStateList stateList){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark, stateList.getNames());
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
        // parseFormAndSubmit maps the spinner position straight back to
        // PriratoApplication.stateList, so the adapter must list names in that list's order.
        residenceSpinner.setAdapter(adapter);

        // Preselects the user's saved state through the list's own index lookup.
        int saved = stateList.getIndexForStateId(accountUser.ResidencyStateId);
        residenceSpinner.setSelection(saved);
    }

    private void populateVerification(){
        if (accountUser.IsVerified){
            idContainer.setVisibility(View.GONE);
            alreadyVerifiedContainer.setVisibility(View.VISIBLE);
            // Verified users see only a message with their verification date in M/d/yyyy form.
            alreadyVerifiedMsg.setText(getString(R.string.account_bio_id_verified_msg, sdf.format(accountUser.VerificationDate)));
        } else {
            idContainer.setVisibility(View.VISIBLE);
            alreadyVerifiedContainer.setVisibility(View.GONE);

            firstNameView.setText(accountUser.getVerifyFirstName());
            lastNameView.setText(accountUser.getVerifyLastName());
            street1View.setText(accountUser.getVerifyStreet1());
            cityView.setText(accountUser.getVerifyCity());
            zipCodeView.setText(accountUser.getVerifyZip());
            Date date = accountUser.getVerifyDob();
            // With no saved date of birth, the field starts 25 years before today, on today's
            // month and day.
            if (date == null){
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -25);
                date = cal.getTime();
            }
            setDob(date);
        }
    }

    private void saveTransaction(int transactionType, double amt, String promo, String transactionKey){
        if (getActivity() == null){
            return;
        }
        // newBalance is only an estimate for analytics; the stored balance comes from the server
        // reply in onSaveTransactionEvent.
        double newBalance = accountUser.Balance + amt;
        AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_submit_deposit, Integer.toString(accountUser.UserId), Double.toString(amt));
        AnalyticsUtils.logLocalyticsEvent(getActivity(), R.string.ga_category_submit_deposit, null, null, amt, newBalance, null, null, promo, accountUser.UserId);
        AnalyticsUtils.logBranchEvent(getActivity(), R.string.ga_category_submit_deposit, null, null, amt, newBalance, null, null, promo, accountUser.UserId);
        if (!TextUtils.isEmpty(promo)){
            AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_send, R.string.ga_category_submit_promo, promo);
            AnalyticsUtils.logLocalyticsEvent(getActivity(), R.string.ga_category_submit_promo, null, null, amt, newBalance, null, null, promo, accountUser.UserId);
            AnalyticsUtils.logBranchEvent(getActivity(), R.string.ga_category_submit_promo, null, null, amt, newBalance, null, null, promo, accountUser.UserId);
        }

        Transaction transaction = new Transaction();
        transaction.UserId = accountUser.UserId;
        transaction.TransactionType = transactionType;
        transaction.PromoCode = promo;
        // withdrawals and entry fees are stored as negative amounts
        if ((Transaction.TRANSACTION_TYPE_WITHDRAWAL == transactionType || Transaction.TRANSACTION_TYPE_ENTRY_FEE == transactionType)
                && (amt > 0)){
            // For example, an entry fee of 20.0 is sent as -20.0. A negative input is left as it is.
            amt = amt * -1;
        }
        transaction.Amount = amt;
        // A non-empty key, here the PayPal payment id, is also saved locally per user as a pending
        // PayPal record until onSaveTransactionEvent clears it.
        if (!TextUtils.isEmpty(transactionKey)){
            transaction.TransactionKey = transactionKey;
            PriratoPayPalTransaction paymentTransaction = new PriratoPayPalTransaction(transactionType, amt, transactionKey);
            datastore.setPayPalTransaction(accountUser.UserId, paymentTransaction);
        }

        // The reply arrives on the bus as a SaveTransactionEvent.
        final Intent save = PriratoApiService.saveTransactionIntent(getActivity(), transaction);
        getActivity().startService(save);
    }

    private void setDepositSpinner(){
        String[] depositAmts = getResources().getStringArray(R.array.deposit_amounts);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark, depositAmts);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
        depositSpinner.setAdapter(adapter);
        // Index 1 is the default choice, and the search below starts there, so index 0 is never
        // picked.
        int selection = 1;
        // Picks the first entry from index 1 whose amount is at least minAmount: with "$10",
        // "$25", "$50" at 1 to 3 and minAmount 20, 10 fails and selection becomes 2. Entries that
        // do not parse are skipped; if none qualifies, selection stays 1.
        if (minAmount != 0){
            for (int i=1; i<depositAmts.length; i++){
                String amtString = depositAmts[i];
                try {
                    amtString = amtString.replace("$", "");
                    float amt = Float.parseFloat(amtString);
                    if (amt >= minAmount){
                        selection = i;
                        break;
                    }
                } catch (Exception e){
                }
            }
        }
        depositSpinner.setSelection(selection);
    }

    /**
     * A null date leaves the current field text unchanged.
     */
    private void setDob(Date date){
        if (date != null){
            dobView.setText(sdf.format(date));
        }
    }

    /**
     * The map fragment is added as a child into the map container; onMapReady stores the map and
     * tries to draw, which only succeeds if a fix already exists.
     */
    private void setupMapView(){
        mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction()
                .add(R.id.deposit_current_location_container, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                DepositFragment.this.googleMap = googleMap;
                populateMap();
            }
        });
    }

    /**
     * Shows progress until onVerifyDeposit clears it; the server result comes back as a
     * VerificationEvent.
     */
    private void verifyDeposit(VerificationRequest request){
        if (getActivity() == null){
            return;
        }
        toggleProgress(true);
        Intent verify = PriratoApiService.verifyUserIntent(getActivity(), request);
        getActivity().startService(verify);
    }

    /**
     * Returns null for empty text or text that does not match M/d/yyyy, which parseFormAndSubmit
     * reports as a missing date of birth.
     */
    private Date getDob(){
        Date date;
        if (!TextUtils.isEmpty(dobView.getText()))
        {
            String dobString = dobView.getText().toString();
            try {
                date = sdf.parse(dobString);
            } catch (ParseException e) {
                Crashlytics.getInstance().core.logException(e);
                return null;
            }
        } else {
            return null;
        }
        return date;
    }
}
