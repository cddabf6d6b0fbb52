/*
 * Shows one user's blogs in a BlogListView. Its listener builds each page URL from the user id
 * passed in the intent, and turns taps into navigation: author headers open UserHomeActivity,
 * while items and comment buttons open BlogDetailActivity. A like tap goes to login when User.me()
 * is null; otherwise it sends a like or unlike request, chosen by the blog's current liked flag.
 * The list is started by a toMe call posted 500 ms after creation.
 */
package com.lanvitra.tag.blog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.Navigation;
import com.lanvitra.tag.blog.comp.BlogListView;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.User;

public class ChannelListActivity extends BasicActivity {

    /**
     * Package-private; assigned in onCreate and read from the delayed runnable, which runs only
     * after onCreate has set it.
     */
    BlogListView blogListView;

    private String userName;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_list);

        // Both values come from the starting intent. A missing userId reads as 0, and a missing
        // userName reads as null, which is then used as the navigation title.
        this.userId = getIntent().getLongExtra("userId", 0);
        this.userName = getIntent().getStringExtra("userName");

        Navigation nav = (Navigation) findViewById(R.id.nav);
        nav.setTitle(userName);

        blogListView = (BlogListView) findViewById(R.id.blog_list_view);
        blogListView.setListener(new BlogListView.BlogListViewListener() {
            @Override
            public String buildURL(long start, long limit) {
                // With userId 42, start 0 and limit 10 this yields host +
                // "/v1/blog/by/user/42/0/10"; userId is read from the field when the call is made.
                String path = String.format("/v1/blog/by/user/%d/%d/%d", userId, start, limit);
                return getString(R.string.host) + path;
            }

            @Override
            public void loadFinished(BlogListView view, long start, long limit, long total) {

            }

            @Override
            public void clickHeader(BlogListView view, Blog blog) {
                Intent intent = new Intent(ChannelListActivity.this, UserHomeActivity.class);
                intent.putExtra("userId", blog.getUserId());

                startActivity(intent);
            }

            @Override
            public void onItemClick(BlogListView view, Blog blog) {
                Intent intent = new Intent(ChannelListActivity.this, BlogDetailActivity.class);
                intent.putExtra("blogId", blog.getId());
                startActivity(intent);
            }

            @Override
            public void clickLike(BlogListView view, Blog blog) {

                User me = User.me();
                if (me == null) {
                    toLogin();
                    return;
                }

                if (blog.isLiked()) {
                    doRequestUnLike(blog);
                } else {
                    doRequestLike(blog);
                }
            }

            @Override
            public void clickComment(BlogListView view, Blog blog) {
                Intent intent = new Intent(ChannelListActivity.this, BlogDetailActivity.class);
                intent.putExtra("blogId", blog.getId());
                // The only difference from onItemClick is this scrollToComment extra set to true.
                intent.putExtra("scrollToComment", true);
                startActivity(intent);
            }
        });

        // The Handler is created on the main thread in onCreate, so the runnable runs there 500 ms
        // later, after the layout and listener are in place.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blogListView.toMe();
            }
        }, 500L);
    }

    private void toLogin() {
        Intent intent = new Intent(ChannelListActivity.this, LoginActivity.class);
        // popActivity is set on the application singleton before login starts, recording this
        // class as the activity that asked for login.
        TagApplication.getInstance().popActivity = ChannelListActivity.class;
        startActivity(intent);
    }

    /**
     * Sends the like as a GET to /v1/blog/{id}/like; the success handler only logs the response,
     * and the Blog object is not modified here.
     */
    private void doRequestLike(final Blog blog) {
        String path = String.format("/v1/blog/%d/like", blog.getId());
        String url = getString(R.string.host) + path;

        TagApplication app = TagApplication.getInstance();
        app.get(url, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.i("response", response);
            }
        });
    }

    private void doRequestUnLike(final Blog blog) {
        String path = String.format("/v1/blog/%d/unlike", blog.getId());
        String url = getString(R.string.host) + path;

        TagApplication app = TagApplication.getInstance();
        app.get(url, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }
        });

    }
}
