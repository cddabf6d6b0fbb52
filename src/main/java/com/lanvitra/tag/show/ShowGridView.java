/*
 * Shows a paged, pull-to-refresh, two-column grid of GirlShow items fetched from the server.
 * Pulling from the top clears the list, resets the offset to 0 and loads a page. The grid's
 * load-more callback advances the offset by one page size and loads again. Each response is parsed
 * into a PageInfo and its items are appended to the list that the adapter also holds. The loading
 * footer stays visible only while the server total is above the loaded count. An optional banner
 * header is added when the showHeader attribute is true.
 */
package com.lanvitra.tag.show;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.model.GirlShow;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.Subject;
import com.lanvitra.tag.show.adapter.ShowGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the staggered grid in the pull-to-refresh base and passes item clicks on to an
 * OnShowGridViewListener.
 */
public class ShowGridView extends PullToRefreshBase<StaggeredGridView> {

    View footerView;
    /**
     * The one list of loaded shows. The adapter is given this same list, so appending to it or
     * clearing it changes what the grid shows once the adapter is notified.
     */
    List<GirlShow> shows;
    ShowGridAdapter adapter;
    OnShowGridViewListener onShowListener;
    /**
     * Set by the first toMe call so that later calls do not refresh again.
     */
    boolean firstLoaded = false;
    /**
     * Offset of the page being requested. The listeners and loadDatas only move it by limit or
     * reset it to 0.
     */
    long start = 0;
    long limit = 10;
    /**
     * Total count from the last successful response, compared with the loaded count to decide
     * whether more pages exist.
     */
    long total;

