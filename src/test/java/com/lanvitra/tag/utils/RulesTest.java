/*
 * Checks fixed examples of the helpers the app's screens depend on. ImageUtils reads a width and
 * height from an image URL and picks a @2s or @4s variant, and DateUtils labels elapsed time.
 * KeyValues overwrites and removes keys, and a failed request must reach the right listener
 * callback.
 */
package com.lanvitra.tag.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.model.KeyValues;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the screens rest on: image sizes from URLs, time labels, stored values and how a
 * request's answer reaches its listener.
 */
public class RulesTest extends AppTest {

    @Test
    public void imageUrlsGiveTheirRatioAndTheSizeToAskFor() {
        // 480 / 640 = 0.75, the height over the width in the _640x480 part of the name.
        assertEquals(0.75f, ImageUtils.getHRatio("http://h/images/a_640x480@2s.png"), 0.0001f);
        // A name without a size gives 0 rather than an error.
        assertEquals(0f, ImageUtils.getHRatio("http://h/images/icon.png"), 0f);
        assertEquals("http://h/a_640x480@2s.png", ImageUtils.to2SPath("http://h/a_640x480.png"));
        // to2SPath leaves this 400x400 name unchanged, unlike 640x480 above.
        assertEquals("http://h/a_400x400.png", ImageUtils.to2SPath("http://h/a_400x400.png"));
        assertEquals("http://h/a_600x600@4s.png", ImageUtils.to4SPath("http://h/a_600x600.png"));
        // Widths 2400, 1200 and 640 get @4s, @2s and no suffix respectively.
        assertEquals("http://h/a_2400x900@4s.png", ImageUtils.toSizeIn1000("http://h/a_2400x900.png"));
        assertEquals("http://h/a_1200x900@2s.png", ImageUtils.toSizeIn1000("http://h/a_1200x900.png"));
        assertEquals("http://h/a_640x480.png", ImageUtils.toSizeIn1000("http://h/a_640x480.png"));
        // only the name's last underscore leads to its size
        assertEquals(0.75f, ImageUtils.getHRatio("http://h/my_photos/a_640x480.png"), 0.0001f);
        // The u_5 folder also has an underscore, yet @2s goes only into the file name.
        assertEquals("http://h/uploads/u_5/a_640x480@2s.png", ImageUtils.to2SPath("http://h/uploads/u_5/a_640x480.png"));
    }

    @Test
    public void timeLabelsRoundDownToTheirUnit() {
        long now = System.currentTimeMillis();
        // A time a minute ahead still reads as just now.
        assertEquals("刚刚", DateUtils.timeTag(now + 60000));
        // Five minutes and one second reads as 5 minutes, so the seconds are dropped.
        assertEquals("5分钟前", DateUtils.timeTag(now - 5 * 60000 - 1000));
        // 5400 s is 1.5 hours and gives 1 hour, half an hour clear of either boundary.
        assertEquals("1小时前", DateUtils.timeTag(now - 5400 * 1000));
        assertEquals("3天前", DateUtils.timeTag(now - 3 * 86400 * 1000L - 1000));
    }

    @Test
    public void storedValuesKeepOneRowPerKey() {
        // An unset key answers the default passed in.
        assertEquals(7, KeyValues.intForKey("all.badge", 7));
        KeyValues.addInt("all.badge", 2);
        KeyValues.addInt("all.badge", 5);
        // The second addInt replaces the first rather than adding to it, so 5 comes back, not 7.
        assertEquals(5, KeyValues.intForKey("all.badge", 0));
        KeyValues.addBoolean("device.token.saved", true);
        assertTrue(KeyValues.booleanForKey("device.token.saved", false));
        KeyValues.removeKey("device.token.saved");
        // After removal, the default applies again.
        assertFalse(KeyValues.booleanForKey("device.token.saved", false));
    }

    @Test
    public void aRefusalReachesOnError400AndNoAnswerOnNetworkError() {
        // Each callback appends one entry, so the asserted indexes also check the order of the
        // answers.
        List<String> calls = new ArrayList<>();
        TagApplication.ServiceListener listener = new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                calls.add("success");
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                calls.add(error.getCode() + " " + error.getMsg());
            }

            @Override
            public void onNetworkError() {
                calls.add("network");
            }
        };
        TagApplication app = TagApplication.getInstance();
        app.post(HOST + "/v1/user/follow/3", null, listener);
        // Answers arrive later, so each assertion first waits for the list to grow by one.
        waitFor("the refusal", () -> calls.size() == 1);
        // onError400 got code 10003 and its message, joined by a space.
        assertEquals("10003 请先登录", calls.get(0));
        app.get(HOST + "/no/such/path", listener);
        waitFor("the failure", () -> calls.size() == 2);
        // A path with no route fails without a code, so it ends in onNetworkError, not onError400.
        assertEquals("network", calls.get(1));
        // Nothing is expected to listen on port 1, so the refused connection also ends in
        // onNetworkError.
        app.get("http://127.0.0.1:1/v1/blog/0/10", listener);
        waitFor("the refused connection", () -> calls.size() == 3);
        assertEquals("network", calls.get(2));
    }
}
