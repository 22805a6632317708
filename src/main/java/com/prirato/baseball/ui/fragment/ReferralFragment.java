/*
 * Shows the user's personal invite code, formatted from the team name, and a share button that
 * asks the host activity to build a deep link from the user id and team name. The fragment
 * registers on the bus while resumed. The navigation helpers start the join or game screen and
 * then finish the host activity.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.util.ChallengeDisplayUtils;

public class ReferralFragment extends BaseFragment {

    @BindView(R.id.btn_share)
    FrameLayout btnShare;
    @BindView(R.id.referral_link_key)
    TextView referralLinkKey;

    private void getReferralLink(){

    }

    private void submitLinkKey(String linkKey){
        if(getActivity() == null){
            return;
        }

        toggleProgress(true);
    }

    /**
     * Starts the API service request for the given user id; this method returns before any result
     * arrives.
     */
    private void getChallengeByUser(int userId){
        if(getActivity() == null){
            return;
        }

        Intent intent = PriratoApiService.getChallengeByUserIntent(getActivity(), userId);
        getActivity().startService(intent);
    }

    /**
     * The title comes from ChallengeDisplayUtils.getDetailDisplay. Finishing the host activity
     * afterwards means Back does not return to this screen.
     */
    private void gotoJoinChallenge(Challenge challenge){
        if(getActivity() == null){
            return;
        }

        Bundle args = JoinChallengeFragment.getExtras(challenge.ChallengeId, challenge.NumInnings);
        Intent nextIntent = FragmentHostActivity.getIntent(getActivity(), ChallengeDisplayUtils.getDetailDisplay(getActivity(), challenge), JoinChallengeFragment.class, args);

        startActivity(nextIntent);
        getActivity().finish();
    }

    private void gotoChallenge(int challengeId){
        if(getActivity() == null){
            return;
        }

        Bundle args = GameV3Fragment.getExtras(challengeId, null);

        Intent nextIntent = FragmentHostActivity.getIntent(getActivity(), "", GameV3Fragment.class, args);
        // If a host activity of this class is already in the task, the activities above it are
        // closed and the intent goes to that instance instead of stacking a new one.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(nextIntent);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_referral, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The invite code shown is the string resource formatted with the stored user's TeamName.
        referralLinkKey.setText(getString(R.string.referral_personal_invite_code, datastore.getPriratoUser().TeamName));

        // Hides any progress indicator that is still on when the view is created.
        toggleProgress(false);

        return view;
    }

    @Override
    public void onPause(){
        PriratoBusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PriratoBusProvider.getInstance().register(this);
    }

    @OnClick(R.id.btn_share)
    void onShareClick(){
        if(getActivity() == null){
            return;
        }

        int userId = datastore.getPriratoUser().UserId;
        String teamName = datastore.getPriratoUser().TeamName;

        // Sharing needs a non-zero user id and a non-empty team name; otherwise the tap does
        // nothing.
        if(userId != 0 && !TextUtils.isEmpty(teamName)) {
            getBaseActivity().createDeepLink(String.valueOf(userId), teamName);
        }
    }
}
