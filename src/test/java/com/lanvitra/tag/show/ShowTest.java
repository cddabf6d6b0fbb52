/*
 * Covers the show tab's paged grid with pull-to-refresh, the show detail pager and what its cover
 * page opens, and tipping behind the login gate. waitForShows and openShow wait for each
 * asynchronous load and then idle, so taps find laid-out rows. Paging failures are made with
 * BackendServer.down, and BackendServer.asked is watched so the test knows the failing request was
 * sent. The tip amounts follow one balance: 20 coins before, a tip of 10, 10 left, and the show's
 * total showing ￥30.
 */
package com.lanvitra.tag.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.blog.ProductPhotoActivity;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.GirlShow;

import org.junit.Test;

import backend.BackendServer;

public class ShowTest extends AppTest {

    /**
     * Waits on the adapter count, then idles so the grid's children exist before a tap looks for a
     * title.
     */
    private void waitForShows(ShowGridView grid, int count) {
        waitFor(count + " shows", () -> grid.getRefreshableView().getAdapter().getCount() == count);
        idle();
    }

    /**
     * Only two shows are reachable: id 1 picks the first title, any other id the second. It
     * returns only once showCoinForm is set, that is after the coin data has loaded.
     */
    private ShowDetailActivity openShow(long id) {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_show).performClick();
        ShowGridView grid = (ShowGridView) main.findViewById(R.id.show_grid);
        waitForShows(grid, 10);
        tap(grid, id == 1 ? "小雪的冬日写真" : "小雪的碎花裙");
        ShowDetailActivity detail = next(ShowDetailActivity.class);
        waitFor("the coins", () -> detail.showCoinForm != null);
        return detail;
    }

    @Test
    public void theShowTabPagesAndOpensAShow() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_show).performClick();
        ShowGridView grid = (ShowGridView) main.findViewById(R.id.show_grid);
        waitForShows(grid, 10);
        // After a full page of 10 the footer stays visible, since more pages may follow.
        assertEquals(View.VISIBLE, grid.footerView.getVisibility());
        BackendServer.down = true;
        // Scrolling far past the end asks for the page at start 10. With the backend down,
        // grid.start must end back at 0, so a failed page does not move the offset.
        grid.getRefreshableView().scrollTo(0, 100000);
        waitFor("the failed page", () -> BackendServer.asked.contains("/v1/show/10/10") && grid.start == 0);
        BackendServer.down = false;
        // Scrolling back to the top and down again triggers the same page, which now adds 2 items
        // (10 + 2 = 12). That short page hides the footer.
        grid.getRefreshableView().scrollTo(0, 0);
        grid.getRefreshableView().scrollTo(0, 100000);
        waitForShows(grid, 12);
        assertEquals(View.GONE, grid.footerView.getVisibility());
        grid.getRefreshableView().scrollTo(0, 0);
        // A pull from the top reloads from the start, dropping the grid back to the first 10.
        pull(grid, true);
        waitForShows(grid, 10);

        tap(grid, "小雪的冬日写真");
        // The tapped show reaches the detail screen as the serializable "show" extra.
        assertEquals(1L, ((GirlShow) nextIntent(ShowDetailActivity.class).getSerializableExtra("show")).getId());
    }

    @Test
    public void theDetailPagesAndOpensTheGirlTheProductAndTheShare() {
        ShowDetailActivity detail = openShow(1);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.show_detail_vp);
        // The page label counts from 1, so the first of three pages reads "1/3" and one swipe left
        // makes it "2/3".
        assertEquals("1/3", text(detail.findViewById(R.id.show_page_tv)));
        View cover = currentPage(pager);

        cover.findViewById(R.id.header).performClick();
        GirlPhotoActivity girl = next(GirlPhotoActivity.class);
        assertEquals("1/2", text(girl.findViewById(R.id.show_page_tv)));
        swipeLeft((ViewPager) girl.findViewById(R.id.show_girl_photo_vp));
        assertEquals("2/2", text(girl.findViewById(R.id.show_page_tv)));

        cover.findViewById(R.id.product_layout).performClick();
        ProductPhotoActivity product = next(ProductPhotoActivity.class);
        // The product photo screen opened from this show's cover holds a single photo.
        assertEquals(1, ((ViewPager) product.findViewById(R.id.photo_pv)).getAdapter().getCount());

        cover.findViewById(R.id.btn_share).performClick();
        assertEquals("小雪的冬日写真", shadowOf((AlertDialog) dialog()).getTitle().toString());

        swipeLeft(pager);
        assertEquals("2/3", text(detail.findViewById(R.id.show_page_tv)));
    }

    @Test
    public void tipsOnceFromTheBalanceBehindTheLoginGate() throws Exception {
        ShowDetailActivity detail = openShow(1);
        // Tapping tip while logged out only starts LoginActivity and records ShowDetailActivity as
        // the screen to return to.
        tap(detail, "打赏");
        nextIntent(LoginActivity.class);
        // the register flow comes back to the show that asked, which is still there
        assertEquals(ShowDetailActivity.class, TagApplication.getInstance().popActivity);
        // singleTop means going back to ShowDetailActivity reuses this detail instance instead of
        // creating another.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                detail.getPackageManager().getActivityInfo(detail.getComponentName(), 0).launchMode);

        loginAs("13800000005");
        tap(detail, "打赏");
        // The backend goes down after the tap but before next(...) brings up the tip screen, so
        // the tip screen's own load of the tippers is the request that fails.
        BackendServer.down = true;
        DashangActivity dashang = next(DashangActivity.class);
        waitFor("the failed tippers", () -> BackendServer.asked.contains("/v1/show/coins/1") && !dialog().isShowing());
        BackendServer.down = false;
        // a tap before the tippers have loaded loads them
        dashang.findViewById(R.id.dashang_coin).performClick();
        ListView tippers = (ListView) dashang.findViewById(R.id.show_coin_lv);
        waitFor("the tippers", () -> tippers.getAdapter().getCount() == 2);
        // With two earlier tippers loaded, the button offers a tip of 10 and the balance shows 20.
        assertEquals("打赏她+10她币", text(dashang.findViewById(R.id.dashang_coin)));
        assertEquals("剩余20她币", text(dashang.findViewById(R.id.my_coin)));

        // Tipping adds this user as a third tipper and leaves 20 - 10 = 10; the button text
        // switches to the already-tipped form.
        tap(dashang, "打赏她+10她币");
        waitFor("the tip", () -> tippers.getAdapter().getCount() == 3);
        assertEquals("剩余10她币", text(dashang.findViewById(R.id.my_coin)));
        assertEquals("已打赏她+10她币", text(dashang.findViewById(R.id.dashang_coin)));
        idle();
        assertTrue(shows(tippers, "小王"));
        // A second tap only shows the already-tipped toast; the list and balance stay as they
        // were.
        tap(dashang, "已打赏她+10她币");
        assertEquals("已经打赏过了,谢谢哦~", toast());

        View cover = currentPage((ViewPager) detail.findViewById(R.id.show_detail_vp));
        // The detail's cover page updates to the tipped state: the tip message and a total of ￥30.
        // The server must report this user's coin as 10.
        waitFor("the tipped show", () -> "等众筹成功就可以看到她的真人秀了~".equals(text(cover.findViewById(R.id.tip))));
        assertEquals("￥30", text(cover.findViewById(R.id.current_coin)));
        assertTrue(call("GET", "/v1/show/coins/1", null, tokenOf("13800000005")).contains("\"myCoin\":10"));
    }
}
