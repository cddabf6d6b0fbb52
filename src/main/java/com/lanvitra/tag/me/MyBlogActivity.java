/*
 * Lists the stored user's blogs in a pull-to-refresh list, loading a page of limit items at a time
 * and opening a blog's detail screen on tap. The start offset is shared by the refresh listener
 * and the request callbacks. Pull-down resets it to 0 and empties the list, pull-up advances it by
 * limit, and a failed request moves it back so the same page is tried again. Half a second after
 * creation the list enters its refreshing state, which starts the first load.
 */
package com.lanvitra.tag.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.blog.BlogDetailActivity;
import com.lanvitra.tag.me.adapter.MyBlogListViewAdapter;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.User;

import java.util.ArrayList;
import java.util.List;

public class MyBlogActivity extends BasicActivity {
    /**
     * Read once in onCreate; every request uses this user's id.
     */
    User me;
    /**
     * Shared with the adapter; each page is appended here and the whole list is passed back
     * through setBlogs().
     */
    List<Blog> blogs = new ArrayList<>();
    MyBlogListViewAdapter adapter;
    /**
     * Offset of the next page, moving in steps of limit: 0, 10, 20 and so on.
     */
    long start = 0;
    long limit = 10;
    PullToRefreshListView blogListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_blog);

        me = User.me();

        adapter = new MyBlogListViewAdapter(this, blogs);

        blogListView = (PullToRefreshListView) findViewById(R.id.list_view);
        blogListView.setAdapter(adapter);

        blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Blog blog = (Blog) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MyBlogActivity.this, BlogDetailActivity.class);
                // The tapped blog's id goes to the detail screen as blogId.
                intent.putExtra("blogId", blog.getId());
                startActivity(intent);
            }
        });
        blogListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 0;
                // The list is emptied and the adapter told before the request, so old rows
                // disappear even if the first page fails.
                blogs.clear();
                adapter.setBlogs(blogs);
                doRequestGetMyBlogs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: from start 10 a pull-up asks for offset 20; if that fails, the error
                // handler puts start back to 10.
                start += limit;
                doRequestGetMyBlogs();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blogListView.setRefreshing();
            }
        }, 500);
    }

    private void doRequestGetMyBlogs() {
        // Path holds user id, offset and page size, e.g. /v1/blog/by/user/42/20/10 for user 42's
        // third page.
        String path = String.format("/v1/blog/by/user/%d/%d/%d", me.getId(), start, limit);
        String url = getString(R.string.host) + path;
        TagApplication application = TagApplication.getInstance();

        application.get(url, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.i("response:", response);
                // Called before parsing, so the refresh indicator stops even if the response can't
                // be parsed.
                blogListView.onRefreshComplete();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonBuilder.create();
                PageInfo<Blog> blogPageInfo = gson.fromJson(response, new TypeToken<PageInfo<Blog>>() {
                }.getType());
                List<Blog> blogs = blogPageInfo.getItems();
                // A null or empty page adds nothing and leaves the adapter untouched.
                if (blogs != null && blogs.size() > 0) {
                    MyBlogActivity.this.blogs.addAll(blogs);
                    adapter.setBlogs(MyBlogActivity.this.blogs);
                }
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                super.onError400(error);
                blogListView.onRefreshComplete();
                // A failed page is asked for again by the next pull-up.
                if (start > 0) {
                    start -= limit;
                }
            }

            @Override
            public void onNetworkError() {
                super.onNetworkError();
                blogListView.onRefreshComplete();
                // Same step back as for a 400, and the guard keeps start from going below 0 when
                // the first page fails.
                if (start > 0) {
                    start -= limit;
                }
            }
        });
    }
}
