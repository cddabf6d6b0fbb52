/*
 * Provides a pull-to-refresh, two-column staggered grid of topics, loaded page by page from the
 * server, with an optional rotating banner of subjects as the grid's header. A pull from the top,
 * or the first toMe call, clears the list and loads from offset 0. A load-more event from the grid
 * advances start by limit and loads the next page. Each load also refetches the banner subjects.
 * The grid does not build its own topic URL: it asks its OnTopicGridViewListener, which also
 * receives item taps, while banner taps go to a separate BannerListener. Failed loads end the
 * refresh indicator and step start back so the same page is requested again.
 */
package com.lanvitra.tag.topic;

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

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.Subject;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.topic.adapter.TopicGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicGridView extends PullToRefreshBase<StaggeredGridView> {

    public interface OnTopicGridViewListener {
        String buildURL(TopicGridView topicGridView, long start, long limit);

        void onClick(TopicGridView topicGridView, Topic topic);
    }

    TopicGridAdapter adapter;
    List<Topic> topics;
    View footerView;
    OnTopicGridViewListener onTopicListener;

    /**
     * Set by the first toMe call so that later visits to the page do not reload it.
     */
    boolean firstLoaded = false;
    /**
     * Total item count reported by the last successful page; compared with topics.size() to decide
     * whether more pages exist.
     */
    long total;
    /**
     * Offset of the page being requested, moved in steps of limit (10).
     */
    long start = 0;
    long limit = 10;

    boolean showHeader;

    ConvenientBanner banner;
    private BannerListener bannerListener;

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only pull-from-top refresh is enabled; later pages come from the grid's load-more
        // callback, not a pull from the end.
        setMode(Mode.PULL_FROM_START);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.layout_loading_footer, null);
        getRefreshableView().setFooterView(footerView);

        topics = new ArrayList<>();
        adapter = new TopicGridAdapter(topics, context);
        setAdapter(adapter);

        setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                Log.i("TopicGridView", "onRefresh");
                // A refresh replaces the list rather than appending, so the items are cleared and
                // the offset reset before reloading.
                topics.clear();
                start = 0;
                loadDatas();
            }
        });

        this.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Advances to the next page before loading; loadDatas' failure paths undo this
                // step.
                start += limit;
                loadDatas();
            }
        });
    }

    public final void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
        mRefreshableView.setOnLoadmoreListener(listener);
    }

    /**
     * Triggers the first refresh when the page is first shown, and does nothing after that.
     */
    public void toMe() {
        Log.i("TopicGridView","toMe");
        if (!firstLoaded) {
            start = 0;
            Log.i("TopicGridView", "setRefreshing");
            setRefreshing();
            firstLoaded = true;
        }
    }

    /**
     * Fetches the first five subjects and puts them into the banner, replacing the placeholder
     * pages. Parse errors are caught and only printed.
     */
    private void loadSubjects() {
        Log.i("TopicNewGridView", "loadSubjects");
        String method = "/v1/subject/0/5";
        String url = getContext().getString(R.string.host) + method;
        TagApplication application = TagApplication.getInstance();
        application.get(url, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    Log.i("Subjects:", response);
                    GsonBuilder gb = new GsonBuilder();
                    Gson gson = gb.create();
                    PageInfo<Subject> pageInfo = gson.fromJson(response, new TypeToken<PageInfo<Subject>>() {
                    }.getType());
                    List<Subject> subjects = pageInfo.getItems();
                    setPages(subjects);

                    banner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
                    banner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                super.onError400(error);
            }
        });
    }

    /**
     * Each banner page holder forwards its click to bannerListener, which is read at click time. A
     * listener set after the pages exist is therefore still used.
     */
    private void setPages(List<Subject> subjects) {
        banner.setPages(
                new CBViewHolderCreator<BannerImageHolder>() {
                    @Override
                    public BannerImageHolder createHolder() {
                        BannerImageHolder holder = new BannerImageHolder();
                        holder.setListener(new BannerImageHolder.BannerImageHolderListener() {
                            @Override
                            public void doHolderClick(BannerImageHolder holder, Subject subject, int position) {
                                if (bannerListener != null) {
                                    bannerListener.doBannerClick(position, subject);
                                }
                            }
                        });
                        return holder;
                    }
                }, subjects);
    }

    /**
     * Reloads the banner subjects, then, if a listener is set, requests topics at the current
     * start and limit and appends them to topics. With no listener, no topic request is made.
     */
    private void loadDatas() {
        Log.i("TopicGridView", "loadDatas");

        loadSubjects();

        final Context context = getContext();
        if(onTopicListener != null) {
            String url = onTopicListener.buildURL(this, start, limit);
            Log.i("TopicGridView",url);
            TagApplication tagApplication = TagApplication.getInstance();
            tagApplication.get(url, new TagApplication.ServiceListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                        PageInfo<Topic> pageInfo = gson.fromJson(response, new TypeToken<PageInfo<Topic>>() {
                        }.getType());
                        total = pageInfo.getTotal();
                        topics.addAll(pageInfo.getItems());
                        // Appending keeps earlier pages, so a load-more adds to the list while a
                        // refresh starts from an empty list.
                        adapter.setTopics(topics);
                        onRefreshComplete();

                        Log.i("Total:", "" + total);
                        Log.i("size:", "" + topics.size());

                        // The loading footer stays visible while the server reports more items.
                        // For example, with a total of 25 and 20 loaded it shows; after the next
                        // page brings 25, it hides.
                        if (total <= topics.size()) {
                            footerView.setVisibility(GONE);
                        } else {
                            footerView.setVisibility(VISIBLE);
                        }
                    } catch (Exception e) {
                        // A parse failure must still end the refresh indicator, or the pull header
                        // would stay showing, and the failed page is asked for again next time.
                        onRefreshComplete();
                        if (start > 0) {
                            start -= limit;
                        }
                        Toast.makeText(context, "网络出现错误,请重试~", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNetworkError() {
                    onRefreshComplete();
                    // Undoes the load-more step so the same page is retried: start 10 becomes 20
                    // on load-more, returns to 10 on failure, and the next load-more asks for 20
                    // again. A failed first page stays at 0.
                    if (start > 0) {
                        start -= limit;
                    }
                }
            });
        }
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context,  AttributeSet attrs) {
        Log.i("createRefreshableView",""+showHeader);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.topic_grid_view);
        // The flag is read from the raw attributes with no namespace and defaults to false when
        // absent.
        showHeader = attrs.getAttributeBooleanValue(null, "showHeader", false);
        Log.i("showHeader",""+showHeader);
        typedArray.recycle();

        StaggeredGridView stgv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stgv = new InternalStaggeredGridViewSDK9(context, attrs);
        } else {
            stgv = new StaggeredGridView(context, attrs);
        }

        int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin);
        // Without this header, banner stays null, and startBanner and stopBanner skip it.
        if (showHeader) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner, null);
            banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
            stgv.setHeaderView(view);

            // Empty placeholder pages until the subjects are loaded
            List<Subject> subjects = new ArrayList<>();
            subjects.add(null);
            subjects.add(null);
            subjects.add(null);
            setPages(subjects);
        }

        stgv.setColumnCount(2);
        stgv.setItemMargin(margin);
        stgv.setPadding(margin, 0, margin, 0);
        stgv.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
            @Override
            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                // The tapped item is taken from the grid's adapter and cast to Topic before being
                // handed to the listener.
                Topic topic = (Topic)parent.getAdapter().getItem(position);
                if (onTopicListener != null) {
                    onTopicListener.onClick(TopicGridView.this, topic);
                }
            }
        });

        return stgv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the top is allowed only when the grid reports it is scrolled to its top.
        return mRefreshableView.mGetToTop;
    }

    @Override
    protected boolean isReadyForPullEnd()
    {
        // Pulling from the end is never ready, in line with the PULL_FROM_START mode set in the
        // constructor.
        return false;
    }

    /**
     * Staggered grid that also passes its over-scroll to the surrounding pull-to-refresh view.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class InternalStaggeredGridViewSDK9 extends StaggeredGridView
    {

        public InternalStaggeredGridViewSDK9(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
        {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Passes the over-scroll on to the pull-to-refresh container
            OverscrollHelper.overScrollBy(TopicGridView.this,  deltaX, scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent);

            return returnValue;
        }

        /**
         * How far the first child extends past the visible area inside the padding. For example, a
         * 1200 px child in an 800 px view with no padding gives 400, and no children gives 0.
         */
        private int getScrollRange()
        {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return scrollRange;
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public OnTopicGridViewListener getOnTopicListener() {
        return onTopicListener;
    }

    public void setOnTopicListener(OnTopicGridViewListener onTopicListener) {
        this.onTopicListener = onTopicListener;
    }

    public void startBanner() {
        if (this.banner != null) {
            // Turns the banner page every 5000 ms, if this grid has a banner.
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


}
