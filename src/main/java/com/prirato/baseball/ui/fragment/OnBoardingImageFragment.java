/*
 * Shows one onboarding page: optional text on a colored background and an optional image.
 * newInstance stores the text and image resource ids and a start flag in the arguments, and
 * onCreate reads them back. onCreateView colors the text background from the flag, and
 * onViewCreated then fills or hides each part.
 */
package com.prirato.baseball.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.prirato.baseball.R;
import com.prirato.baseball.widget.PercentageCropImageView;

public class OnBoardingImageFragment extends BaseFragment {
    @BindView(R.id.onboarding_text)
    TextView onboardingTextView;

    @BindView(R.id.onboarding_image)
    PercentageCropImageView imageView;

    private int txtResId;
    private int imgResId;
    private boolean isStart;

    /**
     * Values are kept in the arguments. A resource id of 0 hides that part of the page.
     */
    public static OnBoardingImageFragment newInstance(int txtResId, int imgResId, boolean isStart) {
        OnBoardingImageFragment fragment = new OnBoardingImageFragment();
        Bundle args = new Bundle();
        args.putInt("OnBoardingImage:Txt", txtResId);
        args.putInt("OnBoardingImage:Img", imgResId);
        args.putBoolean("OnBoardingImage:IsStart", isStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, which a re-created page gets back too.
        txtResId = getArguments().getInt("OnBoardingImage:Txt");
        // A page built without newInstance has no arguments, so these reads depend on that
        // factory.
        imgResId = getArguments().getInt("OnBoardingImage:Img");
        isStart = getArguments().getBoolean("OnBoardingImage:IsStart");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The activity's inflater is used instead of the one passed in; container only supplies
        // layout params, since the view is not attached here.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_onboarding_image, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The start page uses color_primary_dark, and every other page uses color_prirato.
        int color = isStart ? ContextCompat.getColor(getActivity(), R.color.color_primary_dark) : ContextCompat.getColor(getActivity(),R.color.color_prirato);
        onboardingTextView.setBackgroundColor(color);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Text stays null when the id is 0 or the lookup throws, and an empty result also
            // hides the text view below.
            String text = null;
            if ( txtResId != 0) {
                try {
                    text = getString(txtResId);
                } catch(Exception ex) {
                    // A failed lookup is reported to Crashlytics, and the page goes on without
                    // text.
                    Crashlytics.getInstance().core.logException(ex);
                }
            }

            if (TextUtils.isEmpty(text)) {
                onboardingTextView.setVisibility(View.GONE);
            } else {
                // Set by resource id; the string fetched above only decides visibility.
                onboardingTextView.setText(txtResId);
                onboardingTextView.setVisibility(View.VISIBLE);
            }

            // An id of 0 means no image, and the view is then removed from the layout.
            if (imgResId != 0) {
                imageView.setImageResource(imgResId);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any other failure while filling the page is reported instead of crashing; views set
            // before it keep what they were given.
            Crashlytics.getInstance().core.logException(e);
        }
    }
}
