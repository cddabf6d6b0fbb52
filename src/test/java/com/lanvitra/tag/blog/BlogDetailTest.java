/*
 * Drives the blog detail screen and the screens it opens against the test backend, checking what
 * the UI shows and, through direct backend calls, what was stored. The helper open starts the
 * detail for a blog id and waits until its adapter exists, so detail rows are read only after the
 * blog has loaded. Likes, comments, follows, complaints and product picks are made through the UI
 * and then confirmed with call or stored inside waitFor, because the app saves them after the UI
 * has already changed. Several steps hit the login gate first, then log in and repeat the same
 * action on the same screen.
 */
package com.lanvitra.tag.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.BlogComment;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.topic.TaobaoActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;

public class BlogDetailTest extends AppTest {

    /**
     * The id travels as the long extra "blogId"; idle runs after the adapter appears so that
     * queued UI work is done before rows are read.
     */
    private BlogDetailActivity open(long blogId) {
        BlogDetailActivity detail = start(BlogDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogDetailActivity.class).putExtra("blogId", blogId));
        waitFor("the blog", () -> detail.adapter != null);
        idle();
        return detail;
    }

    /**
     * The detail list holds the header, the photos, the product row and the comments as rows of
     * one ListView.
     */
    private static ListView list(BlogDetailActivity detail) {
        return (ListView) detail.findViewById(R.id.blog_detail_list_view);
    }

    /**
     * The blog as the backend has it for this user.
     */
    private static Blog stored(long blogId, String token) throws Exception {
        // Each call makes a fresh backend request and parses it with Gson, so the waitFor
        // conditions below can poll it until the stored state matches.
        return new Gson().fromJson(call("GET", "/v1/blog/detail/" + blogId, null, token), Blog.class);
    }

    @Test
    public void showsTheBlogAndOpensAPhotoAtItsPage() {
        BlogDetailActivity detail = open(3);
        ListView list = list(detail);
        // Nine rows: the header, six photos (hence "2 / 6" below), the product row at position 7
        // and the one existing comment at position 8.
        assertEquals(1 + 6 + 1 + 1, list.getAdapter().getCount());
        assertEquals("Lily", text(list.getChildAt(0).findViewById(R.id.name)));
        assertEquals("今日OOTD", text(list.getChildAt(0).findViewById(R.id.title)));

        // Row 2 is the second photo, so the photo screen opens on page 2 of 6.
        clickRow(list, 2);
        BlogPhotoActivity photos = next(BlogPhotoActivity.class);
        assertEquals("2 / 6", text(photos.findViewById(R.id.blog_photo_page_tv)));
    }

    @Test
    public void likesInTheFeedBehindTheLoginGateAndInTheDetail() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_blog).performClick();
        ListView feed = BlogFeedTest.feed(main, 0).getRefreshableView();
        // Eleven rows are the feed's header row plus a first page of ten blogs; list position 2 is
        // the newest blog, id 12.
        waitFor("the feed", () -> feed.getAdapter() != null && BlogFeedTest.rows(BlogFeedTest.feed(main, 0)).getCount() == 11);
        // ListView children cover only the visible rows, so adapter position 2 is shifted by the
        // first visible position to get the child index.
        View row = feed.getChildAt(2 - feed.getFirstVisiblePosition());
        // Before any login the like opens the login screen, and MainActivity is recorded as the
        // screen to come back to.
        row.findViewById(R.id.like_layout).performClick();
        nextIntent(LoginActivity.class);
        assertEquals(MainActivity.class, TagApplication.getInstance().popActivity);

        String token = loginAs("13800000005").getToken();
        // The count on the row changes at once, while the stored like is polled because the
        // request finishes later.
        row.findViewById(R.id.like_layout).performClick();
        assertEquals("1", text(row.findViewById(R.id.like_count)));
        // The condition cannot throw a checked exception, so a failed backend call is rethrown
        // unchecked and ends the wait with an error.
        waitFor("the like", () -> {
            try {
                return stored(12, token).isLiked() && stored(12, token).getLikeCount() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        BlogDetailActivity detail = open(12);
        TextView textLike = (TextView) detail.findViewById(R.id.text_like);
        // Red marks a blog this user has liked; tapping the parent of the like label turns it gray
        // at once, and the stored unlike is polled after.
        assertEquals(detail.getResources().getColor(R.color.red), textLike.getCurrentTextColor());
        ((View) textLike.getParent()).performClick();
        assertEquals(detail.getResources().getColor(R.color.gray), textLike.getCurrentTextColor());
        idle();
        waitFor("the unlike", () -> {
            try {
                return !stored(12, token).isLiked() && stored(12, token).getLikeCount() == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void commentsAndRepliesBehindTheLoginGate() throws Exception {
        BlogDetailActivity detail = open(3);
        EditText input = (EditText) detail.findViewById(R.id.comment);
        // The comment is sent before any login, so sending opens the login screen instead of
        // posting.
        tap(detail, "评论");
        input.setText("真好看");
        tap(detail, "发送");
        nextIntent(LoginActivity.class);

        String token = loginAs("13800000005").getToken();
        input.setText("");
        // An empty comment is refused on the client with a toast.
        tap(detail, "发送");
        assertEquals("请输入评论", toast());

        input.setText("真好看");
        tap(detail, "发送");
        waitFor("the comment", () -> "评论成功~".equals(toast()));
        ListView list = list(detail);
        idle();
        // The new comment is placed above the existing one at row 8, and the backend returns it
        // first in the blog's comment list.
        assertEquals("真好看", text(row(list, 8).findViewById(R.id.content)));
        BlogComment top = stored(3, token).getComments().get(0);
        assertEquals("真好看", top.getComment());

        // Row 9 is now the older comment; clicking it turns the input into a reply whose hint
        // carries that comment's author.
        clickRow(list, 9);
        assertEquals("回复Coco:", input.getHint().toString());
        input.setText("谢谢");
        tap(detail, "发送");
        // Three stored comments: the original, the new comment and the reply.
        waitFor("the reply", () -> {
            try {
                return stored(3, token).getComments().size() == 3;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        String json = call("GET", "/v1/blog/detail/3", null, token);
        // The raw JSON is read as a Map to reach srcId and toUserId; Gson parses untyped numbers
        // as Double, hence 1.0 and 4.0, and the stored text carries the reply hint as its prefix.
        Map<?, ?> reply = (Map<?, ?>) ((java.util.List<?>) new Gson().fromJson(json, Map.class).get("comments")).get(0);
        assertEquals("回复Coco:谢谢", reply.get("comment"));
        assertEquals(1.0, reply.get("srcId"));
        assertEquals(4.0, reply.get("toUserId"));
    }

    @Test
    public void followsAndUnfollowsTheAuthor() throws Exception {
        // Logged in first, so the follow button acts instead of opening the login screen.
        String token = loginAs("13800000005").getToken();
        BlogDetailActivity detail = open(4);
        TextView follow = (TextView) list(detail).getChildAt(0).findViewById(R.id.btn_follow);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        waitFor("the follow", () -> "已关注".equals(text(list(detail).getChildAt(0).findViewById(R.id.btn_follow))));
        // The followed list, at offset 0 with a limit of 10, holds user 4 after the follow and no
        // longer after the unfollow.
        assertTrue(call("GET", "/v1/blog/followed/0/10", null, token).contains("\"userId\":4"));

        list(detail).getChildAt(0).findViewById(R.id.btn_follow).performClick();
        waitFor("the unfollow", () -> "关注".equals(text(list(detail).getChildAt(0).findViewById(R.id.btn_follow))));
        assertTrue(!call("GET", "/v1/blog/followed/0/10", null, token).contains("\"userId\":4"));
    }

    @Test
    public void sharesAndReportsWithAReason() {
        BlogDetailActivity detail = open(3);
        tap(detail, "分享");
        // The share dialog is titled with the blog's title and shows the blog's web link under
        // HOST; its complaint entry opens a list of reasons.
        AlertDialog share = (AlertDialog) dialog();
        assertEquals("今日OOTD", shadowOf(share).getTitle().toString());
        View panel = shadowOf(share).getView();
        assertTrue(shows(panel, HOST + "/blog/detail/3"));
        tap(panel, "投诉");

        // Picking item 1 stores a complaint for blog 3 with reasonType "1", read back from the
        // records the backend keeps.
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        waitFor("the complaint", () -> "投诉成功~".equals(toast()));
        Map<String, String> complaint = BackendServer.kept("complaints").get(0);
        assertEquals("3", complaint.get("blogId"));
        assertEquals("1", complaint.get("reasonType"));
    }

    /**
     * Waits until the adapter holds count products and the grid has as many child views, so
     * getChildAt works for each index.
     */
    private GridView grid(android.app.Activity activity, int count) {
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.product_grid_view)).getRefreshableView();
        waitFor(count + " products", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() == count);
        return grid;
    }

    /**
     * The strip inside the detail's product row that holds one view per product.
     */
    private static LinearLayout strip(View productRow) {
        return (LinearLayout) productRow.findViewById(R.id.product_container);
    }

    @Test
    public void aBlogsProductsOpenTheirDetailPhotosAndShop() {
        BlogDetailActivity detail = open(3);
        View productRow = row((ListView) detail.findViewById(R.id.blog_detail_list_view), 7);
        // Blog 3 has two products; the strip holds one view per product plus one more child, hence
        // 2 + 1.
        assertEquals(2 + 1, strip(productRow).getChildCount());
        productRow.performClick();

        BlogProductActivity products = next(BlogProductActivity.class);
        GridView grid = grid(products, 2);
        // The second page of the blog's products is asked from offset 10 with a limit of 10.
        pullUpFailsThenAsksAgain((PullToRefreshGridView) products.findViewById(R.id.product_grid_view), "/v1/blog/3/products/10/10");
        clickRow(grid, 0);
        ProductDetailActivity product = next(ProductDetailActivity.class);
        assertEquals("羊毛大衣", text(product.findViewById(R.id.name)));
        assertEquals("￥599.00", text(product.findViewById(R.id.price)));

        ViewPager pager = (ViewPager) product.findViewById(R.id.product_photo_vp);
        // Clicking the first pager page opens the full photos; swiping there to the next photo
        // also moves the detail's pager to item 1.
        pager.getChildAt(0).performClick();
        ProductPhotoActivity photo = next(ProductPhotoActivity.class);
        swipeLeft((ViewPager) photo.findViewById(R.id.photo_pv));
        assertEquals(1, pager.getCurrentItem());

        // The first product's shop page is loaded in the web view.
        tap(product, "去购买");
        TaobaoActivity shop = next(TaobaoActivity.class);
        assertEquals("https://shop.example/item/1", shadowOf((WebView) shop.findViewById(R.id.web_view)).getLastLoadedUrl());

        // For the second product only the intent is checked: its clickURL extra carries that
        // product's shop address.
        clickRow(grid, 1);
        ProductDetailActivity noClickUrl = next(ProductDetailActivity.class);
        tap(noClickUrl, "去购买");
        assertEquals("https://shop.example/p/2", nextIntent(TaobaoActivity.class).getStringExtra("clickURL"));
    }

    @Test
    public void aBlogWithoutAProductListGetsItsFirstProduct() throws Exception {
        loginAs("13800000005");
        BlogDetailActivity detail = open(3);
        ListView list = (ListView) detail.findViewById(R.id.blog_detail_list_view);
        // as from an answer that leaves the list out
        detail.blog.setProducts(null);
        detail.adapter.notifyDataSetChanged();
        // With no product list the strip holds only its extra child; picking one product builds
        // the list again, giving 1 + 1.
        assertEquals(1, strip(row(list, 7)).getChildCount());
        row(list, 7).findViewById(R.id.btn_add).performClick();
        ProductPickActivity pick = next(ProductPickActivity.class);
        grid(pick, 2).getChildAt(0).performClick();
        tap(pick, "完成");
        idle();
        assertEquals(1 + 1, strip(row(list, 7)).getChildCount());
    }

    @Test
    public void recommendsMyProductsOnABlog() throws Exception {
        String token = loginAs("13800000005").getToken();
        BlogDetailActivity detail = open(3);
        ListView list = (ListView) detail.findViewById(R.id.blog_detail_list_view);
        // The add button on the product row opens the picker over the logged-in user's own
        // products.
        row(list, 7).findViewById(R.id.btn_add).performClick();

        ProductPickActivity pick = next(ProductPickActivity.class);
        GridView mine = grid(pick, 2);
        pullUpFailsThenAsksAgain((PullToRefreshGridView) pick.findViewById(R.id.product_grid_view), "/v1/product/my/10/10");
        // The second product is tapped twice, selecting and then deselecting it, so only the first
        // is added: blog 3 goes from two products to three, shown as 3 + 1.
        mine.getChildAt(0).performClick();
        mine.getChildAt(1).performClick();
        mine.getChildAt(1).performClick();
        tap(pick, "完成");
        idle();
        assertEquals(3 + 1, strip(row(list, 7)).getChildCount());
        waitFor("the stored pick", () -> {
            try {
                // The stored total, not a page's contents, confirms the pick.
                return call("GET", "/v1/blog/3/products/0/10", null, token).contains("\"total\":3");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        row(list, 7).performClick();
        BlogProductActivity products = next(BlogProductActivity.class);
        GridView grid = grid(products, 3);
        tap(products, "+ 推荐我的商品");
        // The picker is asked for again with the user's own pick passed as selectedProducts, which
        // holds one product.
        Intent pickAgain = nextIntent(ProductPickActivity.class);
        assertEquals(1, new com.google.gson.Gson().fromJson(pickAgain.getStringExtra("selectedProducts"), Product[].class).length);
        // The captured intent is started by hand; tapping the selected product deselects it, so
        // the blog drops back to two products in both the grid and the strip.
        ProductPickActivity unpick = start(ProductPickActivity.class, pickAgain);
        grid(unpick, 2).getChildAt(0).performClick();
        tap(unpick, "完成");
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2 + 1, strip(row(list, 7)).getChildCount());
        waitFor("the stored unpick", () -> {
            try {
                return call("GET", "/v1/blog/3/products/0/10", null, token).contains("\"total\":2");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
