/*
 * Lists two message categories with unread badges and opens the matching list on tap. Without a
 * logged-in user, a tap records this screen as the return target and starts the login instead. The
 * screen subscribes to EventBus between onCreate and onDestroy, and any badge change refreshes the
 * adapter's counts.
 */
package com.lanvitra.tag.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.blog.adapter.MessageListAdapter;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.User;

import de.greenrobot.event.EventBus;

/**
 * The bell: comments to the user and new fans, each with its unread count. Both need a login.
 */
public class MessageActivity extends BasicActivity {
    MessageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        adapter = new MessageListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User me = User.me();
                if (me == null) {
                    // Makes the login or register flow come back to this screen after signing in.
                    TagApplication.getInstance().popActivity = MessageActivity.class;
                    startActivity(new Intent(MessageActivity.this, LoginActivity.class));
                } else if (position == 0) {
                    startActivity(new Intent(MessageActivity.this, CommentToMeActivity.class));
                } else {
                    Intent intent = new Intent(MessageActivity.this, MyFanActivity.class);
                    intent.putExtra("userId", me.getId());
                    startActivity(intent);
                }
            }
        });
        // Needed for the onEvent methods below to receive badge events; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both badge events take the same path, refreshing the adapter's counts.
     */
    public void onEvent(EventBusClass.BadgeCommentChanged changed) {
        adapter.badgeCountChanged();
    }

    public void onEvent(EventBusClass.BadgeFanChanged changed) {
        adapter.badgeCountChanged();
    }
}
