/*
 * Shows a paged how-to-play walkthrough with six dot indicators and a Skip/Done text button, and
 * closes with a slide-down transition. onCreate inflates the layout, binds the views and then
 * builds the pager. From then on, the pager's page-change listener is the one place that keeps
 * currentPosition, the dots and the button text in step. Tapping a dot only moves the pager, and
 * the listener does the rest. Activity results are passed on to the current page when it is a
 * LoginFragment.
 */
package com.prirato.baseball.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirato.baseball.R;
import com.prirato.baseball.ui.adapter.HowToPlayPagerAdapter;
import com.prirato.baseball.ui.fragment.LoginFragment;

public class OnBoardingActivity extends BaseActivity {

    /**
     * Created in setupViewPager with false as its third argument, and also read by
     * onActivityResult, which null-checks it.
     */
    HowToPlayPagerAdapter pagerAdapter;
    /**
     * Index of the page the pager last reported as selected; it starts at 0 and is rewritten on
     * every onPageSelected.
     */
    int currentPosition;
    @BindView(R.id.viewPager) ViewPager viewPager;
    @BindView(R.id.onboard_btn_0) ImageView btn0;
    @BindView(R.id.onboard_btn_1) ImageView btn1;
    @BindView(R.id.onboard_btn_2) ImageView btn2;
    @BindView(R.id.onboard_btn_3) ImageView btn3;
    @BindView(R.id.onboard_btn_4) ImageView btn4;
    @BindView(R.id.onboard_btn_5) ImageView btn5;
    @BindView(R.id.onboard_btn_skip) TextView btnSkip;

    /**
     * Exactly one dot is lit for positions 0 to 5, and all are dark for any other value. For
     * example, position 3 gives btn3 the "on" image and the other five the "off" image.
     */
    private void setPageIndicators(int position) {
        btn0.setImageResource((0 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn1.setImageResource((1 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn2.setImageResource((2 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn3.setImageResource((3 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn4.setImageResource((4 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn5.setImageResource((5 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
    }

    /**
     * Needs the bound views, so it must run after ButterKnife.bind.
     */
    private void setupViewPager() {
        currentPosition = 0;
        pagerAdapter = new HowToPlayPagerAdapter(getSupportFragmentManager(), this, false);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added only after this call, so the first page never reaches
        // onPageSelected; that is why the dots are set by hand on the next line.
        viewPager.setCurrentItem(currentPosition);
        setPageIndicators(currentPosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                setPageIndicators(position);

                // The last page swaps Skip for Done. For example, if the adapter reports 6 pages,
                // selecting position 5 shows Done and positions 0 to 4 show Skip.
                btnSkip.setText((position == pagerAdapter.getCount() - 1) ? R.string.btnDone : R.string.onboard_skip);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pagerAdapter != null) {
            // Asks the adapter for the item at the current index and forwards the result only when
            // that item is a LoginFragment.
            Fragment frag = pagerAdapter.getItem(currentPosition);
            if (frag != null && frag instanceof LoginFragment)
                frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-down animation pair as onSkipClick, so both ways out look alike.
        overridePendingTransition(R.anim.pop_enter_bottom, R.anim.pop_exit_bottom);
    }

    /**
     * Each dot handler only moves the pager; the listener set up in setupViewPager then updates
     * the dots and the button text.
     */
    @OnClick(R.id.onboard_btn_0)
    void onBtn0Click() {
        viewPager.setCurrentItem(0);
    }

    @OnClick(R.id.onboard_btn_1)
    void onBtn1Click() {
        viewPager.setCurrentItem(1);
    }

    @OnClick(R.id.onboard_btn_2)
    void onBtn2Click() {
        viewPager.setCurrentItem(2);
    }

    @OnClick(R.id.onboard_btn_3)
    void onBtn3Click() {
        viewPager.setCurrentItem(3);
    }

    @OnClick(R.id.onboard_btn_4)
    void onBtn4Click() {
        viewPager.setCurrentItem(4);
    }

    @OnClick(R.id.onboard_btn_5)
    void onBtn5Click() {
        viewPager.setCurrentItem(5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before binding, and binding must finish before
        // setupViewPager touches viewPager and the dots.
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);
        setupViewPager();
    }

    @OnClick(R.id.onboard_btn_skip)
    void onSkipClick() {
        // The transition is overridden right after finish so the closing animation replaces the
        // default one.
        finish();
        overridePendingTransition(R.anim.pop_enter_bottom, R.anim.pop_exit_bottom);
    }
}
