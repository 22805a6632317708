/*
 * Shows the user's email, favourite team and, when a Facebook account is linked, its connected
 * name, all read from the datastore on every resume. The edit icon opens AccountBioEditFragment
 * inside a FragmentHostActivity. Coming back from the editor triggers onResume, which re-reads the
 * edited values. The fragment is registered on the event bus only between onResume and onPause.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Account;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.util.AnalyticsUtils;

public class AccountBioShowFragment extends BaseFragment {

    @BindView(R.id.account_bio_fav_team)
    TextView bioFavoriteTeam;

    @BindView(R.id.account_bio_fb_container)
    LinearLayout bioFbContainer;


    @BindView(R.id.account_bio_facebook_name)
    TextView bioFbName;

    @BindView(R.id.account_bio_email)
    TextView bioEmail;

    @BindView(R.id.account_bio_edit_btn)
    ImageView btnEdit;

    /**
     * Reads local datastore state with no network call. A null FavTeam is shown as empty text.
     */
    private void populateAccountBio() {
        User priratoUser = datastore.getPriratoUser();
        bioEmail.setText(priratoUser.Email);
        bioFavoriteTeam.setText(priratoUser.FavTeam == null ? "" : priratoUser.FavTeam);
        // show social info, if available (account type 1)
        Account fbAccount = priratoUser.getAccount(Account.PROVIDER_FACEBOOK);
        // With no linked Facebook account the container is GONE and takes no layout space. VISIBLE
        // is set explicitly because an earlier resume may have hidden it.
        if(fbAccount != null) {
            bioFbContainer.setVisibility(View.VISIBLE);
            bioFbName.setText(fbAccount.getConnectedName(getActivity()));
        } else {
            bioFbContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_account_bio_show, container, false);
        // Binding has to come before btnEdit is used below, since the bound fields are null until
        // then.
        unbinder = ButterKnife.bind(this, rootView);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment is detached. getActivity is then null,
                // and every following step needs it.
                if(getActivity() == null)
                    return;
                AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_open_profile);
                Intent intent = FragmentHostActivity.getIntent(getActivity(),
                        getString(R.string.account_edit),
                        AccountBioEditFragment.class,
                        null);
                startActivity(intent);
                // Called right after startActivity so the slide animation replaces the default
                // transition.
                getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        PriratoBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with unregister in onPause, so bus events reach this fragment only while it is
        // resumed.
        PriratoBusProvider.getInstance().register(this);

        populateAccountBio();
    }
}
