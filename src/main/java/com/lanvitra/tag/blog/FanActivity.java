/*
 * Shows the fans of the user whose id comes in the intent, 20 per page, in a pull-to-refresh list
 * pulled at both ends. Pull-down clears the shared items list and reloads from offset 0, and
 * pull-up advances the offset by limit. Each page request appends non-empty results and rolls the
 * offset back on a 400 or network error. Row taps open the fan's home page. The adapter's follow
 * button asks for login when User.me() is null; otherwise it confirms and sends an unfollow, or
 * sends a follow, and updates the row's followed flag on success.
 */
package com.lanvitra.tag.blog;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.lanvitra.tag.blog.adapter.UserListAdapter;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.model.form.UserListItem;

import java.util.ArrayList;
import java.util.List;

public class FanActivity extends BasicActivity implements UserListAdapter.UserListAdapterListener {

    PullToRefreshListView listView;
    UserListAdapter adapter;

    /**
     * Offset of the next page; it starts at the default 0 and moves in steps of limit: 0, 20, 40.
     */
    long start;
    long limit = 20L;

    /**
     * The same list instance the adapter holds; it is cleared on pull-down and grows with each
     * successful page.
     */
    List<UserListItem> items = new ArrayList<>();

    long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing userId extra reads as 0, which then goes into every fans URL.
        userId = getIntent().getLongExtra("userId", 0);

        setContentView(R.layout.activity_fan);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new UserListAdapter(this, items);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                start = 0;
                items.clear();
                adapter.setItems(items);
                doRequestGetFans();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                start += limit;
                doRequestGetFans();
            }
        });

        // setRefreshing after 500 ms drives onPullDownToRefresh, which makes the first request;
        // onCreate sends none itself.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 500L);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row is fetched through the AdapterView's own adapter, so position i is
                // resolved by the adapter the list actually uses, including any header wrapping,
                // rather than by indexing items.
                UserListItem item = (UserListItem) adapterView.getAdapter().getItem(i);

                Intent intent = new Intent(FanActivity.this, UserHomeActivity.class);
                intent.putExtra("userId", item.getUser().getId());

                startActivity(intent);

            }
        });


    }

    private void doRequestGetFans() {

        // For userId 42, start 20 and limit 20 this requests host + "/v1/user/42/fans/20/20",
        // which is the second page.
        String path = String.format("/v1/user/%d/fans/%d/%d", userId, start, limit);
        String url = getString(R.string.host) + path;

        Log.i("url:", url);

        TagApplication app = TagApplication.getInstance();
        app.get(url, new TagApplication.ServiceListener() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                listView.onRefreshComplete();
                Log.i("response:", response);

                GsonBuilder builder = new GsonBuilder();
                builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

                Gson gson = builder.create();
                PageInfo<UserListItem> pageInfo = gson.fromJson(response, new TypeToken<PageInfo<UserListItem>>() {
                }.getType());

                // A null or empty page returns early and leaves items and the adapter as they
                // were; the refresh indicator has already been ended above.
                if (pageInfo.getItems() == null || pageInfo.getItems().size() == 0) {
                    return;
                }

                items.addAll(pageInfo.getItems());
                adapter.setItems(items);
            }

            // Rolls start back by limit after a failed page but never below 0: a failure at 40
            // returns start to 20, and the next pull-up asks for 40 again.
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
                if (start > 0) {
                    start -= limit;
                }
            }
        });
    }

    /**
     * On success only this item's followed flag is set to false and the list is redrawn; the fans
     * page is not reloaded.
     */
    private void doRequestUnFollow(final UserListItem item) {

        String path = String.format("/v1/user/unfollow/%d", item.getUser().getId());
        String url = getString(R.string.host) + path;


        TagApplication app = TagApplication.getInstance();
        // The loading view is shown before the post and hidden on success, 400 or network error.
        showLoading();
        app.post(url, null, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                hideLoading();

                item.setFollowed(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirror of doRequestUnFollow against /v1/user/follow/{id}, setting followed to true on
     * success.
     */
    private void doRequestFollow(final UserListItem item) {

        String path = String.format("/v1/user/follow/%d", item.getUser().getId());
        String url = getString(R.string.host) + path;

        TagApplication app = TagApplication.getInstance();
        showLoading();
        app.post(url, null, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                hideLoading();

                item.setFollowed(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Without a logged-in user, the login screen is opened with popActivity set to this class and
     * nothing is sent. For a followed user, the unfollow is sent only after the dialog's positive
     * button; the negative button has no listener and only closes the dialog. A user who is not
     * followed is followed at once.
     */
    @Override
    public void doBtnFollowClick(UserListAdapter adapter, final UserListItem item) {

        User me = User.me();
        if (me == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            TagApplication.getInstance().popActivity = FanActivity.class;
            startActivity(intent);
            return;
        }

        if (item.isFollowed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要取消关注吗?");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    doRequestUnFollow(item);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        } else {
            doRequestFollow(item);
        }
    }
}
