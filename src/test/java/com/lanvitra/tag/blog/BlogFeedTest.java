/*
 * Exercises the blog tab inside MainActivity: the newest feed with its header row, paging and
 * new-post tip, the followed feed, channel and recommended-user links, a blog without user data,
 * and publishing a post. The static helpers feed and rows are shared with BlogDetailTest; feed
 * picks one page's list from the blog fragment, and rows unwraps the header wrapper, so its
 * positions sit one below the list's. openFeed switches to the blog tab and waits for the first
 * page before any test reads rows.
 */
package com.lanvitra.tag.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.blog.adapter.BlogListAdapter;
import com.lanvitra.tag.blog.comp.BlogListView;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.KeyValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class BlogFeedTest extends AppTest {

    /**
     * Page 0 is the newest feed and page 1 the followed feed.
     */
    static BlogListView feed(MainActivity main, int page) {
        BlogFragment fragment = (BlogFragment) main.getFragmentManager().findFragmentById(R.id.fragment_blog);
        return (BlogListView) fragment.blogListViews.get(page).findViewById(R.id.blog_list_view);
    }

    /**
     * The wrapped blog adapter's item 0 is the feed's header row and item 1 the newest blog.
     */
    static ListAdapter rows(BlogListView feed) {
        return ((HeaderViewListAdapter) feed.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /**
     * Waits for 11 rows: the header row plus a first page of ten blogs.
     */
    private MainActivity openFeed() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_blog).performClick();
        waitFor("the newest feed", () -> feed(main, 0).getRefreshableView().getAdapter() != null && rows(feed(main, 0)).getCount() == 11);
        return main;
    }

    @Test
    public void theNewestFeedPagesWithItsHeaderAndStoresItsTotal() {
        MainActivity main = openFeed();
        BlogListView newest = feed(main, 0);
        assertEquals("雪地靴搭配", ((Blog) rows(newest).getItem(1)).getTitle());
        // The feed stores the backend's total of 12 blogs under blog.count.
        assertEquals(12, KeyValues.intForKey("blog.count", 0));
        waitFor("the channels", () -> ((ViewGroup) newest.findViewById(R.id.channel_list)).getChildCount() == 2);

        // Selecting past the last row scrolls to the bottom, where the pull up asks for the next
        // page from offset 10.
        newest.getRefreshableView().setSelection(rows(newest).getCount());
        idle();
        pullUpFailsThenAsksAgain(newest, "/v1/blog/10/10");
        // 13 rows are the header row plus all 12 blogs, once the failed request has been asked
        // again.
        waitFor("the next page", () -> rows(newest).getCount() == 13);
        newest.getRefreshableView().setSelection(0);
        idle();
        // Pulling down from the top reloads only the first page, back to 11 rows.
        pull(newest, true);
        waitFor("the first page again", () -> rows(newest).getCount() == 11);
    }

    @Test
    public void aBlogWithoutAUserShowsNoBadge() {
        MainActivity main = openFeed();
        BlogListView newest = feed(main, 0);
        // as from an answer that leaves the blog's user out
        ((BlogListAdapter) rows(newest)).setBlogs(new ArrayList<>(Arrays.asList(new Gson().fromJson("{\"id\":99,\"title\":\"无名\",\"photos\":[]}", Blog.class))));
        idle();
        // List position 2 holds that blog, after the pull header and the header row; with no user
        // the VIP icon stays invisible.
        assertEquals(View.INVISIBLE, row(newest.getRefreshableView(), 2).findViewById(R.id.icon_vip).getVisibility());
    }

    @Test
    public void tappingTheHeaderRowOutsideItsItemsOpensNothing() {
        MainActivity main = openFeed();
        // Position 1 is the header row itself, so a tap outside its items starts no activity,
        // while position 2 opens the newest blog, id 12.
        clickRow(feed(main, 0).getRefreshableView(), 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        clickRow(feed(main, 0).getRefreshableView(), 2);
        assertEquals(12L, nextIntent(BlogDetailActivity.class).getLongExtra("blogId", 0));
    }

    @Test
    public void theFollowedFeedHoldsTheBlogsOfFollowedUsers() throws Exception {
        loginAs("13800000005");
        MainActivity main = openFeed();
        main.findViewById(R.id.blog_followed).performClick();
        BlogListView followed = feed(main, 1);
        // The followed feed has no header row: all three rows are blogs, each by user 3, whom the
        // logged-in user follows.
        waitFor("the followed feed", () -> followed.getRefreshableView().getAdapter() != null && followed.getRefreshableView().getAdapter().getCount() > 0);
        waitFor("Lily's blogs", () -> rows(followed).getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(3L, ((Blog) rows(followed).getItem(i)).getUserId());
        }
    }

    @Test
    public void aNewPostShowsTheTipAndAPullDownShowsIt() throws Exception {
        MainActivity main = openFeed();
        TextView tip = (TextView) main.findViewById(R.id.blog_tip);
        assertEquals(View.INVISIBLE, tip.getVisibility());
        // Another user posts straight to the backend; bringing MainActivity to the front again is
        // what lets it notice the new post.
        call("POST", "/v1/blog/add/json", "title=new&photos=%5B%5D", tokenOf("13800000003"));

        toFront(main);
        waitFor("the tip", () -> tip.getVisibility() == View.VISIBLE);
        // The tip names the count of new posts, here 1.
        assertEquals("有1条新帖子,下拉刷新查看~", tip.getText().toString());
        pull(feed(main, 0), true);
        // After the pull-down the new post is the first blog, item 1 after the header row.
        waitFor("the new blog", () -> "new".equals(((Blog) rows(feed(main, 0)).getItem(1)).getTitle()));
    }

    @Test
    public void theHeaderOpensAChannelAndARecommendedUser() {
        MainActivity main = openFeed();
        ViewGroup channels = (ViewGroup) main.findViewById(R.id.channel_list);
        waitFor("the channels", () -> channels.getChildCount() == 2);
        // The first channel opens a channel screen whose first blog belongs to user 1.
        channels.getChildAt(0).performClick();
        ChannelListActivity channel = next(ChannelListActivity.class);
        assertEquals("她格官方", text(channel.findViewById(R.id.nav_title)));
        BlogListView blogs = (BlogListView) channel.findViewById(R.id.blog_list_view);
        waitFor("the channel's blogs", () -> blogs.getRefreshableView().getAdapter() != null && rows(blogs).getCount() == 3);
        assertEquals(1L, ((Blog) rows(blogs).getItem(0)).getUserId());

        ((ViewGroup) main.findViewById(R.id.daren_list)).getChildAt(0).performClick();
        // The first recommended user opens the home of user 3.
        assertEquals(3L, nextIntent(UserHomeActivity.class).getLongExtra("userId", 0));
    }

    @Test
    public void publishesABlogThatTheNewestFeedShowsFirst() throws Exception {
        MainActivity main = openFeed();
        // Without a login the add button opens the login screen.
        main.findViewById(R.id.btn_add).performClick();
        nextIntent(LoginActivity.class);

        loginAs("13800000005");
        main.findViewById(R.id.btn_add).performClick();
        BlogAddActivity add = next(BlogAddActivity.class);
        // The title is checked before the photos, so each refusal shows its own toast in that
        // order.
        tap(add, "发布");
        assertEquals("请输入标题", toast());
        ((EditText) add.findViewById(R.id.title)).setText("我的新帖");
        tap(add, "发布");
        assertEquals("请添加图片", toast());

        tap(add, "+ 图片");
        pickPhoto(add);
        // One picked photo gives two children in the container: the photo and one more child.
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.photo_container)).getChildCount());
        tap(add, "发布");
        // The publish is done once the add screen finishes; the feed then shows the post first,
        // with its photo uploaded as a 640x480 PNG under HOST/uploads.
        waitFor("the publish", add::isFinishing);
        waitFor("the new blog first", () -> "我的新帖".equals(((Blog) rows(feed(main, 0)).getItem(1)).getTitle()));
        assertTrue(((Blog) rows(feed(main, 0)).getItem(1)).getPhotos().get(0).matches(HOST + "/uploads/u\\d+_640x480.png"));
    }
}