    public ShowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only pulling down from the top starts a refresh. Further pages come from the grid's
        // load-more callback instead.
        this.setMode(Mode.PULL_FROM_START);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.layout_loading_footer, null);
        // The footer is the loading indicator at the end of the grid. loadDatas hides it once
        // everything is loaded.
        getRefreshableView().setFooterView(footerView);
        shows = new ArrayList<>();
        adapter = new ShowGridAdapter(context, shows);
        setAdapter(adapter);
        this.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                Log.i("TopicGridView", "onRefresh");
                // Clearing first makes the refreshed first page replace the old items instead of
                // being added after them.
                shows.clear();
                start = 0;
                loadDatas();
            }
        });
        setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Moves to the next page before loading, e.g. from 0 to 10 with a page size of 10.
                // loadDatas steps this back if the request fails.
                start += limit;
                loadDatas();
            }
        });
    }

    public final void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
        mRefreshableView.setOnLoadmoreListener(listener);
    }


    /**
     * Read from the layout attributes in createRefreshableView; it decides whether a banner header
     * is added.
     */
    boolean showHeader;

    public void toMe() {
        Log.i("ShowGridView", "toMe");
        // Only the first call acts: it resets the offset and puts the view into the refreshing
        // state.
        if (!firstLoaded) {
            start = 0;
            Log.i("ShowGridView", "setRefreshing");
            setRefreshing();
            firstLoaded = true;
        }
    }

    /**
     * Null unless the header was built or setBanner was called. startBanner and stopBanner check
     * for null.
     */
    ConvenientBanner banner;

    private void loadDatas() {
        final Context context = getContext();
        // Offset and page size go into the path. With start 10 and limit 10 the request is the
        // R.string.host value followed by "/v1/show/10/10".
        String method = String.format("/v1/show/%d/%d", start, limit);
        String url = context.getString(R.string.host) + method;
        Log.i("ShowGridView", url);
        final TagApplication tagApplication = TagApplication.getInstance();
        tagApplication.get(url, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The TypeToken keeps the generic item type, so getItems yields GirlShow
                    // objects. Date fields are parsed with the yyyy-MM-dd pattern.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                    PageInfo<GirlShow> pageInfo = gson.fromJson(response, new TypeToken<PageInfo<GirlShow>>() {
                    }.getType());
                    Log.i("ShowGridView:", response);
                    total = pageInfo.getTotal();
                    // Appends rather than replaces, so each page adds to the earlier ones. Only a
                    // refresh empties the list.
                    shows.addAll(pageInfo.getItems());
                    // This passes back the same list the adapter already holds, so its effect is
                    // the redraw.
                    adapter.setGirlShows(shows);
                    onRefreshComplete();
                    Log.i("Total:", "" + total);
                    Log.i("size:", "" + shows.size());
                    // With total 25 and page size 10, 20 < 25 after two pages keeps the footer
                    // visible; after the third, 25 <= 25 hides it. An empty result with total 0
                    // also hides it.
                    if (total <= shows.size()) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    onRefreshComplete();
                    // A failed page is asked for again by the next load-more.
                    if (start > 0) {
                        start -= limit;
                    }
                    Toast.makeText(context, "网络出现错误,请重试~", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNetworkError() {
                // A network error ends the refresh and steps the offset back. The list is left as
                // it was and no message is shown.
                onRefreshComplete();
                // The check keeps the offset from dropping below 0 when a load at start 0 fails.
                if (start > 0) {
                    start -= limit;
                }
            }
        });
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }


    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        Log.i("createRefreshableView", "" + showHeader);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.topic_grid_view);
        // The flag is read from the raw attribute set with no namespace and defaults to false.
        this.showHeader = attrs.getAttributeBooleanValue(null, "showHeader", false);
        Log.i("showHeader", "" + showHeader);
        a.recycle();
        StaggeredGridView stgv;
        // From API 9, where View.overScrollBy exists, a subclass is used that also reports
        // over-scroll to the pull-to-refresh container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stgv = new InternalStaggeredGridViewSDK9(context, attrs);
        } else {
            stgv = new StaggeredGridView(context, attrs);
        }
        // One margin value serves both as the gap between items and as the left and right padding.
        final int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin);
        if (showHeader) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.banner, null);
            banner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
            stgv.setHeaderView(headerView);
        }
        // Items are laid out in two columns.
        stgv.setColumnCount(2);
        stgv.setItemMargin(margin);
        stgv.setPadding(margin, 0, margin, 0);

        stgv.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
            @Override
            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                // The click position is used directly as an index into the loaded shows. Nothing
                // is sent when no listener is set.
                GirlShow show = shows.get(position);
                if (onShowListener != null) {
                    onShowListener.onClick(ShowGridView.this, show);
                }

            }
        });
        return stgv;
    }


    @Override
    protected boolean isReadyForPullStart() {
        // A pull to refresh may start only when the grid reports that it is scrolled to the top.
        return mRefreshableView.mGetToTop;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Pulling from the end is never allowed, which matches the PULL_FROM_START mode set in the
        // constructor.
        return false;
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class InternalStaggeredGridViewSDK9 extends StaggeredGridView {

        public InternalStaggeredGridViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The grid scrolls as usual through super. The same deltas and the scroll range also go to
         * OverscrollHelper so the outer container can react, and the grid's own result is returned
         * unchanged.
         */
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                       int scrollY, int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX,
                    scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(ShowGridView.this, deltaX, scrollX, deltaY, scrollY,
                    getScrollRange(), isTouchEvent);
            return returnValue;
        }

        /**
         * How far the first child can scroll inside the padded area. A child 1200 px tall in a
         * view 800 px tall with no padding gives 400; a shorter child, or no child at all, gives
         * 0.
         */
        private int getScrollRange() {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                scrollRange = Math.max(0, child.getHeight() - (getHeight()
                        - getPaddingBottom() - getPaddingTop()));
            }
            return scrollRange;
        }
    }

    /**
     * Sets the adapter on the inner grid, not on this wrapper.
     */
    public void setAdapter(BaseAdapter adapter) {
        mRefreshableView.setAdapter(adapter);

    }

    public interface OnShowGridViewListener {

        public void onClick(ShowGridView gridView, GirlShow show);
    }

    public OnShowGridViewListener getOnShowListener() {
        return onShowListener;
    }

    public void setOnShowListener(OnShowGridViewListener onShowListener) {
        this.onShowListener = onShowListener;
    }


    public void startBanner() {
        if (this.banner != null) {
            // Turns the banner pages automatically every 5000 ms. Does nothing when there is no
            // banner.
            this.banner.startTurning(5000);
        }
    }

    public void stopBanner() {
        if (banner != null) {
            banner.stopTurning();
        }
    }


    public ConvenientBanner getBanner() {
        return banner;
    }

    public void setBanner(ConvenientBanner banner) {
        this.banner = banner;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public interface BannerListener {
        void doBannerClick(int position, Subject subject);
    }

    private BannerListener bannerListener;
}
