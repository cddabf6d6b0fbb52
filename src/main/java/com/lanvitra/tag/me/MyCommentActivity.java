/*
 * Lists comments the stored user has written, in a pull-to-refresh list that loads in both
 * directions. Pull-down empties the list and reloads from offset 0, and pull-up fetches the next
 * page of limit comments and appends it. The start offset is shared between the refresh listener
 * and the request callbacks, and a failed request steps it back by limit. A tap on a comment's
 * blog, reported by the adapter through its listener, opens that blog's detail screen; the first
 * load begins half a second after creation.
 */
package com.lanvitra.tag.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.lanvitra.tag.me.adapter.MyCommentAdapter;
import com.lanvitra.tag.model.BlogComment;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.User;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends BasicActivity implements MyCommentAdapter.MyCommentAdapterListener {

    MyCommentAdapter adapter;
    User me;
    List<BlogComment> comments = new ArrayList<>();
    PullToRefreshListView listView;
    long start = 0;
    long limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the first request reads its id; that request comes from the delayed
        // refresh below.
        me = User.me();
        setContentView(R.layout.activity_my_comment);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);

        adapter = new MyCommentAdapter(this, comments);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // BOTH turns on pull-up as well as pull-down, so onPullUpToRefresh can fire for paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 0;
                // Cleared and pushed to the adapter before the request, so old comments disappear
                // even if page 0 fails.
                comments.clear();
                adapter.setComments(comments);
                doRequestGetComment();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: start 0 becomes 10 and the request asks for the second page; on failure
                // start returns to 0.
                start += limit;
                doRequestGetComment();
            }
        });
        // After 500 ms the list enters its refreshing state, which runs onPullDownToRefresh and
        // loads page 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 500);
    }

    private void doRequestGetComment() {

        // For user 42's first page of ten this is /v1/blog/comment/by/user/42/0/10.
        String path = String.format("/v1/blog/comment/by/user/%d/%d/%d", me.getId(), start, limit);
        String url = getString(R.string.host) + path;
        TagApplication application = TagApplication.getInstance();
        application.get(url, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Stopped before parsing, so the indicator ends even if parsing fails.
                listView.onRefreshComplete();
                Log.i("response:", response);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonBuilder.create();
                PageInfo<BlogComment> commentPageInfo = gson.fromJson(response, new TypeToken<PageInfo<BlogComment>>() {
                }.getType());
                List<BlogComment> comments = commentPageInfo.getItems();
                // A null or empty page leaves both the list and the adapter as they are.
                if (comments != null && comments.size() > 0) {
                    MyCommentActivity.this.comments.addAll(comments);
                    adapter.setComments(MyCommentActivity.this.comments);
                }
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                super.onError400(error);
                listView.onRefreshComplete();
                // A failed page is asked for again by the next pull-up.
                if (start > 0) {
                    start -= limit;
                }
            }

            @Override
            public void onNetworkError() {
                super.onNetworkError();
                listView.onRefreshComplete();
                // Same step back as for a 400, and the guard keeps start at 0 or above.
                if (start > 0) {
                    start -= limit;
                }
            }
        });
    }

    @Override
    public void onBlogClick(MyCommentAdapter adapter, BlogComment blogComment) {
        Intent intent = new Intent(this, BlogDetailActivity.class);
        intent.putExtra("blogId",blogComment.getBlogId());
        startActivity(intent);
    }
}
