/*
 * Covers the topic tab: one grid per topic type inside TopicFragment's pager, the banner of
 * subjects, topic detail paging with its photo viewer, favourites behind the login gate, sharing
 * once a topic has loaded, and search by tag. grid(main, page) reaches the grid for a pager index
 * straight from the fragment's gridViews. detail(id) starts TopicDetailActivity with a "topicId"
 * extra and waits until its topic field is set. Failures come from BackendServer.down, and
 * BackendServer.asked confirms the failing request was made before the flag is cleared.
 */
package com.lanvitra.tag.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.buy.ActivityBuy;
import com.lanvitra.tag.buy.ActivityTopicByTag;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.me.FavorActivity;
import com.lanvitra.tag.model.Subject;
import com.lanvitra.tag.subject.SubjectTopicActivity;
import com.lanvitra.tag.subject.SubjectWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

public class TopicTest extends AppTest {

    /**
     * Package-private and static so it needs no instance; page is the pager index: 0 the newest
     * grid, 1 the grid opened by the type_mingxing tab, 2 the next one.
     */
    static TopicGridView grid(MainActivity main, int page) {
        TopicFragment fragment = (TopicFragment) main.getFragmentManager().findFragmentById(R.id.fragment_topic);
        return fragment.gridViews.get(page);
    }

    /**
     * Idles after the count matches so taps and footer checks see laid-out children.
     */
    private void waitForTopics(TopicGridView grid, int count) {
        waitFor(count + " topics", () -> grid.getRefreshableView().getAdapter().getCount() == count);
        idle();
    }

    private TopicDetailActivity detail(long topicId) {
        TopicDetailActivity detail = start(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", topicId));
        waitFor("the topic", () -> detail.topic != null);
        idle();
        return detail;
    }

    @Test
    public void theGridsPageByTypeAndOpenATopic() {
        MainActivity main = start(MainActivity.class);
        TopicGridView newest = grid(main, 0);
        // Same paging rules as the show grid: 10 on the first page with the footer visible, a
        // short second page to 12 that hides it, and a pull from the top back to 10.
        waitForTopics(newest, 10);
        View footer = newest.footerView;
        assertEquals(View.VISIBLE, footer.getVisibility());
        newest.getRefreshableView().scrollTo(0, 100000);
        waitForTopics(newest, 12);
        assertEquals(View.GONE, footer.getVisibility());
        newest.getRefreshableView().scrollTo(0, 0);
        pull(newest, true);
        waitForTopics(newest, 10);

        // Clicking the type tab moves the pager to page 1; settle lets it finish before that
        // page's grid is read.
        main.findViewById(R.id.type_mingxing).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.topic_view_pager);
        settle(pager);
        TopicGridView stars = grid(main, 1);
        waitForTopics(stars, 3);
        tap(stars, "明星同款连衣裙");
        assertEquals(3L, nextIntent(TopicDetailActivity.class).getLongExtra("topicId", 0));

        swipeLeft(pager);
        waitForTopics(grid(main, 2), 2);
        // After a swipe to page 2 its grid loads 2 topics, and the type_mote tab text turns the
        // red colour resource, marking the selected type.
        assertEquals(main.getResources().getColor(R.color.red), ((android.widget.TextView) main.findViewById(R.id.type_mote)).getCurrentTextColor());
    }

