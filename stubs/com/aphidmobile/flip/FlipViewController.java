// A small working replacement for the aphidmobile flip view, which no registry serves. It shows
// the adapter's page at the selection; a horizontal swipe turns to the next or previous page
// unless flipping by touch is off. Only the members the app calls are here; pages
// always turn horizontally.
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

    public static final int HORIZONTAL = 1;

    private final int touchSlop;
    private Adapter adapter;
    private int selection;
    private boolean flipByTouchEnabled = true;
    private float downX, downY;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage();
        }
    };

    public FlipViewController(Context context, int flipOrientation) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        selection = 0;
        showPage();
    }

    public void setSelection(int position) {
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            selection = position;
            showPage();
        }
    }

    public void setFlipByTouchEnabled(boolean flipByTouchEnabled) {
        this.flipByTouchEnabled = flipByTouchEnabled;
    }

    private void showPage() {
        removeAllViews();
        if (adapter != null && selection < adapter.getCount()) {
            View page = adapter.getView(selection, null, this);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The page sees every touch first (a zoomed page pans with it); a horizontal swipe that ends
     * here then turns the page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && flipByTouchEnabled) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                setSelection(dx < 0 ? selection + 1 : selection - 1);
                return true;
            }
        }
        return handled;
    }
}
