/*
 * Makes one OnBoardingImageFragment per page from the entries at the same position in the text and
 * image tables. The page count is the length of the text table, so both tables must stay the same
 * length.
 */
package com.prirato.baseball.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirato.baseball.R;
import com.prirato.baseball.ui.fragment.OnBoardingImageFragment;

/**
 * The six how-to-play pages, one per indicator dot. isStart picks the start screen's colours.
 */
public class HowToPlayPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TEXTS = {
            R.string.how_to_play_1, R.string.how_to_play_2, R.string.how_to_play_3,
            R.string.how_to_play_4, R.string.how_to_play_5, R.string.how_to_play_6 };
    private static final int[] IMAGES = {
            R.drawable.how_to_play_1, R.drawable.how_to_play_2, R.drawable.how_to_play_3,
            R.drawable.how_to_play_4, R.drawable.how_to_play_5, R.drawable.how_to_play_6 };

    private boolean isStart;

    public HowToPlayPagerAdapter(FragmentManager fm, Context context, boolean isStart) {
        super(fm);
        // The same flag is passed to every page.
        this.isStart = isStart;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions 0 to getCount() - 1, which index both tables.
        return OnBoardingImageFragment.newInstance(TEXTS[position], IMAGES[position], isStart);
    }

    @Override
    public int getCount() {
        return TEXTS.length;
    }
}
