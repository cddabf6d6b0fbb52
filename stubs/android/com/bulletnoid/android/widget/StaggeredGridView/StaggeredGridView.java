/*
 * Replacement, written for this project, of the StaggeredGridView library the app was built
 * against, which no registry serves. Only the members the app calls: a vertical grid of N columns
 * under an optional header and above an optional footer.
 */
package com.bulletnoid.android.widget.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * Each item goes to the column that is shortest so far. The view is rebuilt whenever the adapter's
 * data changes.
 */
public class StaggeredGridView extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    public interface OnLoadmoreListener {
        void onLoadmore();
    }

    /**
     * True while the grid is scrolled to its top.
     */
    public boolean mGetToTop = true;

    private final LinearLayout content;
    private final LinearLayout columns;
    private View header;
    private View footer;
    private int columnCount = 2;
    private int itemMargin;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnLoadmoreListener onLoadmoreListener;
    /**
     * Set once load-more has fired, until the data changes or the grid leaves its bottom.
     */
    private boolean loadingMore;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadingMore = false;
            fillColumns();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setColumnCount(columnCount);
    }

    public void setHeaderView(View view) {
        if (header != null) content.removeView(header);
        header = view;
        content.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View view) {
        if (footer != null) content.removeView(footer);
        footer = view;
        content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setColumnCount(int count) {
        columnCount = count;
        columns.removeAllViews();
        for (int i = 0; i < count; i++) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            columns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        fillColumns();
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
        fillColumns();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fillColumns();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        onLoadmoreListener = listener;
    }

    private void fillColumns() {
        int[] heights = new int[columnCount];
        int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / Math.max(1, columnCount) - itemMargin;
        for (int i = 0; i < columnCount; i++) {
            ((ViewGroup) columns.getChildAt(i)).removeAllViews();
        }
        if (adapter == null) return;
        for (int position = 0; position < adapter.getCount(); position++) {
            final int index = position;
            // Each data change here builds a view for every position at once and never passes a
            // recycled view to getView, whereas the library's grid lays out only the items in view
            // and hands scrapped views back to getView for reuse.
            final View item = adapter.getView(position, null, this);
            int shortest = 0;
            for (int i = 1; i < columnCount; i++) {
                if (heights[i] < heights[shortest]) shortest = i;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(itemMargin / 2, itemMargin / 2, itemMargin / 2, itemMargin / 2);
            ((ViewGroup) columns.getChildAt(shortest)).addView(item, params);
            if (columnWidth > 0) {
                item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heights[shortest] += item.getMeasuredHeight() + itemMargin;
            } else {
                heights[shortest] += 1;
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(StaggeredGridView.this, item, index, adapter.getItemId(index));
                    }
                }
            });
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mGetToTop = t <= 0;
        boolean atBottom = t + getHeight() >= content.getHeight();
        if (!atBottom) {
            loadingMore = false;
        }
        if (atBottom && !loadingMore && footer != null && footer.getVisibility() == VISIBLE
                && adapter != null && adapter.getCount() > 0 && onLoadmoreListener != null) {
            loadingMore = true;
            onLoadmoreListener.onLoadmore();
        }
    }
}
