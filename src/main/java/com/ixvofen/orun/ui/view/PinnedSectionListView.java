/*
 * Draws a measured copy of the current section's header over the top of the list. Every scroll
 * event reaches the private listener, which passes it to the caller's listener and then recomputes
 * pinnedView, pinnedPosition and pinnedOffset; dispatchDraw paints the copy from those fields.
 * Adapter changes and setAdapter drop the copy so the next scroll rebuilds it.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section being scrolled through drawn at its top. The
 * next header pushes it up as it arrives. Which items are headers is asked of the adapter by view
 * type. A scroll listener set here is still called.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * True when items of this view type are section headers.
         */
        boolean isItemViewPinned(int viewType);
    }

    private OnScrollListener delegateOnScrollListener;

    /**
     * A copy of the current section's header, drawn over the list; null when none is needed.
     */
    private View pinnedView;
    /**
     * Adapter position of the header held in pinnedView, or -1 when there is none.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how far the next header has pushed the pinned one up.
     */
    private int pinnedOffset;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    /**
     * Data changes may move the section headers, so the copy is dropped and rebuilt on the next
     * scroll.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinnedView();
        }

        @Override
        public void onInvalidated() {
            clearPinnedView();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // The super call installs the private listener, since this class's own setOnScrollListener
        // only stores a delegate.
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(onScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        // Unregistered so changes in the old adapter no longer clear this list's copy.
        if (old != null) {
            old.unregisterDataSetObserver(dataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        clearPinnedView();
        super.setAdapter(adapter);
    }

    private void clearPinnedView() {
        pinnedView = null;
        pinnedPosition = -1;
        pinnedOffset = 0;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewPinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter listAdapter = getAdapter();
        // Also covers an adapter without section headers and a first visible position past the
        // end, as after the data shrinks.
        if (!(listAdapter instanceof PinnedSectionListAdapter) || visibleItemCount == 0
                || firstVisibleItem >= listAdapter.getCount()) {
            clearPinnedView();
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) listAdapter;

        int section = -1;
        // Walks back to the nearest header; with headers at 0 and 5 and item 7 at the top, section
        // is 5.
        for (int p = firstVisibleItem; p >= 0; p--) {
            if (isPinned(adapter, p)) {
                section = p;
                break;
            }
        }
        View firstChild = getChildAt(0);
        // No copy is needed when there is no section yet, or its own header shows in full.
        if (section == -1 || (section == firstVisibleItem && firstChild != null
                && firstChild.getTop() >= getPaddingTop())) {
            clearPinnedView();
            return;
        }

        // Rebuilt only when the section changes; the old copy is handed back as convertView for
        // reuse.
        if (section != pinnedPosition || pinnedView == null) {
            View view = adapter.getView(section, pinnedView, this);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = (LayoutParams) generateDefaultLayoutParams();
                view.setLayoutParams(lp);
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // A fixed positive height is kept exactly; otherwise the header measures itself
            // freely, and its width always matches the list's padded content width.
            int heightSpec = lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            // Laid out at the origin; dispatchDraw moves it into place.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
        }

        pinnedOffset = 0;
        int pinnedBottom = getPaddingTop() + pinnedView.getHeight();
        // Only the first header after the top item matters; it pushes the copy up once its top
        // passes the copy's bottom. With no top padding, a 40px copy and the next header at 30,
        // pinnedOffset is -10.
        for (int p = firstVisibleItem + 1; p < firstVisibleItem + visibleItemCount && p < adapter.getCount(); p++) {
            if (isPinned(adapter, p)) {
                // Child indices count from the first visible item.
                View next = getChildAt(p - firstVisibleItem);
                if (next != null && next.getTop() < pinnedBottom) {
                    pinnedOffset = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            // Drawn after the children so it covers them, shifted up by pinnedOffset and clipped
            // to its own size.
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}
