/*
 * Shows a paged list of users for the userId passed in the intent and lets the viewer follow or
 * unfollow each one. The list loads 20 rows at a time. A pull-down resets start to 0 and clears
 * the rows, and a pull-up moves start forward by limit. Both then call doRequestGetPersons, whose
 * callbacks append the parsed page on success and move start back by one page on failure. Tapping
 * a row opens UserHomeActivity. The follow button reaches doBtnFollowClick, which sends a
 * signed-out viewer to login and asks for confirmation only before an unfollow.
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

public class PersonActivity extends BasicActivity
        implements UserListAdapter.UserListAdapterListener
{
    /**
     * Page size, sent as the last path segment of the list request.
     */
    long limit = 20;
    /**
     * Offset of the page most recently asked for. It is always a multiple of limit, because it is
     * only reset to 0 or moved by exactly limit.
     */
    long start;
    PullToRefreshListView listView;
    UserListAdapter adapter;
    /**
     * Backing list shared with the adapter. Successful pages are appended to it, and a pull-down
     * empties it.
     */
    List<UserListItem> items = new ArrayList<>();
    /**
     * Whose persons are listed; it is 0 when the intent carries no "userId" extra.
     */
    long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        userId = getIntent().getLongExtra("userId", 0);

        setContentView(R.layout.activity_person);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);


        adapter = new UserListAdapter(this, items);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Resetting the offset and clearing the rows before the request makes the first
                // page replace the old rows instead of adding to them.
                PersonActivity.this.start = 0;
                items.clear();
                adapter.setItems(items);
                doRequestGetPersons();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // From start 0 this becomes 20, so the next request asks for the rows that begin
                // at offset 20.
                PersonActivity.this.start += PersonActivity.this.limit;
                doRequestGetPersons();
            }
        });

        // After 500 ms the list is put into its refreshing state, and that refresh loads the first
        // page through the listener above.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                listView.setRefreshing();
            }
        }, 500);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item is read from the parent's adapter rather than from items, so the
                // position is resolved against whatever adapter the list view actually uses.
                UserListItem item = (UserListItem) parent.getAdapter().getItem(position);

                Intent intent = new Intent(PersonActivity.this, UserHomeActivity.class);
                intent.putExtra("userId", item.getUser().getId());
                startActivity(intent);
            }
        });
    }

    private void doRequestGetPersons()
    {
        // For userId 7, start 20 and limit 20, this builds "/v1/user/7/persons/20/20".
        String method = String.format("/v1/user/%d/persons/%d/%d", userId, start, limit);
        String url = getString(R.string.host) + method;

        Log.i("url:", url);

        TagApplication tagApplication = TagApplication.getInstance();
        tagApplication.get(url, new TagApplication.ServiceListener()
        {
            @Override
            public void onSuccess(String response)
            {
                super.onSuccess(response);

                // The refresh indicator is stopped first, whether or not the page holds any rows.
                listView.onRefreshComplete();
                Log.i("response:", response);

                GsonBuilder gsonBuilder = new GsonBuilder();
                // Date fields in the response are parsed with this pattern.
                gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonBuilder.create();

                PageInfo<UserListItem> itemPageInfo = gson.fromJson(response, new TypeToken<PageInfo<UserListItem>>()
                {}.getType());

                // A null or empty page leaves the list and adapter untouched. The offset is not
                // moved back in this case.
                if (itemPageInfo.getItems() != null && itemPageInfo.getItems().size() != 0)
                {
                    // Rows are appended because a pull-down has already cleared the list before
                    // asking for the first page.
                    items.addAll(itemPageInfo.getItems());
                    adapter.setItems(items);
                }
            }

            @Override
            public void onError400(TagApplication.RestError error)
            {
                super.onError400(error);

                listView.onRefreshComplete();
                // A failed page is asked for again by the next pull-up.
                if (PersonActivity.this.start > 0)
                {
                    // From 20 this goes back to 0. A failed first page stays at 0.
                    PersonActivity.this.start -= PersonActivity.this.limit;
                }
            }

            @Override
            public void onNetworkError()
            {
                super.onNetworkError();

                listView.onRefreshComplete();
                // Same step-back as in the 400 branch, so both failure paths leave start at the
                // last page that loaded.
                if (PersonActivity.this.start > 0)
                {
                    PersonActivity.this.start -= PersonActivity.this.limit;
                }
            }
        });
    }

    /**
     * Posts an unfollow for the item's user with no body and shows the loading state. On success
     * it marks the item as not followed and redraws the list.
     */
    private void doRequestUnFollow(final UserListItem item)
    {
        String method = String.format("/v1/user/unfollow/%d", item.getUser().getId());
        String url = getString(R.string.host) + method;

        TagApplication tagApplication = TagApplication.getInstance();
        showLoading();
        tagApplication.post(url, null, new LoadingListener()
        {
            @Override
            public void onSuccess(String response)
            {
                super.onSuccess(response);

                hideLoading();

                // The item is the same object held in items, so changing its flag and notifying
                // the adapter updates the row in place.
                item.setFollowed(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirror of doRequestUnFollow: it posts a follow for the item's user and marks the item as
     * followed once the server succeeds.
     */
    private void doRequestFollow(final UserListItem item)
    {
        String method = String.format("/v1/user/follow/%d", item.getUser().getId());
        String url = getString(R.string.host) + method;

        TagApplication tagApplication = TagApplication.getInstance();
        showLoading();
        tagApplication.post(url, null, new LoadingListener()
        {
            @Override
            public void onSuccess(String response)
            {
                super.onSuccess(response);

                hideLoading();

                item.setFollowed(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter callback for a row's follow button. The item is declared final because the dialog's
     * click listener captures it.
     */
    @Override
    public void doBtnFollowClick(UserListAdapter adapter, final UserListItem item)
    {
        // With no current user, the login screen is opened instead, and nothing is requested.
        User user = User.me();
        if (user == null)
        {
            Intent intent = new Intent(this, LoginActivity.class);

            TagApplication tagApplication = TagApplication.getInstance();
            // Records this activity class on the application object before login starts.
            tagApplication.popActivity = PersonActivity.class;

            startActivity(intent);
            return;
        }

        // Only an unfollow goes through a confirmation dialog; a follow is sent at once.
        if (item.isFollowed())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要取消关注吗?");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    doRequestUnFollow(item);
                }
            });
            // The negative button has no listener, so it only dismisses the dialog and nothing is
            // sent.
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }
        else
        {
            doRequestFollow(item);
        }
    }
}
