/*
 * Collects identity details and, when a challenge is passed in, the device location, then submits
 * a verification request and joins the challenge. The arguments carry the challenge as JSON;
 * onCreate decodes it and builds a location client that onStart connects and onStop disconnects.
 * On connection, a challenge triggers the permission explanation, then the permission request,
 * then a last-known fix or live updates, and populateMap draws once both the map and a location
 * exist. The play button validates the form and verify starts a background service. Results come
 * back as bus events, received only between onResume and onPause: a valid challenge verification
 * leads to joinChallenge, whose event opens the game screen and finishes the activity.
 */
package com.prirato.baseball.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.LocationState;
import com.prirato.baseball.model.LocationStateList;
import com.prirato.baseball.model.User;
import com.prirato.baseball.model.VerificationRequest;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetStatesEvent;
import com.prirato.baseball.otto.event.SaveChallengeEvent;
import com.prirato.baseball.otto.event.VerificationEvent;
import com.prirato.baseball.ui.activity.BaseActivity;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.prirato.baseball.util.DialogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment for users to verify their age and location.
 */
public class VerifyFragment extends BaseFragment
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	/**
	 * Passed to GoogleApiAvailability as the request code for the Play Services error dialog in
	 * onConnectionFailed.
	 */
	private static final int GOOGLE_PLAY_SERVICES_ERROR_REQUEST_CODE = 1023;
	/**
	 * Argument key under which getExtras stores the challenge as JSON and onCreate reads it back.
	 */
	private final static String EXTRA_CHALLENGE = "InGame:Challenge";

	/**
	 * Request code that onRequestPermissionsResult matches to route the location permission
	 * answer.
	 */
	private static final int REQUEST_PERMISSION_LOCATION = 119;

	@BindView(R.id.btn_play_game) FrameLayout btnPlayGame;
	@BindView(R.id.verify_location_map_container) FrameLayout mapContainer;
	@BindView(R.id.verify_location_progress) ProgressBar locationProgress;
	@BindView(R.id.verify_no_location) FrameLayout noMapContainer;
	@BindView(R.id.verify_current_location_container) LinearLayout currentLocationContainer;
	@BindView(R.id.verify_no_location_explain) TextView noLocationExplain;
	@BindView(R.id.verify_contest_entry) TextView entryView;
	@BindView(R.id.verify_contest_entry_container) LinearLayout entryContainer;
	@BindView(R.id.verify_first_name) EditText firstNameView;
	@BindView(R.id.verify_last_name) EditText lastNameView;
	@BindView(R.id.verify_dob) TextView dobView;
	@BindView(R.id.verify_state_of_residence) Spinner residenceSpinner;
	@BindView(R.id.verify_street_1) EditText street1View;
	@BindView(R.id.verify_city) EditText cityView;
	@BindView(R.id.verify_zip_code) EditText zipCodeView;
	@BindView(R.id.verify_id_container) LinearLayout idContainer;
	@BindView(R.id.verify_id_already_verified) LinearLayout alreadyVerifiedContainer;
	@BindView(R.id.verify_id_already_verified_msg) TextView alreadyVerifiedMsg;

	/**
	 * Set by the async map callback in setupMapView; populateMap does nothing while it is null.
	 */
	GoogleMap googleMap;
	/**
	 * Guards populateMap so the camera move and marker happen once, even though the map-ready
	 * callback and every location update all call it.
	 */
	boolean mapDrawn;
	/**
	 * Zoom level for the initial camera, set to 8 in onCreate.
	 */
	float zoom;

	/**
	 * Null when the fragment was opened without arguments; then no map is set up and no location
	 * is required to submit.
	 */
	Challenge challenge;
	User currentUser;
	Location location;
	SupportMapFragment mapFragment;
	GoogleApiClient googleApiClient;

	/**
	 * Pattern M/d/yyyy is used both to show and to parse the date of birth text, so setDob and
	 * getDob must keep the same format; e.g. March 7 shows as 3/7 followed by the year.
	 */
	SimpleDateFormat sdf;

	@TargetApi(Build.VERSION_CODES.M)
	private void askPermissions(List<String> perms) {
		// Below Android M there are no runtime permission checks, so the request goes straight
		// ahead.
		if (!isMinSdk(Build.VERSION_CODES.M)) {
			// we already and implicitly have permission...
			makeLocationRequest();
		} else {

			boolean reqPermissions = false;
			// Walks backward so removing an already granted entry does not shift entries still to
			// be checked; the caller's list is changed in place.
			for (int i = perms.size() - 1; i >= 0; i--) {
				String perm = perms.get(i);
				if (ContextCompat.checkSelfPermission(getActivity(), perm)
						!= PackageManager.PERMISSION_GRANTED) {
					reqPermissions = true;
				} else {
					// this permission has already been granted... remove from request
					perms.remove(i);
				}
			}

			// Only permissions still missing are requested; e.g. a one-entry list that is already
			// granted ends empty and goes straight to makeLocationRequest.
			if (reqPermissions) {
				String[] permArray = new String[perms.size()];
				perms.toArray(permArray);
				requestPermissions(permArray, REQUEST_PERMISSION_LOCATION);
			} else { // already have permission
				makeLocationRequest();
			}
		}
	}

	private void explainLocationPermission() {
		// Shows the rationale dialog only while the runtime permission is missing; declining
		// clears the location and shows the no-location views, so a challenge submission then
		// fails validation.
		if (isMinSdk(Build.VERSION_CODES.M)) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				final List<String> perms = new ArrayList<>();
				perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
				new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
						.setTitle(R.string.permission_location_title)
						.setMessage(R.string.permission_location_msg)
						.setNegativeButton(R.string.btnLabelNo,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										location = null;
										populateNoLocationPermission();
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.btnLabelOK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										askPermissions(perms);
									}
								})
						.create()
						.show();
			} else { // already have permission
				makeLocationRequest();
			}
		} else { // on older devices, permissions are requested during install, so we have it!
			makeLocationRequest();
		}
	}

	/**
	 * Returns null when the field is empty or cannot be parsed with sdf; parseFormAndSubmit turns
	 * null into the missing date of birth error.
	 */
	private Date getDob() {
		if (!TextUtils.isEmpty(dobView.getText())) {
			String date = dobView.getText().toString();
			try {
				return sdf.parse(date);
			} catch (ParseException pe) {
				Crashlytics.getInstance().core.logException(pe);
			}
		}
		return null;
	}

	/**
	 * Builds the arguments that onCreate expects, with the challenge serialized by the API's Gson.
	 */
	public static Bundle getExtras(Challenge challenge) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA_CHALLENGE, PriratoApi.getGson().toJson(challenge));
		return extras;
	}

	/**
	 * Get the list of states
	 */
	private void getStates() {
		// Uses the application-wide cached list when present; otherwise a background service
		// fetches it and onGetStates fills the spinner and the cache.
		if (getActivity() == null) return;

		if (PriratoApplication.stateList != null) {
			populateStateList(PriratoApplication.stateList);
		} else {
			Intent intent = PriratoApiService.getStatesIntent(getActivity());
			getActivity().startService(intent);
		}
	}

	/**
	 * Try to join the given challenge
	 */
	private void joinChallenge() {
		// Shows progress and starts the join for the current challenge through the API service;
		// reached from onVerify only for challenge verifications, so challenge is set here.
		if (getActivity() == null) return;

		// already verified, join challenge.  we have a location
		toggleProgress(true);
		Intent intent = PriratoApiService.joinChallengeIntent(getActivity(), challenge.ChallengeId);
		getActivity().startService(intent);
	}

	private void makeLocationRequest() {
		// Create the LocationRequest object
		LocationRequest locationRequest =
				LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		try {
			// get the last known location and populate the map. Without one, updates are asked
			// for and onLocationChanged populates the map when a fix arrives.
			location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

			// With no cached fix, the no-location views show and live updates are requested;
			// onLocationChanged then stores the fix and calls populateMap.
			if (location == null) {
				populateNoLocationPermission();
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
			} else {
				populateMap();
			}
		} catch (SecurityException se) {
			// Thrown when the location permission is missing at call time; the user is pointed to
			// settings instead of being asked again.
			Crashlytics.getInstance().core.logException(se);

			showErrorDialog(getString(R.string.permission_location_msg)
					+ "\n\nPlease enable location permissions via settings.");
		}
	}

	/**
	 * Validate the form and submit the verification request.
	 */
	private void parseFormAndSubmit() {

		VerificationRequest veriRequest = new VerificationRequest();
		StringBuilder errBuilder = new StringBuilder();

		// Identity fields are checked only for users not yet verified; a verified user is checked
		// only for a location, and only when a challenge is present.
		if (!currentUser.IsVerified) {
			Date dob = getDob();
			int stateSelectedIndex = residenceSpinner.getSelectedItemPosition();
			LocationState state;
			// A failing lookup, such as when no state list is loaded yet, is treated as no state
			// chosen.
			try {
				state = PriratoApplication.stateList.get(stateSelectedIndex);
			} catch (Exception e) {
				Crashlytics.getInstance().core.logException(e);
				state = null;
			}

			// Errors accumulate instead of stopping at the first, one per line; e.g. an empty
			// first name plus no location give a two-line message and no request is sent.
			if (dob == null) {
				errBuilder.append(getString(R.string.err_no_dob));
				errBuilder.append("\n");
			}
			if (dob != null) {
				veriRequest.setDateOfBirthString(dob);
				// reject birth years before 1900
				try {
					Calendar dobCal = Calendar.getInstance();
					dobCal.setTime(dob);
					// Example: a picked date in 1899 is still set on the request, but it adds the
					// too-old error, which blocks submission.
					if (dobCal.get(Calendar.YEAR) < 1900) {
						errBuilder.append(getString(R.string.err_dob_too_old));
						errBuilder.append("\n");
					}
				} catch (Exception e) {
					Crashlytics.getInstance().core.logException(e);
				}
			}
			if (state == null) {
				errBuilder.append(getString(R.string.err_no_state_residence));
				errBuilder.append("\n");
			} else {
				veriRequest.ResidencyStateId = state.StateId;
			}
			veriRequest.FirstName = firstNameView.getText().toString();
			veriRequest.LastName = lastNameView.getText().toString();
			veriRequest.Street1 = street1View.getText().toString();
			veriRequest.City = cityView.getText().toString();
			veriRequest.ZipCode = zipCodeView.getText().toString();

			if (TextUtils.isEmpty(veriRequest.FirstName)) {
				errBuilder.append(getString(R.string.err_no_first_name));
				errBuilder.append("\n");
			}
			if (TextUtils.isEmpty(veriRequest.LastName)) {
				errBuilder.append(getString(R.string.err_no_last_name));
				errBuilder.append("\n");
			}
			if (TextUtils.isEmpty(veriRequest.Street1)) {
				errBuilder.append(getString(R.string.err_no_street));
				errBuilder.append("\n");
			}
			if (TextUtils.isEmpty(veriRequest.City)) {
				errBuilder.append(getString(R.string.err_no_city));
				errBuilder.append("\n");
			}
			if (TextUtils.isEmpty(veriRequest.ZipCode)) {
				errBuilder.append(getString(R.string.err_no_zipcode));
				errBuilder.append("\n");
			}
		}

		// A challenge adds its id and requires a location fix; the id's presence later makes
		// verify pick the challenge service.
		if (challenge != null) {
			veriRequest.ChallengeId = challenge.ChallengeId;

			if (location == null) {
				errBuilder.append(getString(R.string.err_no_location));
				errBuilder.append("\n");
			} else {
				veriRequest.Lat = location.getLatitude();
				veriRequest.Lon = location.getLongitude();
			}
		}

		String errMsg = errBuilder.toString();
		// Submits only when no check added any text.
		if (errMsg.length() > 0) {
			showErrorDialog(errMsg);
		} else {
			verify(veriRequest);
		}
	}

	private void populateChallenge() {
		// Without a challenge the entry fee and location sections are hidden and no map fragment
		// is created.
		if (challenge == null) {
			entryContainer.setVisibility(View.GONE);
			populateNoMap();
			return;
		}
		// The entry fee row shows only for paid challenges.
		if (challenge.EntryFee > 0) {
			entryContainer.setVisibility(View.VISIBLE);
			entryView.setText(ChallengeDisplayUtils.getEntryFeeDisplay(getActivity(), challenge));
		} else {
			entryContainer.setVisibility(View.GONE);
		}
		setupMapView();
	}

	private void populateMap() {
		// Needs both the map and a fix, so whichever arrives last triggers the draw; mapDrawn
		// stops extra markers when later updates come.
		if (googleMap == null || location == null || mapDrawn) return;

		LatLng currentPosition =
				new LatLng(location.getLatitude(), location.getLongitude());
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, zoom));
		MarkerOptions markerOptions =
				new MarkerOptions().position(currentPosition).icon(
						BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		googleMap.addMarker(markerOptions);
		// The map is a fixed preview of the current position, not an interactive map.
		googleMap.getUiSettings().setAllGesturesEnabled(false);
		mapDrawn = true;
		currentLocationContainer.setVisibility(View.VISIBLE);
		mapContainer.setVisibility(View.VISIBLE);
		noMapContainer.setVisibility(View.GONE);
		locationProgress.setVisibility(View.GONE);
		// Showing a location also shows the play button; populateNoLocationPermission hides it
		// again.
		btnPlayGame.setVisibility(View.VISIBLE);
		noLocationExplain.setVisibility(View.GONE);
	}

	private void populateNoLocationPermission() {
		currentLocationContainer.setVisibility(View.VISIBLE);
		mapContainer.setVisibility(View.GONE);
		noMapContainer.setVisibility(View.VISIBLE);
		locationProgress.setVisibility(View.GONE);
		btnPlayGame.setVisibility(View.GONE);
		noLocationExplain.setVisibility(View.VISIBLE);
	}

	/**
	 * Remove location views.
	 */
	private void populateNoMap() {
		currentLocationContainer.setVisibility(View.GONE);
	}

	private void populateStateList(LocationStateList stateList) {

		final ArrayAdapter<String> stateAdapter =
				new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark, stateList.getNames());
		stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
		residenceSpinner.setAdapter(stateAdapter);

		// Preselects the user's saved state in the spinner.
		int currentUserState = stateList.getIndexForStateId(currentUser.ResidencyStateId);
		residenceSpinner.setSelection(currentUserState);
	}

	/**
	 * If user is already verified, hide the ID container and indicate so.
	 */
	private void populateVerification() {
		// Verified users see a message with their verification date instead of the form.
		if (currentUser.IsVerified) {
			DateFormat df = SimpleDateFormat.getDateInstance();
			idContainer.setVisibility(View.GONE);
			alreadyVerifiedContainer.setVisibility(View.VISIBLE);
			alreadyVerifiedMsg
					.setText(getString(R.string.account_bio_id_verified_msg, df.format(currentUser.VerificationDate)));
		} else {
			idContainer.setVisibility(View.VISIBLE);
			alreadyVerifiedContainer.setVisibility(View.GONE);
			firstNameView.setText(currentUser.getVerifyFirstName());
			lastNameView.setText(currentUser.getVerifyLastName());
			street1View.setText(currentUser.getVerifyStreet1());
			cityView.setText(currentUser.getVerifyCity());
			zipCodeView.setText(currentUser.getVerifyZip());
			Date verifyDob = currentUser.getVerifyDob();
			// With no stored date of birth, the field starts at the same day 25 years before
			// today.
			if (verifyDob == null) {
				Calendar default25Cal = Calendar.getInstance();
				default25Cal.add(Calendar.YEAR, -25);
				verifyDob = default25Cal.getTime();
			}
			setDob(verifyDob);

			// The button shows here before any location view update; with a challenge, submission
			// still needs a fix.
			btnPlayGame.setVisibility(View.VISIBLE);
		}
	}

	private void setDob(Date date) {
		// A null date leaves the field unchanged.
		if (date != null) {
			dobView.setText(sdf.format(date));
		}
	}

	private void setupMapView() {
		// The map fragment is added as a child and the map arrives asynchronously, so onMapReady
		// may run before or after a location fix.
		mapFragment = SupportMapFragment.newInstance();
		getChildFragmentManager().beginTransaction().add(R.id.verify_location_map_container, mapFragment).commit();
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override public void onMapReady(GoogleMap map) {
				googleMap = map;
				populateMap();
			}
		});
	}

	private void showPaidGameDialog() {
		if (getActivity() == null) return;

		// Pattern #.00 always shows two decimals; e.g. 5 becomes 5.00 and 0.5 becomes .50.
		final DecimalFormat df = new DecimalFormat("#.00");
		String entryFee = df.format(challenge.EntryFee);

		new AlertDialog.Builder(getActivity(), R.style.dialog_prirato).setTitle(R.string.join_verify_title)
				.setMessage(getString(R.string.join_verify_sufficient_funds, entryFee))
				.setNegativeButton(R.string.btnLabelCancel, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.btnLabelContinue, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Continuing runs the same validation as an unpaid game.
						parseFormAndSubmit();
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Run verification request.
	 */
	private void verify(VerificationRequest veriRequest) {
		if (getActivity() == null) return;

		toggleProgress(true);
		Intent intent;
		// The challenge id, which parseFormAndSubmit sets only when a challenge exists, picks
		// challenge verification over plain user verification.
		if (veriRequest.ChallengeId != null) {
			intent = PriratoApiService.verifyChallengeIntent(getActivity(), veriRequest);
		} else {
			intent = PriratoApiService.verifyUserIntent(getActivity(), veriRequest);
		}

		getActivity().startService(intent);
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// Without a challenge the client still connects, but no location is asked for.
		if (challenge != null) { // challenge requires location
			explainLocationPermission();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		String errMsg = null;

		// For missing, outdated or disabled Play Services, GoogleApiAvailability is asked for its
		// error dialog; a NullPointerException there falls back to a plain text message.
		switch (connectionResult.getErrorCode()) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case ConnectionResult.SERVICE_DISABLED:
				try {
					GoogleApiAvailability.getInstance()
							.getErrorDialog(getActivity(), connectionResult.getErrorCode(),
									GOOGLE_PLAY_SERVICES_ERROR_REQUEST_CODE);
				} catch (NullPointerException npe) {
					Crashlytics.getInstance().core.logException(npe);
					errMsg =
							"It appears your device does not have an updated version of Google Play Services. " + "Prirato can not determine your location.";
				}
				break;
			case ConnectionResult.API_UNAVAILABLE:
				Crashlytics.getInstance().core.logException(new Exception("GooglePlayServices.Location API Unavailable"));
				errMsg = getString(R.string.prirato_error_no_location);
				break;
			// Network and internal errors retry by reconnecting; other codes are ignored.
			case ConnectionResult.NETWORK_ERROR:
			case ConnectionResult.INTERNAL_ERROR:
				// transient failure, try connecting again
				if (googleApiClient != null) {
					googleApiClient.connect();
				}
				break;
			default:
				break;
		}

		if (errMsg != null) {
			showErrorDialog(errMsg);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		// Missing arguments mean no challenge, and this field decides throughout whether a
		// location is needed.
		challenge =
				extras != null ? PriratoApi.getGson().fromJson(extras.getString(EXTRA_CHALLENGE), Challenge.class) : null;

		// Assumes the host activity extends BaseActivity; the cast fails otherwise.
		currentUser = ((BaseActivity) getActivity()).getCurrentUser();
		zoom = 8.0f;
		mapDrawn = false;

		// Only connection callbacks are registered here; onStart connects the client and onStop
		// disconnects it.
		googleApiClient =
				new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(this)
						.build();

		sdf = new SimpleDateFormat("M/d/yyyy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_verification, container, false);
		unbinder = ButterKnife.bind(this, root);

		// Starts with progress hidden, then loads the states for the spinner.
		toggleProgress(false);

		getStates();

		return root;
	}

	@OnClick(R.id.verify_dob_container)
	void onDobClicked() {
		if (getActivity() == null) return;

		// The current field value seeds the picker; a null result leaves the field as it is.
		final Date dob = getDob();
		DialogUtils.showDobDialog(getActivity(), dob, new DialogUtils.ILocationDobVerify() {
			@Override public void onDateOfBirthPicked(Date date) {
				if (getActivity() == null) return;

				if (date != null) {
					setDob(date);
				}
			}
		});
	}

	@Subscribe
	public void onGetStates(GetStatesEvent event) {
		if (getActivity() == null) return;

		// Caches the fetched list in the application so later calls to getStates skip the request.
		if (event != null && event.response != null) {
			if (handleErrorRsp(event.response)) return;

			PriratoApplication.stateList = event.response.returnValue;
			populateStateList(PriratoApplication.stateList);
		} else {
			showErrorDialog();
		}
	}

	@Subscribe
	public void onJoinChallenge(SaveChallengeEvent event) {
		if (getActivity() == null) return;

		if (event != null && event.response != null) {
			// When handleErrorRsp reports that it dealt with the error, progress is hidden and
			// nothing else happens.
			if (handleErrorRsp(event.response)) {
				toggleProgress(false);
				return;
			}
			// update current user balances
			if (event.response.returnValue.EntryFee > 0) {
				User storedUser = datastore.getPriratoUser();
				storedUser.Balance = event.response.returnValue.Balance;
				storedUser.CreditBalance = event.response.returnValue.CreditBalance;
				storedUser.WithdrawBalance = event.response.returnValue.WithdrawBalance;
				datastore.setPriratoUser(storedUser);
			}

			Bundle extras = GameV3Fragment.getExtras(event.response.returnValue.ChallengerId, currentUser.userVerification);
			startActivity(FragmentHostActivity.getIntent(getActivity(),
					ChallengeDisplayUtils.getTitleDisplay(challenge),
					ChallengeDisplayUtils.getSubTitleDisplay(getActivity(), event.response.returnValue),
					GameV3Fragment.class, extras));
			getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
			// Finishing removes this screen, so back does not return to verification.
			getActivity().finish();
		} else {
			toggleProgress(false);
			showErrorDialog();
		}
	}

	@Override
	public void onLocationChanged(Location locationResp) {
		// keep the latest known location
		if (locationResp != null) {
			location = locationResp;
			populateMap();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with register in onResume, so bus events reach this fragment only while it is
		// resumed.
		PriratoBusProvider.getInstance().unregister(this);
	}

	@OnClick(R.id.btn_play_game)
	void onPlayGameClick() {
		if (getActivity() == null) return;

		// The paid confirmation dialog shows only for challenges with a positive entry fee; every
		// other case validates right away.
		if (challenge != null && currentUser != null && challenge.EntryFee > 0) {
			showPaidGameDialog();
		} else {
			parseFormAndSubmit();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_LOCATION: {
				// An empty result array, which Android gives when the request is interrupted,
				// counts as denied, and so does any single denial.
				boolean permsGranted = grantResults != null && grantResults.length > 0;
				if (grantResults != null && grantResults.length > 0) {
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							permsGranted = false;
							break;
						}
					}
				}

				if (permsGranted) {
					makeLocationRequest();
				} else {
					populateNoLocationPermission();
				}
			}
			break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PriratoBusProvider.getInstance().register(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (googleApiClient != null) {
			// Connecting leads to onConnected, so the location flow runs again each time the
			// fragment starts.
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
	public void onVerify(VerificationEvent event) {
		if (getActivity() == null) return;

		if (event != null && event.response != null) {
			if (handleErrorRsp(event.response)) {
				toggleProgress(false);
				return;
			}

			// check if successful. If so, join the challenge. If not let the user know the result.
			if (event.response.returnValue.isValid) {

				currentUser.setUserVerification(event.response.returnValue);
				datastore.setPriratoUser(currentUser);

				if (event.VerificationType == VerificationEvent.VERIFICATION_TYPE_CHALLENGE) {
					joinChallenge();
				} else {
					getActivity().finish();
				}
			} else {
				toggleProgress(false);
				// A server message takes priority; without one, the location-not-allowed text is
				// shown.
				String errMsg = !TextUtils.isEmpty(event.response.returnValue.message) ?
						event.response.returnValue.message :
						getString(R.string.prirato_error_location_not_allowed);
				showErrorDialog(errMsg);
			}
		} else {
			toggleProgress(false);
			showErrorDialog();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView has bound the views, so the map section and form fields can be
		// filled here.
		populateChallenge();
		populateVerification();
	}
}
