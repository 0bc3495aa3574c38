package wd.pkh.alhadi.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's views out in one horizontal row and scrolls sideways. It is
 * rebuilt whenever the adapter's data changes.
 */
public class HorizontialListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private int selection = -1;
    private int selectionLeft;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillRow();
    }

    /**
     * Scrolls so that the view at position stands x pixels from the left edge. A position outside
     * the list is ignored.
     */
    public void setSelectionFromLeft(int position, int x) {
        selection = position;
        selectionLeft = x;
        post(this::scrollToSelection);
    }

    private void fillRow() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
        post(this::scrollToSelection);
    }

    private void scrollToSelection() {
        if (selection >= 0 && selection < row.getChildCount()) {
            View child = row.getChildAt(selection);
            scrollTo(child.getLeft() - selectionLeft, 0);
        }
    }
}
