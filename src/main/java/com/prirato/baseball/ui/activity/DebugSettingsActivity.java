/*
 * Lets the user pick which server environment the app talks to: development, production or a
 * custom URL. populateView shows the known URLs and checks the radio button for the stored
 * environment. The shared radio listener keeps the custom URL field editable only while "other" is
 * checked. Save writes the choice to the datastore, clears stored auth info and restarts at the
 * start screen, while cancel restarts without saving anything.
 */
package com.prirato.baseball.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.app.PriratoApplication;

public class DebugSettingsActivity extends BaseActivity {

    @BindView(R.id.prod_url)  TextView prodUrl;
    @BindView(R.id.dev_url)   TextView devUrl;

    @BindView(R.id.btn_cancel) Button btnCancel;
    @BindView(R.id.btn_save)   Button btnSave;

    @BindView(R.id.radio_dev)   RadioButton radioDev;
    @BindView(R.id.radio_prod)  RadioButton radioProd;
    @BindView(R.id.radio_other) RadioButton radioOther;

    @BindView(R.id.other_url)  EditText otherUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);

        // ButterKnife.bind must follow setContentView so the bound views exist, since the
        // listeners and populateView below dereference them.
        ButterKnife.bind(this);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { goToSplash(); }});

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioDev.isChecked()){
                    datastore.setPriratoEnvironment(PriratoApplication.ENVIRONMENT_DEV);
                } else if (radioOther.isChecked()){
                    datastore.setPriratoEnvironment(PriratoApplication.ENVIRONMENT_OTHER);
                    String url = otherUrl.getText().toString();
                    if (!url.endsWith("/"))
                        url += "/";
                    datastore.setEnvironmentOtherUrl(url);
                } else {
                    datastore.setPriratoEnvironment(PriratoApplication.ENVIRONMENT_PROD);
                }

                // Stored auth info is cleared on every save, so the restart begins without the
                // previous environment's login.
                datastore.clearAuthInfo();
                goToSplash();
            }
        });

        // All three radios share one listener, which reads radioOther's state rather than which
        // button was clicked.
        radioOther.setOnClickListener(radioClickListener);
        radioProd.setOnClickListener(radioClickListener);
        radioDev.setOnClickListener(radioClickListener);

        populateView();
    }


    private void populateView(){
        prodUrl.setText("Production: " + PriratoApi.API_URL_SSL_PROD);
        devUrl.setText("Development: " + PriratoApi.API_URL_SSL_DEV);

        int env = datastore.getPriratoEnvironment();
        // The field is filled whatever the environment, but it is only enabled for OTHER.
        otherUrl.setText(datastore.getEnvironmentOtherUrl());
        // Any stored value other than DEV or OTHER checks production.
        if (PriratoApplication.ENVIRONMENT_DEV == env)
            radioDev.setChecked(true);
        else if (PriratoApplication.ENVIRONMENT_OTHER == env) {
            radioOther.setChecked(true);
            otherUrl.setEnabled(true);
        } else {
            radioProd.setChecked(true);
        }
    }

    private void goToSplash(){
        // Starts the app afresh on the chosen environment; screens of the old one are cleared.
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            otherUrl.setEnabled( radioOther.isChecked() );
        }
    };
}
