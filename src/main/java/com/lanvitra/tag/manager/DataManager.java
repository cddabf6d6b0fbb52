/*
 * Static helpers that call the REST host through the shared TagApplication client and turn the
 * replies into local KeyValues entries and EventBus events. saveDeviceToken registers a push token
 * with the current user's id and records a saved flag once the server accepts it. getBadgeCount
 * fetches three badge counters, and for each one that differs from its stored value it stores the
 * new value and posts a matching event, so subscribers hear only about changes.
 * doRequestGetNewBlogCount sends the locally stored blog count and posts the server's reply when
 * that reply reports new posts. All three methods are void; their outcomes arrive only through the
 * listener callbacks.
 */
package com.lanvitra.tag.manager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.model.form.BadgeCount;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DataManager {

    static public void saveDeviceToken(Context context, String deviceToken){

        Log.i("DataManager", "saveDeviceToken");

        String postURL = context.getString(R.string.host) + "/v1/device/token";

        TagApplication app = TagApplication.getInstance();

        User user = User.me();
        // userId stays 0 when User.me() returns null, so the token is still sent for a device with
        // no signed-in user.
        long userId = 0;
        if(user != null){
            userId = user.getId();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", deviceToken);
        params.put("userId", userId);
        params.put("type", 1);
        app.post(postURL, params, new TagApplication.ServiceListener() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // The flag is written only from onSuccess; if the request fails it stays unset.
                KeyValues.addBoolean("device.token.saved", true);
            }
        });
    }

    static public void getBadgeCount(Context context){

        Log.i("DataManager:", "getBadgeCount");

        String getURL = context.getString(R.string.host) + "/v1/user/count/badge";

        TagApplication app = TagApplication.getInstance();
        app.get(getURL, new TagApplication.ServiceListener() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                Log.i("response:", response);

                Gson gson = new Gson();
                // Gson maps the JSON body onto BadgeCount, whose three counters are compared
                // below.
                BadgeCount badgeCount= gson.fromJson(response, new TypeToken<BadgeCount>(){}.getType());

                // Each counter is compared with its stored value, which defaults to 0. For
                // example, stored 3 and server 5 stores 5 and posts BadgeAllChanged with count 5,
                // while server 0 with nothing stored matches the default and posts nothing.
                if(badgeCount.getCount() != KeyValues.intForKey("all.badge", 0)) {
                    KeyValues.addInt("all.badge", badgeCount.getCount());
                    EventBusClass.BadgeAllChanged obj = new EventBusClass.BadgeAllChanged();
                    obj.count = badgeCount.getCount();
                    EventBus.getDefault().post(obj);
                }

                // The comment counter is kept under "comment.badge" and is checked on its own, so
                // one reply can post up to three events.
                if(badgeCount.getCommentCount() != KeyValues.intForKey("comment.badge", 0)){
                    KeyValues.addInt("comment.badge", badgeCount.getCommentCount());
                    EventBusClass.BadgeCommentChanged obj = new EventBusClass.BadgeCommentChanged();
                    obj.count = badgeCount.getCommentCount();
                    EventBus.getDefault().post(obj);
                }

                // The follower count is stored under "fan.badge" and announced as BadgeFanChanged.
                if(badgeCount.getFollowerCount() != KeyValues.intForKey("fan.badge", 0)){
                    KeyValues.addInt("fan.badge", badgeCount.getFollowerCount());
                    EventBusClass.BadgeFanChanged obj = new EventBusClass.BadgeFanChanged();
                    obj.count = badgeCount.getFollowerCount();
                    EventBus.getDefault().post(obj);
                }
            }
        });

    }

    /**
     * 向服务器请求更新的帖子数
     */
    static public void doRequestGetNewBlogCount() {
        // The stored count goes into the path; 12 gives "/v1/blog/count/new/12", and a missing key
        // sends 0.
        int count = KeyValues.intForKey("blog.count", 0);		//客户端存在的帖子数

        String restURL = String.format("/v1/blog/count/new/%d", count);
        TagApplication app = TagApplication.getInstance();
        // No Context is passed in, so the host string is read through the application instance.
        String url = app.getString(R.string.host) + restURL;	//获取服务上新的帖子总数
        app.get(url, new TagApplication.ServiceListener() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                Gson gson = new Gson();
                EventBusClass.NewBlogCount newBlogCount = gson.fromJson(response, new TypeToken<EventBusClass.NewBlogCount>(){}.getType());
                // The parsed object is itself the event and is posted only when count is above 0;
                // "blog.count" is not updated here.
                if(newBlogCount.count > 0) EventBus.getDefault().post(newBlogCount);
            }
        });
    }
}
