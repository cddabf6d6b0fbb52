/*
 * Pages a user's blogs into a pull-to-refresh list from URLs a listener builds, with a
 * UserHomeBlogListAdapter created in the constructor, so a refresh can run without any setup call.
 * Pull-down and reload empty the list and redraw before asking for the first page, pull-up moves
 * the offset on by one page, and every successful page is appended. A failed request steps the
 * offset back; row taps pass the tapped blog to the listener.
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
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.blog.adapter.UserHomeBlogListAdapter;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class UserHomeBlogListView extends PullToRefreshListView implements AdapterView.OnItemClickListener {

    /**
     * 0 leaves the height alone; a positive value caps the list height after each loaded page.
     */
    long maxHeight = 0L;

    public interface BlogListViewListener {
        public String buildURL(long start, long limit);

        public void onItemClick(UserHomeBlogListView listView, Blog blog);
    }

    public UserHomeBlogListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setMode(Mode.BOTH);

        this.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 0L;
                // Emptied before the request, not on the response, because the success handler
                // always appends.
                blogs.clear();
                // Redraws the now-empty list so the view does not keep rows for the removed items.
                adapter.setBlogs(blogs);
                doRequestGetBlogs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start += limit;
                doRequestGetBlogs();
            }
        });

        // blogs is already set here, since field initializers run before the rest of the
        // constructor body.
        adapter = new UserHomeBlogListAdapter(context, blogs);
        this.setOnItemClickListener(this);
        this.setAdapter(adapter);
    }


    public void setMaxHeight(long maxHeight) {
        this.maxHeight = maxHeight;
    }


    long start = 0L;
    long limit = 10L;
    long total = 0;
    boolean firstLoaded = false;


    List<Blog> blogs = new ArrayList<Blog>();
    UserHomeBlogListAdapter adapter;


    /**
     * Only the first call clears the list and starts a refresh; the adapter is not notified here.
     */
    public void toMe() {
        if (!firstLoaded) {
            blogs.clear();
            start = 0;
            this.setRefreshing();

            firstLoaded = true;
        }
    }

    /**
     * Clears the list and redraws at once, so old rows vanish before the new first page arrives.
     */
    public void reload() {
        blogs.clear();
        adapter.setBlogs(blogs);
        this.start = 0;
        this.setRefreshing();
    }

    private void doRequestGetBlogs() {
        Log.i("BlogListView:", "doRequestGetBlogs");

        if (listener != null) {
            String url = listener.buildURL(start, limit);

            TagApplication tagApplication = TagApplication.getInstance();

            tagApplication.get(url, new TagApplication.ServiceListener() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    Log.i("BlogListView.response:", response);

                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd")
                            .create();

                    PageInfo<Blog> result = gson.fromJson(response, new TypeToken<PageInfo<Blog>>() {
                    }.getType());

                    total = result.getTotal();

                    // Always appends; an empty start relies on pull-down, toMe or reload having
                    // cleared the list.
                    blogs.addAll(result.getItems());

                    adapter.setBlogs(blogs);


                    onRefreshComplete();

                    if (maxHeight > 0L) {
                        ListViewUtils.adjustListViewHeight(getRefreshableView(), maxHeight);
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
                    if (start > 0L) {
                        start -= limit;
                    }
                }
            });
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The item is read through the view's own adapter, so positions already include any header
        // rows the list wraps around the blogs.
        Blog blog = (Blog) adapterView.getAdapter().getItem(position);
        if (listener != null) {
            listener.onItemClick(this, blog);
        }
    }


    /**
     * Null until setListener is called; while it is null no page is requested and row taps are
     * ignored.
     */
    BlogListViewListener listener;

    public BlogListViewListener getListener() {
        return listener;
    }

    public void setListener(BlogListViewListener listener) {
        this.listener = listener;
    }

}
