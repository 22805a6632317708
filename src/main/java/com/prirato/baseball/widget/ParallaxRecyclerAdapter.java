package com.prirato.baseball.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A RecyclerView adapter whose first row is a header that scrolls at half speed behind the list
 * (parallax). The rows after it come from RecyclerAdapterMethods, at positions shifted by the
 * header. OnParallaxScroll hears how far the header has gone under the toolbar: 0 at the top, 1
 * once only the toolbar's height of it is left.
 */
public class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 2;
    public static final int VIEW_TYPE_ITEM = 1;
    private static final float SCROLL_MULTIPLIER = 0.5f;

    public interface RecyclerAdapterMethods {
        void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

        int getItemCount();
    }

    public interface OnParallaxScroll {
        /**
         * @param percentage 0..1, how much of the header has scrolled under the toolbar
         * @param offset     pixels the list has scrolled past its top
         * @param parallax   the header view
         */
        void onParallaxScroll(float percentage, float offset, View parallax);
    }

    private List<T> data;
    private RecyclerAdapterMethods recyclerAdapterMethods;
    private OnParallaxScroll parallaxScroll;
    private RecyclerView recyclerView;
    private View header;
    private FrameLayout headerWrapper;
    private int toolbarHeight;

    public ParallaxRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public void implementRecyclerAdapterMethods(RecyclerAdapterMethods recyclerAdapterMethods) {
        this.recyclerAdapterMethods = recyclerAdapterMethods;
        notifyDataSetChanged();
    }

    /**
     * The header becomes the list's first row; it is wrapped in a frame that clips it while it
     * moves. toolbarHeight is the part of the header still showing when percentage reaches 1.
     */
    public void setParallaxHeader(View header, RecyclerView recyclerView, int toolbarHeight) {
        this.header = header;
        this.recyclerView = recyclerView;
        this.toolbarHeight = toolbarHeight;

        headerWrapper = new FrameLayout(header.getContext());
        headerWrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerWrapper.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                translateHeader();
            }
        });
        notifyDataSetChanged();
    }

    public void setOnParallaxScroll(OnParallaxScroll parallaxScroll) {
        this.parallaxScroll = parallaxScroll;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public boolean hasHeader() {
        return header != null;
    }

    private void translateHeader() {
        if (header == null || recyclerView == null) return;

        float offset;
        if (headerWrapper.getParent() == recyclerView && recyclerView.getChildAdapterPosition(headerWrapper) == 0) {
            offset = Math.max(0, -headerWrapper.getTop());
        } else {
            // the header has scrolled out of the list
            offset = headerWrapper.getHeight();
        }
        header.setTranslationY(offset * SCROLL_MULTIPLIER);

        float percentage = 0f;
        if (offset > 0) {
            int range = headerWrapper.getHeight() - toolbarHeight;
            percentage = range > 0 ? Math.min(1f, offset / range) : 1f;
        }
        if (parallaxScroll != null) {
            parallaxScroll.onParallaxScroll(percentage, offset, header);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (hasHeader() && position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            if (headerWrapper.getParent() != null) {
                ((ViewGroup) headerWrapper.getParent()).removeView(headerWrapper);
            }
            return new HeaderViewHolder(headerWrapper);
        }
        return recyclerAdapterMethods.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (hasHeader()) {
            if (position == 0) return;
            position--;
        }
        recyclerAdapterMethods.onBindViewHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return (hasHeader() ? 1 : 0) + (recyclerAdapterMethods == null ? 0 : recyclerAdapterMethods.getItemCount());
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
