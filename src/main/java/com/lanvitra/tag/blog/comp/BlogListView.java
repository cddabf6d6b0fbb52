/*
 * Pages blogs into a pull-to-refresh list from URLs a listener builds, collecting them in one list
 * shared with a BlogListAdapter. Pull-down resets the offset to 0 and, when hasHeader is set, also
 * fetches the top-blog form for the header; pull-up moves the offset on by one page. The first
 * page replaces the list and later pages append; each result then ends the refresh, may cap the
 * height and is reported through loadFinished, while a failed request steps the offset back. toMe
 * must run before any refresh, since the adapter is created there, and hasHeader must be set
 * before it.
 */
package com.lanvitra.tag.blog.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.blog.adapter.BlogListAdapter;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.model.form.BlogTopForm;
import com.lanvitra.tag.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BlogListView extends PullToRefreshListView
        implements BlogListAdapter.BlogListAdapterListener,
        BlogListAdapter.BlogTopFormListener,
        AdapterView.OnItemClickListener {

    /**
     * 0 leaves the height alone; a positive value is passed to ListViewUtils.adjustListViewHeight
     * after each loaded page.
     */
    long maxHeight = 0L;

    public interface BlogHeaderListener {
        public void clickChannel(User channel);
        public void clickRecommendUser(User user);
    }

    public interface BlogListViewListener {
        public String buildURL(long start, long limit);
        public void loadFinished(BlogListView listView, long start, long limit, long total);

        public void onItemClick(BlogListView listView, Blog blog);
        public void clickHeader(BlogListView listView, Blog blog);
        public void clickComment(BlogListView listView, Blog blog);
        public void clickLike(BlogListView listView, Blog blog);
    }

    public BlogListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setMode(Mode.BOTH);

        this.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the requests because buildURL reads start when the URL is built.
                start = 0L;
                if (hasHeader) {
                    doRequestGetTopBlogs();
                }
                doRequestGetBlogs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With limit 10, start goes 0, 10, 20 over successive pull-ups.
                start += limit;
                doRequestGetBlogs();
            }
        });
    }


    public void setMaxHeight(long maxHeight) {
        this.maxHeight = maxHeight;
    }


    /**
     * Passed to the adapter only when toMe creates it; later it only decides whether a pull-down
     * also asks for the top blogs.
     */
    boolean hasHeader;

    public boolean isHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }



    /**
     * Offset of the page being requested; the success handler also reads it to decide between
     * replacing and appending.
     */
    long start = 0L;
    long limit = 10L;
    long total = 0;
    boolean firstLoaded = false;



    /**
     * The same list object is handed to the adapter and changed in place.
     */
    List<Blog> blogs = new ArrayList<Blog>();
    BlogListAdapter adapter;

    public boolean isFirstLoaded() {
        return firstLoaded;
    }

    /**
     * firstLoaded guards the setup, so repeated calls neither recreate the adapter nor reload.
     */
    public void toMe() {
        if (!firstLoaded) {
            this.adapter = new BlogListAdapter(this.getContext(), this.blogs, this.hasHeader);
            this.adapter.setListener(this);
            this.adapter.setBlogTopFormListener(this);
            this.setOnItemClickListener(this);
            this.setAdapter(this.adapter);



            this.start = 0;
            // Starts the refresh through the pull-down handler, which loads the first page.
            this.setRefreshing();

            firstLoaded = true;
        }
    }

    /**
     * The list is not cleared here; old rows stay visible until the first page arrives and
     * replaces them.
     */
    public void reload() {
        this.start = 0;
        this.setRefreshing();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.i("onScrollChanged.top", "" + t);

        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * Loads the header's top-blog form and gives it to the adapter; only success is handled here.
     */
    private void doRequestGetTopBlogs() {
        String url = this.getContext().getString(R.string.host);
        url += "/v1/blog/tops";

        TagApplication tagApplication = TagApplication.getInstance();

        tagApplication.get(url, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd")
                        .create();

                // Dates in the response are parsed with the yyyy-MM-dd pattern.
                BlogTopForm form = gson.fromJson(response, new TypeToken<BlogTopForm>() {
                }.getType());


                adapter.setBlogTopForm(form);

            }
        });
    }

    private void doRequestGetBlogs() {
        Log.i("BlogListView:", "doRequestGetBlogs");

        // The URL comes from the listener, so without one no page is requested.
        if (listener != null) {
            String url = listener.buildURL(start, limit);

            TagApplication tagApplication = TagApplication.getInstance();

            tagApplication.get(url, new TagApplication.ServiceListener() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    Log.i("BlogListView.response:", response);

                    // start is read when the response arrives, so the first page replaces the list
                    // rather than appending to it.
                    if (start == 0L) {
                        blogs.clear();
                    }

                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd")
                            .create();

                    PageInfo<Blog> result = gson.fromJson(response, new TypeToken<PageInfo<Blog>>() {
                    }.getType());

                    // Kept for the loadFinished report below.
                    total = result.getTotal();

                    blogs.addAll(result.getItems());

                    // Passing the same list back is what notifies the adapter to redraw.
                    adapter.setBlogs(blogs);



                    onRefreshComplete();

                    if (maxHeight > 0L) {
                        ListViewUtils.adjustListViewHeight(getRefreshableView(), maxHeight);
                    }

                    if (BlogListView.this.listener != null) {
                        // start here is the offset of the page just loaded.
                        BlogListView.this.listener.loadFinished(BlogListView.this, start, limit, total);
                    }
                }

                @Override
                public void onNetworkError() {
                    super.onNetworkError();
                    onRefreshComplete();
                    // A failed page is asked for again by the next pull-up.
                    if (start > 0L) {
                        // A pull-up that moved start from 10 to 20 and failed puts it back to 10,
                        // so the next pull-up asks for 20 again.
                        start -= limit;
                    }
                }

                @Override
                public void onError400(TagApplication.RestError error) {
                    super.onError400(error);
                    onRefreshComplete();
                    // An HTTP 400 reply undoes the page step the same way as a network error.
                    if (start > 0L) {
                        start -= limit;
                    }
                }
            });
        }
    }

    @Override
    public void clickHeader(BlogListAdapter adapter, Blog blog) {
        if (listener != null) {
            listener.clickHeader(this, blog);
        }
    }

    @Override
    public void clickComment(BlogListAdapter adapter, Blog blog) {
        if (listener != null) {
            listener.clickComment(this, blog);
        }

    }

    @Override
    public void clickLike(BlogListAdapter adapter, Blog blog) {
        if (listener != null) {
            listener.clickLike(this, blog);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The item is read through the view's own adapter, which takes any header rows into
        // account, so position needs no manual offset. The feed's header row is no blog.
        Object item = adapterView.getAdapter().getItem(position);
        if (listener != null && item instanceof Blog) {
            listener.onItemClick(this, (Blog) item);
        }
    }


    BlogListViewListener listener;
    /**
     * Receives the header's channel and recommended-user taps forwarded below.
     */
    BlogHeaderListener blogHeaderListener;
    /**
     * Optional hook called after each scroll change.
     */
    OnScrollChangedListener onScrollChangedListener;

    public void setBlogHeaderListener(BlogHeaderListener blogHeaderListener) {
        this.blogHeaderListener = blogHeaderListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public BlogListViewListener getListener() {
        return listener;

    }

    public void setListener(BlogListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void clickChannel(User channel) {
        if (blogHeaderListener != null) {
            blogHeaderListener.clickChannel(channel);
        }
    }

    @Override
    public void clickRecommendUser(User user) {
        if (blogHeaderListener != null) {
            blogHeaderListener.clickRecommendUser(user);
        }
    }

    public interface OnScrollChangedListener {
        public void onScroll(int l, int t, int oldl, int oldt);
    }


}
