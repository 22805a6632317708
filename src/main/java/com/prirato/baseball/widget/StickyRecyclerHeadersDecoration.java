package com.prirato.baseball.widget;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * The sticky list headers of the timehop sticky-headers-recyclerview library, under the name the
 * screens use. The adapter implements the library's StickyRecyclerHeadersAdapter: a header id per
 * position (a negative id means no header) and the header's view holder.
 */
public class StickyRecyclerHeadersDecoration extends com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration {

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        super(adapter);
    }
}
