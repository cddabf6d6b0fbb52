/*
 * Shows the signed-in user's settings menu as a list and routes each row tap to a screen, sending
 * the user to login first for rows that need an account. Each resume, and each User posted on the
 * EventBus, asks the server for the user's home summary. Fan and follow counts are cached in
 * KeyValues and the certification type in the stored User, and the adapter is told to reload only
 * when one of these changed. Bus registration spans onCreate to onDestroy, so events arrive for
 * the whole life of the fragment, not only while it is shown.
 */
package com.lanvitra.tag.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicFragment;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.blog.MyFanActivity;
import com.lanvitra.tag.blog.PersonActivity;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.me.adapter.SettingListAdapter;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.model.UserHome;

import de.greenrobot.event.EventBus;

public class MeFragment extends BasicFragment implements SettingListAdapter.SettingListAdapterListener {
    ListView listView;
    /**
     * Reloads its rows through setUser(), and reports fan and follow header taps back to this
     * fragment as its listener.
     */
    SettingListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it, events would keep being delivered
        // to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("MeFragment:", "onResume");
        // Runs on every return to this screen, so counts changed elsewhere are picked up without a
        // manual refresh.
        doRequestGetUserHome();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        listView = (ListView) view.findViewById(R.id.setting_list_view);
        adapter = new SettingListAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the adapter's row order: 0, 2, 4 and 5 need a stored user and
                // fall back to toLogin(), while 1, 3, 6 and 7 open their screens without one; any
                // other position does nothing.
                if (position == 0) {
                    User me = User.me();
                    if (me != null) {
                        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                        startActivity(intent);
                    } else {
                        toLogin();
                    }

                } else if (position == 1) {
                    Intent intent = new Intent(getActivity(), MyTaobaoActivity.class);
                    startActivity(intent);

                } else if (position == 2) {
                    User me = User.me();
                    if (me != null) {
                        Intent intent = new Intent(getActivity(), MyProductsActivity.class);
                        startActivity(intent);
                    } else {
                        toLogin();
                    }

                } else if (position == 3) {
                    Intent intent = new Intent(getActivity(), FavorActivity.class);
                    startActivity(intent);

                } else if (position == 4) {
                    User me = User.me();
                    if (me == null) {
                        toLogin();
                    } else {
                        Intent intent = new Intent(getActivity(), MyBlogActivity.class);
                        startActivity(intent);
                    }
                } else if (position == 5) {
                    User me = User.me();
                    if (me == null) {
                        toLogin();
                    } else {
                        Intent intent = new Intent(getActivity(), MyCommentActivity.class);
                        startActivity(intent);
                    }
                } else if (position == 6) {
                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    startActivity(intent);
                } else if (position == 7) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Set before startActivity so the value is already in place when LoginActivity is created.
        TagApplication.getInstance().popActivity = MainActivity.class;
        startActivity(intent);
    }

    private void doRequestGetUserHome() {
        final User me = User.me();
        // With no stored user there is nothing to fetch, and the cached counts are left as they
        // are.
        if (me != null) {
            // For user id 42 this gives /v1/user/home/42, which is appended to the host string
            // resource.
            String path = String.format("/v1/user/home/%d", me.getId());

            String url = getString(R.string.host) + path;

            TagApplication application = TagApplication.getInstance();
            application.get(url, new TagApplication.ServiceListener() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    Log.i("response:", response);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // The pattern must match how the server writes timestamps, or Gson fails to
                    // parse the dates in the home payload.
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    Gson gson = gsonBuilder.create();
                    UserHome home = gson.fromJson(response, new TypeToken<UserHome>() {
                    }.getType());

                    // Missing keys read as 0, the same value logout writes, so after a logout the
                    // next load only writes when the server reports a non-zero count or a
                    // different certification type.
                    int fanCount = KeyValues.intForKey("fan.count", 0);
                    int personCount = KeyValues.intForKey("person.count", 0);
                    // Writing only on a change keeps setUser() from reloading the list on every
                    // resume. Example: cached fans 3 and server fans 4 make this true, so both
                    // counts are narrowed to int and saved, me is updated and persisted, and the
                    // adapter reloads.
                    if(home.getFanCount() != fanCount || personCount != home.getPersonCount() || me.getCertificationType() != home.getUser().getCertificationType()) {
                        KeyValues.addInt("fan.count", (int) home.getFanCount());
                        KeyValues.addInt("person.count", (int) home.getPersonCount());
                        // The type is copied onto the user captured when the request started, and
                        // that object is saved; home.getUser() itself is not stored.
                        me.setCertificationType(home.getUser().getCertificationType());
                        User.addOrUpdateUser(me);
                        adapter.setUser();
                    }
                }
            });
        }
    }

    /**
     * Opens the fan list for the stored user's id when the adapter reports a tap on its fan count.
     */
    @Override
    public void doFanClick(SettingListAdapter adapter) {
        User me = User.me();
        Intent intent = new Intent(getActivity(), MyFanActivity.class);
        intent.putExtra("userId", me.getId());
        startActivity(intent);
    }

    @Override
    public void doPersonClick(SettingListAdapter adapter) {
        User me = User.me();
        Intent intent = new Intent(getActivity(), PersonActivity.class);
        intent.putExtra("userId", me.getId());
        startActivity(intent);
    }

    /**
     * Receives any User posted on the default EventBus: the list reloads at once from local data,
     * then the home summary is fetched to bring the counts up to date.
     */
    public void onEvent(User user) {
        Log.i("onEvent", user.getName());
        adapter.setUser();
        doRequestGetUserHome();
    }

    /**
     * SettingActivity posts this on logout after clearing users and counts, so setUser() reloads
     * with no user and no request is made.
     */
    public void onEvent(EventBusClass.UserDelete user) {
        adapter.setUser();
    }
}
