/*
 * Shows a fan list for the user id given in the intent, 20 per page, in a pull-to-refresh list
 * pulled at both ends. Pull-down clears the shared items and reloads from offset 0, pull-up
 * advances the offset by limit, and failures roll it back. The first successful page, even an
 * empty one, triggers a single clear-status post that zeroes the fan badge and lowers the overall
 * badge, posting both on the EventBus. The follow button asks for confirmation before unfollowing
 * and follows directly otherwise.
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
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.blog.adapter.UserListAdapter;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.form.UserListItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉丝
 */
public class MyFanActivity extends BasicActivity implements UserListAdapter.UserListAdapterListener {

    PullToRefreshListView listView;
    UserListAdapter adapter;

    /**
     * Offset of the next page: 0, then 20, 40 with each pull-up, moved back by limit after a
     * failed request.
     */
    long start;
    long limit = 20L;

    /**
     * Held by reference by the adapter; pull-down clears it and each non-empty page is appended.
     */
    List<UserListItem> items = new ArrayList<>();

    long userId;

    /**
     * Cleared after the first successful response, so doRequestClearFanStatus is posted once per
     * activity instance.
     */
    boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing extra reads as 0 and is used as is in the fans URL.
        userId = getIntent().getLongExtra("userId", 0);

        setContentView(R.layout.activity_my_fan);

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

        // No request is made directly in onCreate; setRefreshing after 500 ms runs
        // onPullDownToRefresh, which sends the first page request.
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

                // Reads the row through the AdapterView's adapter, so position i is resolved
                // against the adapter the list really uses, including any header wrapping.
                UserListItem item = (UserListItem) adapterView.getAdapter().getItem(i);

                Intent intent = new Intent(MyFanActivity.this, UserHomeActivity.class);
                intent.putExtra("userId", item.getUser().getId());

                startActivity(intent);
            }
        });


    }

    private void doRequestGetFans() {

        // For userId 7, start 40 and limit 20 this is host + "/v1/user/7/fans/40/20", which is the
        // third page.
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

                // Unlike FanActivity, this does not return on an empty page, so the first-load
                // clear below still runs when there are no fans.
                if (pageInfo.getItems() != null && pageInfo.getItems().size() != 0) {
                    items.addAll(pageInfo.getItems());
                    adapter.setItems(items);
                }

                if (first) {
                    doRequestClearFanStatus();

                    first = false;
                }
            }

            // A failure leaves first set, so the clear-status request waits for a later successful
            // page; start drops by limit unless it is 0, for example from 20 back to 0.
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

    /**
     * On success only this item's followed flag is cleared and the list is redrawn; the fans page
     * is not reloaded.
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
     * On success the fan badge count is read before the key is given 0, then subtracted from
     * all.badge and clamped at zero: all 9 with count 4 gives 5, and all 1 with count 3 gives 0.
     * The two new values are posted as BadgeFanChanged and BadgeAllChanged.
     */
    private void doRequestClearFanStatus() {

        String path = "/v1/user/clear/fan/status";
        String url = getString(R.string.host) + path;
        TagApplication app = TagApplication.getInstance();
        app.post(url, null, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                int count = KeyValues.intForKey("fan.badge", 0);
                KeyValues.addInt("fan.badge", 0);

                EventBusClass.BadgeFanChanged event = new EventBusClass.BadgeFanChanged();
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

    /**
     * A followed user is unfollowed only after the dialog's positive button; the negative button
     * has no listener and only closes the dialog. Any other user is followed at once.
     */
    @Override
    public void doBtnFollowClick(UserListAdapter adapter, final UserListItem item) {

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
