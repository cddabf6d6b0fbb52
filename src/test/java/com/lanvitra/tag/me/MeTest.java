/*
 * Drives the Me tab of the main screen and every screen its rows open: the profile editor, own
 * products, posts, comments, orders, feedback and settings. Robolectric runs these against the
 * backend that AppTest provides. Most tests log in by phone number, open the tab through meTab,
 * click a settings row by its fixed position and follow the next started activity, so reordering
 * the rows breaks them. Failures are forced by switching BackendServer.down on before a request
 * and off after it. BackendServer.asked, which records the paths requested, confirms the failing
 * request was really made before the retry.
 */
package com.lanvitra.tag.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.blog.BlogDetailActivity;
import com.lanvitra.tag.blog.ProductDetailActivity;
import com.lanvitra.tag.blog.ProductPickActivity;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

public class MeTest extends AppTest {

    /**
     * Idles after the tab click so the settings list is laid out before callers read its children.
     */
    private MainActivity meTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_me).performClick();
        idle();
        return main;
    }

    /**
     * Row 0 of this list is the user header; the other positions are fixed entries that the tests
     * below click by index.
     */
    private static ListView rows(MainActivity main) {
        return (ListView) main.findViewById(R.id.setting_list_view);
    }

    @Test
    public void theHeaderLeadsToTheLoginOrShowsTheUserWithFreshCounts() throws Exception {
        // Runs before any login, so the header shows the logged-out label and row 0 leads to
        // LoginActivity rather than the profile editor.
        MainActivity loggedOut = meTab();
        assertEquals("点击登录", text(rows(loggedOut).getChildAt(0).findViewById(R.id.user_name)));
        clickRow(rows(loggedOut), 0);
        nextIntent(LoginActivity.class);

        loginAs("13800000003");
        MainActivity main = meTab();
        View header = rows(main).getChildAt(0);
        // The counts arrive from a request made after the tab opens, so they are waited for; the
        // name and follow count are asserted only once the fan count has arrived.
        waitFor("the counts", () -> "粉丝 2".equals(text(header.findViewById(R.id.fan))));
        assertEquals("Lily", text(header.findViewById(R.id.user_name)));
        assertEquals("关注 1", text(header.findViewById(R.id.person)));
        ImageView vip = (ImageView) header.findViewById(R.id.icon_vip);
        assertEquals(View.VISIBLE, vip.getVisibility());
        // getCreatedFromResId shows which drawable resource was put on the VIP icon, not just that
        // an image is set.
        assertEquals(R.drawable.icon_v_daren, shadowOf(vip.getDrawable()).getCreatedFromResId());

        // Another user follows user 3 directly through the backend, so the header can only learn
        // of it by loading again; the fan count must go from 2 to 3 once main is back in front.
        call("POST", "/v1/user/follow/3", null, tokenOf("13800000006"));
        toFront(main);
        waitFor("the new fan", () -> "粉丝 3".equals(text(rows(main).getChildAt(0).findViewById(R.id.fan))));
    }

    @Test
    public void recycledRowsKeepTheirTypes() throws Exception {
        loginAs("13800000005");
        MainActivity main = meTab();
        ListView list = rows(main);
        // Fetching row 7 and then row 0 scrolls the list to its end and back, which makes it hand
        // out recycled views; the header must still come back as a header, showing the user's
        // name.
        row(list, 7);
        row(list, 0);
        assertEquals("小王", text(list.getChildAt(0).findViewById(R.id.user_name)));
    }

    @Test
    public void editsTheNameAndTheHeaderPhoto() throws Exception {
        String token = loginAs("13800000005").getToken();
        MainActivity main = meTab();
        clickRow(rows(main), 0);
        EditProfileActivity edit = next(EditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.name)).setText("王小二");
        // The first save runs with the backend down; the test waits for the name request and for
        // the dialog to close, then saves again with the backend up, which must finish the editor.
        BackendServer.down = true;
        tap(edit, "保存");
        waitFor("the failed save", () -> BackendServer.asked.contains("/v1/user/update/name") && !dialog().isShowing());
        BackendServer.down = false;
        tap(edit, "保存");
        waitFor("the new name", edit::isFinishing);
        // The new name is checked in three places: the local User.me(), the server's own home
        // record, and the header row of the main tab, which is still open.
        assertEquals("王小二", User.me().getName());
        assertTrue(call("GET", "/v1/user/home/5", null, token).contains("王小二"));
        assertEquals("王小二", text(rows(main).getChildAt(0).findViewById(R.id.user_name)));

        // The photo path runs header tap, popup entry, gallery pick, then crop, and each result is
        // fed back by hand through the shadow.
        EditProfileActivity photo = start(EditProfileActivity.class);
        photo.findViewById(R.id.header).performClick();
        tap(photo.popupWindow.getContentView(), "从相册选择");
        ShadowActivity.IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Returning a gallery image is what starts the crop request read on the next line.
        shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // a crop result that can't be read uploads nothing
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals("修改失败", toast());
        // the crop screen writes its 300x300 result where it was asked to
        Uri output = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(output, new FileInputStream("stubs/server/images/avatar6_96x96.png"));
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor("the new header", () -> User.me().getHeader() != null && User.me().getHeader().startsWith(HOST + "/uploads/u"));
        assertTrue(call("GET", "/v1/user/home/5", null, token).contains(User.me().getHeader()));
    }

    @Test
    public void myProductsOpenAndANewOneIsAdded() throws Exception {
        loginAs("13800000005");
        MainActivity main = meTab();
        clickRow(rows(main), 2);
        MyProductsActivity products = next(MyProductsActivity.class);
        GridView grid = ((PullToRefreshGridView) products.findViewById(R.id.product_grid_view)).getRefreshableView();
        waitFor("my products", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        idle();
        clickRow(grid, 0);
        // The grid passes the tapped Product as the serializable "product" extra; index 0 is the
        // first of the two loaded products.
        assertEquals("牛仔裤", ((com.lanvitra.tag.model.Product) nextIntent(ProductDetailActivity.class).getSerializableExtra("product")).getTitle());

        tap(products, "添加");
        ProductAddActivity add = next(ProductAddActivity.class);
        // Save checks price, then title, then link, then photo; each empty field stops it with its
        // own toast, so filling one field per tap walks through the four messages in order.
        tap(add, "保存");
        assertEquals("请输入价格", toast());
        ((EditText) add.findViewById(R.id.price)).setText("88.5");
        tap(add, "保存");
        assertEquals("请输入商品名称", toast());
        ((EditText) add.findViewById(R.id.title)).setText("新围巾");
        tap(add, "保存");
        assertEquals("请输入购买链接", toast());
        ((EditText) add.findViewById(R.id.link)).setText("https://shop.example/p/new");
        tap(add, "保存");
        assertEquals("请添加商品图片", toast());
        add.findViewById(R.id.photo).performClick();
        pickPhoto(add);
        tap(add, "保存");
        waitFor("the new product", add::isFinishing);
        // After the add screen finishes, the grid reloads from 2 to 3 items and the new product is
        // first.
        waitFor("the reloaded list", () -> grid.getAdapter().getCount() == 3);
        assertEquals("新围巾", ((com.lanvitra.tag.model.Product) grid.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void myPostsCommentsAndOrdersOpen() throws Exception {
        loginAs("13800000003");
        MainActivity main = meTab();
        clickRow(rows(main), 4);
        MyBlogActivity posts = next(MyBlogActivity.class);
        clickRow(pullList(posts, 3), 1);
        // Row 1 of the three posts of user 3 is blog 10; its id travels as the long "blogId"
        // extra.
        assertEquals(10L, nextIntent(BlogDetailActivity.class).getLongExtra("blogId", 0));

        clickRow(rows(main), 5);
        MyCommentActivity comments = next(MyCommentActivity.class);
        ListView commentList = pullList(comments, 1);
        assertEquals("欢迎~", text(commentList.getChildAt(1).findViewById(R.id.comment)));
        // In the comments list, the blog area of a row, not the row itself, opens the commented
        // blog, here blog 5.
        commentList.getChildAt(1).findViewById(R.id.blog_layout).performClick();
        assertEquals(5L, nextIntent(BlogDetailActivity.class).getLongExtra("blogId", 0));

        clickRow(rows(main), 1);
        MyTaobaoActivity orders = next(MyTaobaoActivity.class);
        // The orders screen loads the fixed ORDERS_URL into its WebView; nothing is fetched from
        // the backend for it.
        assertEquals(MyTaobaoActivity.ORDERS_URL, shadowOf((WebView) orders.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void myPostsAndCommentsAskForAFailedPageAgainAndEmptyOnAFailedReload() throws Exception {
        loginAs("13800000003");
        // Both screens page as the given path plus "/start/size", so one helper covers them.
        failAPageAndAReload(start(MyBlogActivity.class), 3, "/v1/blog/by/user/3");
        failAPageAndAReload(start(MyCommentActivity.class), 1, "/v1/blog/comment/by/user/3");
    }

    /**
     * Loads the first page with the given row count, then lets the page at start 10 fail on a
     * pull-up and be asked for again. A reload of start 0 while the backend is down must leave the
     * list with no rows.
     */
    private void failAPageAndAReload(Activity screen, int rows, String pages) {
        pullList(screen, rows);
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list_view);
        pullUpFailsThenAsksAgain(list, pages + "/10/10");
        reloadWhileDown(list, pages + "/0/10");
        pullList(screen, 0);
    }

    @Test
    public void productScreensLeaveTheEventBusWhenClosed() throws Exception {
        loginAs("13800000005");
        // Each screen is taken through the whole lifecycle down to destroy; after that neither
        // instance may still be registered on the default EventBus.
        for (Class<? extends Activity> type : Arrays.asList(MyProductsActivity.class, ProductPickActivity.class)) {
            ActivityController<? extends Activity> closed = Robolectric.buildActivity(type).setup();
            closed.pause().stop().destroy();
            assertFalse(EventBus.getDefault().isRegistered(closed.get()));
        }
    }

    @Test
    public void feedbackNeedsContentAndContactAndIsKept() {
        MainActivity main = meTab();
        clickRow(rows(main), 6);
        HelpActivity help = next(HelpActivity.class);
        tap(help, "提交");
        assertEquals("反馈内容不能为空哦~", toast());
        ((EditText) help.findViewById(R.id.content)).setText("很好用");
        tap(help, "提交");
        assertEquals("留下您的联系方式，方面联系您哦~", toast());
        ((EditText) help.findViewById(R.id.contact)).setText("13800000009");
        tap(help, "提交");
        waitFor("the thanks", () -> "谢谢您的回复，我们会尽快回复您哦~".equals(toast()));
        // The feedback sent is read back from the backend's "feedbacks" store, first entry, to
        // check both fields arrived as typed.
        Map<String, String> feedback = BackendServer.kept("feedbacks").get(0);
        assertEquals("很好用", feedback.get("content"));
        assertEquals("13800000009", feedback.get("contact"));
    }

    @Test
    public void settingsShareAboutAndCheckForUpdates() {
        MainActivity main = meTab();
        clickRow(rows(main), 7);
        SettingActivity setting = next(SettingActivity.class);
        tap(setting, "分享给好友");
        AlertDialog share = (AlertDialog) dialog();
        // The share dialog's view must show the app's download address under HOST.
        assertTrue(shows(shadowOf(share).getView(), HOST + "/app/mobile/download"));
        share.dismiss();

        tap(setting, "关于");
        AboutActivity about = next(AboutActivity.class);
        assertEquals("她格", text(about.findViewById(R.id.name)));
        assertEquals("版本 1.0", text(about.findViewById(R.id.version)));

        // The update check reports its outcome as a toast with exactly this text.
        tap(setting, "检查更新");
        assertEquals("超时", toast());
    }
}
