package com.lanvitra.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitra.tag.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * Runs the app's screens under Robolectric against the backend replacement, reset to its seed for
 * every test. Seed user 5 (小王, 13800000005 / 123456) is the usual logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String HOST = "http://127.0.0.1:8080";

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        // EventBus keeps its subscribers in a static; each test starts without the last one's.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Starts the screen the app asked for last, with its extras; fails unless it is of that type.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent(type);
        return start(type, intent);
    }

    protected Intent nextIntent(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return intent;
    }

    /**
     * Runs the main looper, with its delayed tasks, until the condition holds.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Taps the shown text under root: the nearest clickable view holding it gets the click.
     */
    protected static void tap(View root, String text) {
        View button = find(root, text);
        assertNotNull("no button " + text, button);
        button.performClick();
    }

    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Whether a view under root shows exactly this text.
     */
    protected static boolean shows(View root, String text) {
        return find(root, text, false) != null;
    }

    private static View find(View root, String text) {
        return find(root, text, true);
    }

    private static View find(View root, String text, boolean clickable) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            if (!clickable) return root;
            for (View view = root; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                if (view.isClickable()) return view;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps list row position, header rows included.
     */
    protected static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getAdapter().getItemId(position));
    }

    /**
     * The screen's pull-to-refresh list_view, once it holds that many rows.
     */
    protected ListView pullList(Activity activity, int rows) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
        waitFor(rows + " rows", () -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows);
        idle();
        return list;
    }

    /**
     * The view of list row position, scrolled into sight.
     */
    protected View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * A finger dragged down over a pull-to-refresh view from its top, or up from its bottom,
     * with its list scrolled to that end; again, as a user does, if the first drag starts no
     * refresh.
     */
    protected void pull(View view, boolean down) {
        for (int attempt = 0; attempt < 3; attempt++) {
            if (view instanceof PullToRefreshBase && ((PullToRefreshBase<?>) view).getRefreshableView() instanceof AbsListView) {
                AbsListView list = (AbsListView) ((PullToRefreshBase<?>) view).getRefreshableView();
                list.setSelection(down ? 0 : list.getCount() - 1);
                idle();
            }
            float top = 10;
            float bottom = view.getHeight() - 10;
            float from = down ? top : bottom;
            float to = down ? bottom : top;
            long time = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, to, 0));
            if (!(view instanceof PullToRefreshBase) || ((PullToRefreshBase<?>) view).isRefreshing()) return;
        }
    }

    /**
     * Reloads a list from its top, as a pull down does, while the backend is down: before any
     * answer the list already counts what its adapter holds, as a touch then needs; then the
     * request for path fails and the backend comes back.
     */
    protected void reloadWhileDown(PullToRefreshBase<?> view, String path) {
        AdapterView<?> list = (AdapterView<?>) view.getRefreshableView();
        int asked = Collections.frequency(BackendServer.asked, path);
        BackendServer.down = true;
        view.setRefreshing();
        assertEquals(list.getAdapter().getCount(), list.getCount());
        waitFor("the failed " + path, () -> Collections.frequency(BackendServer.asked, path) > asked && !view.isRefreshing());
        BackendServer.down = false;
    }

    /**
     * Pulls a list up while the backend is down, then again: the second pull asks for the page
     * the first one failed to get.
     */
    protected void pullUpFailsThenAsksAgain(PullToRefreshBase<?> view, String path) {
        int failed = Collections.frequency(BackendServer.asked, path);
        BackendServer.down = true;
        pull(view, false);
        waitFor("the failed " + path, () -> Collections.frequency(BackendServer.asked, path) > failed && !view.isRefreshing());
        BackendServer.down = false;
        int asked = Collections.frequency(BackendServer.asked, path);
        pull(view, false);
        waitFor(path + " again", () -> Collections.frequency(BackendServer.asked, path) > asked && !view.isRefreshing());
    }

    /**
     * A finger swiped from the right edge of a pager over most of its width: the next page.
     */
    protected void swipeLeft(ViewPager pager) {
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() - 1;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, from - pager.getWidth() * 0.7f * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, from - pager.getWidth() * 0.7f, y, 0));
        settle(pager);
    }

    /**
     * Answers the gallery the activity just opened with a photo, as the system does.
     */
    protected void pickPhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = File.createTempFile("picked", ".png");
        Files.copy(Paths.get("stubs/server/images/photo1_640x480.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /**
     * Lets a pager's scroll animation run to its end, as the display's frames do.
     */
    protected void settle(ViewPager pager) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();
        }
        idle();
    }

    /**
     * The page a settled pager shows.
     */
    protected static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /**
     * The screen goes to the background and comes back.
     */
    protected void toFront(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) controller.pause().stop().restart().start().resume();
        }
        idle();
    }

    /**
     * Stores a seed user as logged in, as a successful login does.
     */
    protected User loginAs(String phone) throws Exception {
        String json = call("POST", "/v1/user/login", "phone=" + phone + "&password=123456", null);
        User user = new Gson().fromJson(json, User.class);
        User.addOrUpdateUser(user);
        return user;
    }

    /**
     * A request to the backend as the user with this token (or none), for what another user does.
     */
    protected static String call(String method, String path, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(HOST + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("User-Token-Key", token);
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }

    protected static String tokenOf(String phone) throws Exception {
        String json = call("POST", "/v1/user/login", "phone=" + phone + "&password=123456", null);
        return new Gson().fromJson(json, User.class).getToken();
    }
}
