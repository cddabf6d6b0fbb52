/*
 * Lists comments made to the current user, page by page, in a pull-to-refresh list that can be
 * pulled at both ends. Pull-down resets the offset and clears the shared comments list, and
 * pull-up advances the offset by limit; both then call doRequestGetComments, which appends the
 * parsed page or rolls the offset back on failure. After the first successful page it posts a
 * clear-status request that zeroes the comment badge and lowers the overall badge, announcing both
 * on the EventBus. Adapter callbacks open the reply, user home or blog detail screens.
 */
package com.lanvitra.tag.blog;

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
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.blog.adapter.CommentToMeAdapter;
import com.lanvitra.tag.model.BlogComment;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.PageInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CommentToMeActivity extends BasicActivity implements CommentToMeAdapter.CommentToMeAdapterListener {

    CommentToMeAdapter adapter;
    PullToRefreshListView listView;

    /**
     * Shared by reference with the adapter; every load appends to or clears this one list and then
     * hands it back to the adapter.
     */
    List<BlogComment> comments = new ArrayList<>();

    /**
     * start is the offset of the next page and limit is the page size, so pages are requested at
     * 0, 10, 20 and so on.
     */
    long start = 0L;
    long limit = 10L;

    /**
     * True until the first successful load, so the clear-status request is sent once per activity
     * instance.
     */
    boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_to_me);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new CommentToMeAdapter(this, comments);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                start = 0;
                comments.clear();
                adapter.setComments(comments);
                doRequestGetComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                start += limit;
                doRequestGetComments();
            }
        });

        // Nothing is loaded directly here; setRefreshing after 500 ms puts the list into its
        // refreshing state, which runs onPullDownToRefresh and so sends the first request.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 500L);
    }

    /**
     * Sent after the first page arrives. On success the old comment badge count is read before the
     * key is given 0, then subtracted from all.badge and clamped at zero: all 7 with count 3 gives
     * 4, and all 2 with count 5 gives 0. Each new value is then posted as an event.
     */
    private void doRequestClearCommentStatus() {

        String path = "/v1/blog/comment/clear/status";
        String url = getString(R.string.host) + path;

        TagApplication app = TagApplication.getInstance();
        app.post(url, null, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                int count = KeyValues.intForKey("comment.badge", 0);
                KeyValues.addInt("comment.badge", 0);

                EventBusClass.BadgeCommentChanged event = new EventBusClass.BadgeCommentChanged();
                event.count = 0;
                EventBus.getDefault().post(event);

                int all = KeyValues.intForKey("all.badge", 0);
                all = all - count;

                if (all < 0) all = 0;
                KeyValues.addInt("all.badge", all);

                EventBusClass.BadgeAllChanged event2 = new EventBusClass.BadgeAllChanged();
                event2.count = all;
                EventBus.getDefault().post(event2);
            }
        });
    }

    private void doRequestGetComments() {
        String path = String.format("/v1/blog/comment/to/me/%d/%d", start, limit);
        String url = getString(R.string.host) + path;

        TagApplication app = TagApplication.getInstance();
        app.get(url, new TagApplication.ServiceListener() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                Log.i("response:", response);

                // The refresh indicator is ended before parsing, for both pull directions.
                listView.onRefreshComplete();

                GsonBuilder builder = new GsonBuilder();
                // Gson uses this pattern whenever a Date field is read from the response.
                builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

                Gson gson = builder.create();
                PageInfo<BlogComment> myComments = gson.fromJson(response, new TypeToken<PageInfo<BlogComment>>() {
                }.getType());

                comments.addAll(myComments.getItems());
                adapter.setComments(comments);

                if (first) {
                    doRequestClearCommentStatus();
                    first = false;
                }
            }

            // With limit 10, a failure at start 20 sets start back to 10, so the next pull-up's +=
            // limit asks for 20 again; a failure at 0 leaves start at 0.
            @Override
            public void onError400(TagApplication.RestError error) {
                super.onError400(error);
                listView.onRefreshComplete();
                // A failed page is asked for again by the next pull-up.
                if (start > 0) {
                    start -= limit;
                }
            }

            // Ends the refresh and rolls back the offset in the same way as onError400.
            @Override
            public void onNetworkError() {
                super.onNetworkError();
                listView.onRefreshComplete();
                if (start > 0) {
                    start -= limit;
                }
            }
        });
    }

    @Override
    public void doRepClick(CommentToMeAdapter adapter, BlogComment comment) {

        Intent intent = new Intent(this, RepCommentActivity.class);

        Bundle bundle = new Bundle();
        // The whole comment is passed as a Serializable extra, so BlogComment must implement
        // Serializable for putSerializable to compile.
        bundle.putSerializable("comment", comment);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void doHeaderClick(CommentToMeAdapter adapter, BlogComment comment) {
        Intent intent = new Intent(this, UserHomeActivity.class);
        intent.putExtra("userId", comment.getUserId());
        startActivity(intent);
    }

    @Override
    public void doBlogClick(CommentToMeAdapter adapter, BlogComment comment) {
        Intent intent = new Intent(this, BlogDetailActivity.class);
        intent.putExtra("blogId", comment.getBlogId());
        startActivity(intent);
    }
}
