/*
 * Shows the chat room of one challenge through the ZaldeNix client: it lists the room's messages
 * and lets the user post new ones. The challenge id is put into the arguments by getExtras and
 * read back in onCreate. onViewCreated then builds the client from that id and the stored user,
 * and loads the messages. Sending, by the button or the keyboard's Go action, posts the text and,
 * on success, reloads the full list into the adapter. Every client callback returns early when the
 * fragment no longer has an activity.
 */
package com.prirato.baseball.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.prirato.baseball.BuildConfig;
import com.prirato.baseball.R;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.ui.adapter.ZaldeNixAdapter;

import io.zaldenix.ZaldeNix;
import io.zaldenix.ZaldeNixCallback;
import io.zaldenix.ZaldeNixError;
import io.zaldenix.ZaldeNixMessage;

import java.util.List;

public class ZaldeNixFragment extends BaseFragment {

  // Argument keys
  public static final String EXTRA_CHALLENGE_ID = "Prirato:ChallengeId";

  @BindView(R.id.zaldenix_list_view)
  ListView zaldenixListView;

  @BindView(R.id.zaldenix_new_msg)
  EditText msgView;

  @BindView(R.id.zaldenix_btn_send)
  TextView btnSend;

  ZaldeNixAdapter listAdapter;
  /**
   * Stays 0 when there are no arguments or they lack the key.
   */
  int challengeId;
  /**
   * Null until onViewCreated calls setupZaldeNix. Every method that uses it runs after that point.
   */
  ZaldeNix zaldeNix;

  // region Public Static Methods

  public static Bundle getExtras(int challengeId) {

    Bundle b = new Bundle();

    b.putInt(EXTRA_CHALLENGE_ID, challengeId);

    return b;
  }

  // endregion

  // region Private Methods

  private void getZaldeNixMessages() {

    // The adapter's list is replaced with the fetched messages. An exception thrown while starting
    // the request is logged to Crashlytics and shown as the error dialog.
    try {

      zaldeNix.getMessages(new ZaldeNixCallback<List<ZaldeNixMessage>>() {

        @Override
        public void error(ZaldeNixError e) {

          // A callback can arrive after the fragment has lost its activity. In that case the views
          // and dialogs are left untouched.
          if (getActivity() == null) {
            return;
          }

          toggleProgress(false);
          showErrorDialog();
        }

        @Override
        public void success(final List<ZaldeNixMessage> messages) {

          if (getActivity() == null) {
            return;
          }

          toggleProgress(false);
          listAdapter.setZaldeNixList(messages);
        }
      });
    }
    catch (Exception ex) {

      Crashlytics.logException(ex);
      showErrorDialog();
    }
  }

  private void sendMessage() {

    // TextUtils.isEmpty is true for null or zero-length text only, so text made only of spaces is
    // still sent.
    if (TextUtils.isEmpty(msgView.getText())) {
      return;
    }

    sendZaldeNixMessage(msgView.getText().toString());

    // The field is cleared as soon as the post starts, not after it succeeds.
    msgView.setText("");

    hideKeyboard();
  }

  private void sendZaldeNixMessage(String message) {

    try {

      // Progress is shown before posting, and both callbacks, or a failed post, hide it again.
      toggleProgress(true);

      zaldeNix.postMessage(message, new ZaldeNixCallback<ZaldeNixMessage>() {

        @Override
        public void error(ZaldeNixError e) {

          if (getActivity() == null) {
            return;
          }

          toggleProgress(false);

          showErrorDialog();
        }

        @Override
        public void success(final ZaldeNixMessage message) {

          if (getActivity() == null) {
            return;
          }

          toggleProgress(false);

          // The returned message is not added to the list. The whole list is fetched again
          // instead.
          getZaldeNixMessages();
        }
      });
    }
    catch (Exception ex) {

      Crashlytics.logException(ex);
      toggleProgress(false);
      showErrorDialog();
    }
  }

  /**
   * Must run before any message call, because it assigns zaldeNix. It reads the environment, the
   * user and challengeId from the datastore and fields.
   */
  private void setupZaldeNix() {

    // Determine which credentials to use based on the environment (2 is production)
    String zaldeNixKey = BuildConfig.ZALDENIX_KEY_DEV;
    if (PriratoApplication.ENVIRONMENT_PROD == datastore.getPriratoEnvironment()) {
      zaldeNixKey = BuildConfig.ZALDENIX_KEY_PROD;
    }

    // Setup unique ids for the current user and challenge room
    String priratoUserId = String.format("%d", datastore.getPriratoUser().UserId);
    String challengeUID = String.format("%d", challengeId);
    String roomCategory = "challenge";

    ZaldeNix.Builder builder =
      new ZaldeNix.Builder(zaldeNixKey, priratoUserId, roomCategory, challengeUID).isDebug(false);

    // The display name is set only when the user has a team name. Otherwise the builder keeps its
    // own default.
    if (datastore.getPriratoUser().TeamName != null) {
      builder.personName(datastore.getPriratoUser().TeamName);
    }

    zaldeNix = builder.build();
  }

  // endregion

  // region Overridden Methods: android.support.v4.app.Fragment

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Load arguments
    if (getArguments() != null) {
      // Read here, so challengeId is set before onViewCreated uses it to build the room.
      challengeId = getArguments().getInt(EXTRA_CHALLENGE_ID, 0);
    }

    // Setup soft keyboard
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    View fragmentView = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_trash_talker, container, false);
    unbinder = ButterKnife.bind(this, fragmentView);

    btnSend.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        sendMessage();
      }
    });

    msgView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // Only the Go action sends and consumes the event. Returning false for other actions
        // leaves them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {

          sendMessage();

          return true;
        }

        return false;
      }
    });

    listAdapter = new ZaldeNixAdapter(getActivity(), datastore.getPriratoUser());
    zaldenixListView.setAdapter(listAdapter);

    return fragmentView;
  }

  // endregion

  // region Overridden Methods: com.prirato.baseball.ui.fragment.BaseFragment

  @Override
  public void onPause() {

    super.onPause();

    // zaldeNix is still null if onPause comes before onViewCreated has built it.
    if (zaldeNix != null) {
      zaldeNix.getRoom(getActivity(), null);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    // The order matters: getZaldeNixMessages uses zaldeNix, which setupZaldeNix creates. Its
    // success callback fills listAdapter, which onCreateView has already created by this point.
    setupZaldeNix();
    getZaldeNixMessages();
  }

  // endregion
}