    @Test
    public void bannerSubjectsOpenTheirTopicsOrTheirWebPage() {
        MainActivity main = start(MainActivity.class);
        ConvenientBanner<?> banner = grid(main, 0).getBanner();
        // Child 0 of the banner is its page ViewPager; child 1 holds the indicator dots, one per
        // subject, so 3 dots means the subjects have replaced the placeholders.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // the dots come with the subjects, after the placeholder pages
        waitFor("the subjects", () -> ((ViewGroup) banner.getChildAt(1)).getChildCount() == 3);
        idle();
        pages.setCurrentItem(2);
        // the pages around the third, before the banner turns on
        List<View> shown = new ArrayList<>();
        // The pager's current children are copied first, so the loop clicks a fixed set of pages
        // while activities are being started.
        for (int i = 0; i < pages.getChildCount(); i++) shown.add(pages.getChildAt(i));
        Set<String> opened = new HashSet<>();
        for (View page : shown) {
            page.performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each click is recorded as short class name plus subject id; the asserts at the end
            // need only two of these entries, not an exact set.
            opened.add(intent.getComponent().getShortClassName() + ":" + ((Subject) intent.getSerializableExtra("subject")).getId());
            // A web subject must load HOST + "/activity/recent". Subject 2 instead lists three
            // topics, and the detail button in row 2 opens topic 4.
            if (intent.getComponent().getClassName().equals(SubjectWebActivity.class.getName())) {
                SubjectWebActivity web = start(SubjectWebActivity.class, intent);
                assertEquals(HOST + "/activity/recent", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            } else if (((Subject) intent.getSerializableExtra("subject")).getId() == 2) {
                SubjectTopicActivity topics = start(SubjectTopicActivity.class, intent);
                ListView list = (ListView) topics.findViewById(R.id.listView);
                waitFor("the subject's topics", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
                idle();
                row(list, 2).findViewById(R.id.topic_detail).performClick();
                assertEquals(4L, nextIntent(TopicDetailActivity.class).getLongExtra("topicId", 0));
            }
        }
        assertTrue(opened.toString(), opened.contains(".subject.SubjectWebActivity:3"));
        assertTrue(opened.toString(), opened.contains(".subject.SubjectTopicActivity:2"));
    }

    @Test
    public void theDetailPagesItsProductsAndComesBackFromThePhotos() {
        TopicDetailActivity detail = detail(1);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.topic_detail_vp);
        assertEquals("1 / 3", text(detail.findViewById(R.id.topic_page_tv)));
        swipeLeft(pager);
        assertEquals("2 / 3", text(detail.findViewById(R.id.topic_page_tv)));

        // The product cover on page 2 passes "page" = 2, counted from 1 like the "2 / 3" label, so
        // the photo viewer opens on the same product.
        currentPage(pager).findViewById(R.id.product_cover).performClick();
        Intent photoIntent = nextIntent(TopicDetailPhotoActivity.class);
        assertEquals(2, photoIntent.getIntExtra("page", 0));
        TopicDetailPhotoActivity photos = start(TopicDetailPhotoActivity.class, photoIntent);
        assertEquals("2 / 3", text(photos.findViewById(R.id.topic_photo_page_tv)));
        ViewPager photoPager = (ViewPager) photos.findViewById(R.id.topic_detail_photo_vp);
        swipeLeft(photoPager);
        // Swiping to the third photo and tapping it closes the viewer, and the detail pager
        // follows to "3 / 3".
        currentPage(photoPager).performClick();
        assertTrue(photos.isFinishing());
        assertEquals("3 / 3", text(detail.findViewById(R.id.topic_page_tv)));

        currentPage(pager).findViewById(R.id.product_detail).performClick();
        // The product detail button opens TaobaoActivity with the product's link as the "clickURL"
        // extra.
        assertEquals("https://shop.example/item/8", nextIntent(TaobaoActivity.class).getStringExtra("clickURL"));
    }

    @Test
    public void favouritesBehindTheLoginGateAndListsThem() throws Exception {
        TopicDetailActivity detail = detail(2);
        ImageView heart = (ImageView) detail.findViewById(R.id.btn_like);
        // Logged out, the heart only starts LoginActivity and records TopicDetailActivity as the
        // screen to return to.
        heart.performClick();
        nextIntent(LoginActivity.class);
        assertEquals(TopicDetailActivity.class, TagApplication.getInstance().popActivity);

        loginAs("13800000005");
        // The first favourite fails with the backend down and must leave no dialog showing; the
        // retry with the backend up gives the success toast and the red heart.
        BackendServer.down = true;
        heart.performClick();
        waitFor("the failed favourite", () -> BackendServer.asked.contains("/v1/topic/like") && !dialog().isShowing());
        BackendServer.down = false;
        heart.performClick();
        waitFor("the favourite", () -> "收藏成功!".equals(toast()));
        assertEquals(R.drawable.btn_heart_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The favourites screen must then list exactly this one topic.
        FavorActivity favor = start(FavorActivity.class);
        TopicGridView favourites = (TopicGridView) favor.findViewById(R.id.topic_grid);
        waitForTopics(favourites, 1);
        assertTrue(shows(favourites, "通勤必备"));

        // A second tap on the heart removes the favourite: the heart turns gray and the server's
        // favourite list reports a total of 0.
        heart.performClick();
        waitFor("the unfavourite", () -> "取消收藏成功!".equals(toast()));
        assertEquals(R.drawable.btn_heart_gray, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(call("GET", "/v1/topic/favor/0/10", null, tokenOf("13800000005")).contains("\"total\":0"));
    }

    @Test
    public void sharesTheTopicOnceItHasLoaded() throws Exception {
        loginAs("13800000005");
        // The topic load fails, so topic stays unset; share and like on this screen must then do
        // nothing, and no dialog may show.
        BackendServer.down = true;
        TopicDetailActivity failed = start(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", 1L));
        waitFor("the failed topic", () -> BackendServer.asked.contains("/v1/topic/detail/1") && !dialog().isShowing());
        BackendServer.down = false;
        tap(failed, "分享");
        failed.findViewById(R.id.btn_like).performClick();
        assertFalse(dialog().isShowing());

        TopicDetailActivity detail = detail(1);
        tap(detail, "分享");
        // Once loaded, the share dialog takes the topic's title as its title.
        assertEquals("冬日暖阳 --- 大衣季", shadowOf((AlertDialog) dialog()).getTitle().toString());
    }

    @Test
    public void searchesByTag() {
        // Search opens the tag list; a tag opens its topic grid with the tag as the screen title,
        // and a topic tapped there opens its detail by id.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.btn_search).performClick();
        ActivityBuy buy = next(ActivityBuy.class);
        tap(buy, "连衣裙");
        ActivityTopicByTag byTag = next(ActivityTopicByTag.class);
        assertEquals("连衣裙", text(byTag.findViewById(R.id.nav_title)));
        TopicGridView topics = (TopicGridView) byTag.findViewById(R.id.topic_grid);
        waitForTopics(topics, 3);
        tap(topics, "模特私服");
        assertEquals(6L, nextIntent(TopicDetailActivity.class).getLongExtra("topicId", 0));
    }
}
