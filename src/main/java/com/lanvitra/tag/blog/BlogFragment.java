/*
 * Shows a two-page blog feed: page 0 lists the latest posts with a list header, and page 1 lists
 * posts from followed users, each page a BlogListView that asks this fragment for its paged URLs
 * and reports taps back to it. Two tab labels and an underline view track the selected page
 * through typeIndex, which both tab clicks and pager swipes update via doTypeChanged. Likes,
 * unlikes and new posts require a logged-in User.me(), otherwise the login screen opens. Between
 * onCreate and onDestroy the fragment is registered on the default EventBus, which drives feed
 * reloads, the bell badge and the new-post tip.
 */
package com.lanvitra.tag.blog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.MainActivity;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicFragment;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.blog.adapter.BlogPagerAdapter;
import com.lanvitra.tag.blog.comp.BlogListView;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.utils.DensityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BlogFragment extends BasicFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener{
    ViewPager blogPager;
    /**
     * Tab labels in page order, so index 0 is the latest tab and index 1 the followed tab,
     * matching pager positions.
     */
    List<TextView> typeViews;
    /**
     * Index of the selected tab, kept equal to the pager's current item; doTypeChanged compares
     * against it to skip redundant work.
     */
    int typeIndex;
    View line;
    /**
     * Root views of the pager pages; the event handlers and toMe reach the latest feed through
     * get(0), so this order must stay fixed.
     */
    List<View> blogListViews;
    TextView badgeCount;
    TextView newBlogCountTip;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog, container, false);
        View btnBell = view.findViewById(R.id.btn_bell);
        btnBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });
        badgeCount = (TextView)view.findViewById(R.id.badge_count);
        // Runs only after badgeCount is assigned, because updateBadgeCount writes to it straight
        // away.
        updateBadgeCount();

        typeIndex = 0;
        line = view.findViewById(R.id.line);
        typeViews = new ArrayList<>();
        typeViews.add((TextView)view.findViewById(R.id.blog_new));
        typeViews.add((TextView)view.findViewById(R.id.blog_followed));
        for (TextView textView : typeViews) {
            textView.setOnClickListener(this);
        }

        blogListViews = new ArrayList<>();
        blogPager = (ViewPager)view.findViewById(R.id.blog_view_pager);

        View newView = inflater.inflate(R.layout.pager_blog_list, null);
        newBlogCountTip = (TextView)newView.findViewById(R.id.blog_tip);
        BlogListView blogListView = (BlogListView)newView.findViewById(R.id.blog_list_view);
        // Only the latest feed gets a header; its channel and recommended-user taps are handled by
        // the header listener set below.
        blogListView.setHasHeader(true);
        blogListView.setListener(new BlogListView.BlogListViewListener() {
            @Override
            public String buildURL(long start, long limit) {
                // Paged URL of the latest feed; for example start 20 and limit 10 give host +
                // "/v1/blog/20/10".
                String method= String.format("/v1/blog/%d/%d", start, limit);
                String url = getString(R.string.host) + method;
                Log.i("url:", url);
                return url;
            }

            @Override
            public void clickHeader(BlogListView listView, Blog blog) {
                Intent intent = new Intent(getActivity(), UserHomeActivity.class);
                intent.putExtra("userId", blog.getUserId());
                startActivity(intent);
            }

            @Override
            public void onItemClick(BlogListView listView, Blog blog) {
                Intent intent = new Intent(getActivity(), BlogDetailActivity.class);
                intent.putExtra("blogId", blog.getId());
                startActivity(intent);
            }

            @Override
            public void clickLike(BlogListView listView, Blog blog) {
                // With no logged-in user a like tap opens login; otherwise it sends unlike or like
                // according to the blog's current isLiked state.
                User me = User.me();
                if(me == null){
                    toLogin();
                }else{
                    if(blog.isLiked()){
                        doRequestUnLike(blog);
                    }else{
                        doRequestLike(blog);
                    }
                }
            }
            @Override
            public void clickComment(BlogListView listView, Blog blog) {
                Intent intent = new Intent(getActivity(), BlogDetailActivity.class);
                intent.putExtra("blogId", blog.getId());
                // Same screen as an item tap, plus a flag asking the detail screen to scroll to
                // the comments.
                intent.putExtra("scrollToComment", true);
                startActivity(intent);
            }

            @Override
            public void loadFinished(BlogListView listView, long start, long limit, long total) {
                // Stores the feed's reported total under "blog.count" after each page load.
                KeyValues.addLong("blog.count", total);
            }
        });

        blogListView.setOnScrollChangedListener(new BlogListView.OnScrollChangedListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Hides the new-post tip once the list's vertical offset t drops below -130; it
                // reappears only when a later NewBlogCount event shows it.
                if(t < -130){
                    newBlogCountTip.setVisibility(View.INVISIBLE);
                }
            }
        });

        blogListView.setBlogHeaderListener(new BlogListView.BlogHeaderListener() {
            @Override
            public void clickChannel(User channel) {
                Intent intent = new Intent(getActivity(), ChannelListActivity.class);
                intent.putExtra("userId", channel.getId());
                intent.putExtra("userName", channel.getName());
                startActivity(intent);
            }

            @Override
            public void clickRecommendUser(User user) {
                Intent intent = new Intent(getActivity(), UserHomeActivity.class);
                intent.putExtra("userId", user.getId());
                startActivity(intent);
            }
        });
        // Added first, so it becomes pager position 0.
        blogListViews.add(newView);

        View followView = inflater.inflate(R.layout.pager_blog_list, null);
        BlogListView followListView = (BlogListView) followView.findViewById(R.id.blog_list_view);
        followListView.setListener(new BlogListView.BlogListViewListener() {
            @Override
            public String buildURL(long start, long limit) {
                // Same paging scheme as the latest feed, under "/v1/blog/followed/start/limit".
                String method= String.format("/v1/blog/followed/%d/%d", start, limit);
                String url = getString(R.string.host) + method;
                return url;
            }

            @Override
            public void clickHeader(BlogListView listView, Blog blog) {
                Intent intent = new Intent(getActivity(), UserHomeActivity.class);
                intent.putExtra("userId", blog.getUserId());
                startActivity(intent);
            }

            @Override
            public void onItemClick(BlogListView listView, Blog blog) {
                Intent intent = new Intent(getActivity(), BlogDetailActivity.class);
                intent.putExtra("blogId", blog.getId());
                startActivity(intent);
            }

            @Override
            public void clickLike(BlogListView listView, Blog blog) {
                User me = User.me();
                if(me == null){
                    toLogin();
                }else{
                    if(blog.isLiked()){
                        doRequestUnLike(blog);
                    }else{
                        doRequestLike(blog);
                    }
                }
            }

            @Override
            public void clickComment(BlogListView listView, Blog blog) {
                Intent intent = new Intent(getActivity(), BlogDetailActivity.class);
                intent.putExtra("blogId", blog.getId());
                intent.putExtra("scrollToComment", true);
                startActivity(intent);
            }

            @Override
            public void loadFinished(BlogListView listView, long start, long limit, long total) {

            }
        });
        // Added second, so it becomes pager position 1.
        blogListViews.add(followView);

        blogPager.setAdapter(new BlogPagerAdapter(getActivity(), blogListViews));
        // Page changes come back to onPageSelected, which keeps the tabs and underline in step
        // with swipes.
        blogPager.setOnPageChangeListener(this);

        ImageView btnAddImageView = (ImageView)view.findViewById(R.id.btn_add);
        btnAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing a new post needs a logged-in user; otherwise the login screen opens.
                User me = User.me();
                if(me != null){
                    Intent intent = new Intent(getActivity(), BlogAddActivity.class);
                    startActivity(intent);
                }else{
                    toLogin();
                }
            }
        });
        return view;
    }

    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Stores MainActivity in the application's popActivity field before opening login.
        TagApplication.getInstance().popActivity = MainActivity.class;
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the onEvent handlers receive events only
        // while the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void toMe() {
        super.toMe();
        Log.i("BlogFragment:", "toMe");
        // Looks up the latest feed's list now and calls its toMe 500 ms later through a Handler on
        // the calling thread.
        final BlogListView firstView = (BlogListView)blogListViews.get(0).findViewById(R.id.blog_list_view);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firstView.toMe();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        Log.i("TopicFragment", "onTypeClick");
        // Maps each tab label's id to its pager index; clicks from other views fall through
        // without effect.
        switch (v.getId()){
            case R.id.blog_new:{
                doTypeChanged(0);
            }break;
            case R.id.blog_followed:{
                doTypeChanged(1);
            }break;
        }
    }

    /**
     * Moves the underline, restyles the tabs and switches the page; it does nothing when index
     * equals typeIndex, so selecting the current tab or being called back from onPageSelected has
     * no effect.
     */
    private void doTypeChanged(final int index) {
        if(typeIndex != index){
            // Each tab is 50 dp wide in the underline's offsets, so moving from tab 0 to tab 1
            // animates from 0 px to dip2px(50) px.
            int fromDeltaX = (int) (typeIndex * DensityUtils.dip2px(getActivity(), 50));
            int toDeltaX = (int) (index * DensityUtils.dip2px(getActivity(), 50));
            TranslateAnimation animation = new TranslateAnimation(fromDeltaX, toDeltaX, 0, 0);
            // typeIndex is overwritten right after the animation starts, so the old index is
            // captured here for the end callback that restyles the tabs.
            final int fromTypeIndex = typeIndex;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TextView fromTextView = typeViews.get(fromTypeIndex);
                    TextView toTextView = typeViews.get(index);
                    fromTextView.setTextColor(getResources().getColor(R.color.tab_gray));
                    fromTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_big));
                    toTextView.setTextColor(getResources().getColor(R.color.red));
                    toTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_big_x2));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Keeps the underline at its end offset after the animation, because the view itself
            // is never moved.
            animation.setFillAfter(true);
            animation.setDuration(500);
            line.startAnimation(animation);
            // Updated before setCurrentItem, so the onPageSelected it triggers reaches
            // doTypeChanged with an equal index and returns without looping.
            typeIndex = index;
            blogPager.setCurrentItem(index, true);
        }
    }

    private void updateBadgeCount() {
        // A missing "all.badge" counts as 0, which hides the badge.
        long count = KeyValues.intForKey("all.badge", 0);
        if(count > 0){
            // Caps the shown number, so 150 pending messages display as "99".
            if(count > 99) count = 99;
            badgeCount.setVisibility(View.VISIBLE);
            badgeCount.setText(count + "");
        }else{
            badgeCount.setVisibility(View.INVISIBLE);
        }
    }

    private void doRequestLike(final Blog blog) {
        // Sends a GET to "/v1/blog/<id>/like"; the reply is only logged.
        String method= String.format("/v1/blog/%d/like", blog.getId());
        String url = getString(R.string.host) + method;
        TagApplication tagApplication = TagApplication.getInstance();
        tagApplication.get(url, new TagApplication.ServiceListener(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.i("response", response);
            }
        });
    }

    private void doRequestUnLike(final Blog blog) {
        // Sends a GET to "/v1/blog/<id>/unlike" and ignores the reply.
        String method= String.format("/v1/blog/%d/unlike", blog.getId());
        String url = getString(R.string.host) + method;
        TagApplication tagApplication = TagApplication.getInstance();
        tagApplication.get(url, new TagApplication.ServiceListener(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Calls toMe on the list of the newly shown page, then syncs the tabs; after a tab click
        // doTypeChanged has already set typeIndex, so that second call does nothing.
        BlogListView blogListView = (BlogListView) blogListViews.get(position).findViewById(R.id.blog_list_view);
        blogListView.toMe();
        doTypeChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void onEvent(EventBusClass.BlogAdd blogAdd){
        // A newly added post reloads only the latest feed.
        BlogListView blogListView = (BlogListView)blogListViews.get(0).findViewById(R.id.blog_list_view);
        blogListView.reload();
    }

    public void onEvent(EventBusClass.BadgeAllChanged badgeAllChanged){
        updateBadgeCount();
    }

    public void onEvent(EventBusClass.NewBlogCount newBlogCount){
        BlogListView blogListView = (BlogListView)blogListViews.get(0).findViewById(R.id.blog_list_view);
        // The tip is updated only after the latest feed has finished its first load; a positive
        // count shows the count in the tip, and zero or less hides it.
        if(blogListView.isFirstLoaded()){
            if(newBlogCount.count > 0) {
                String text = String.format("有%d条新帖子,下拉刷新查看~", newBlogCount.count);
                newBlogCountTip.setText(text);
                newBlogCountTip.setVisibility(View.VISIBLE);
            }else{
                newBlogCountTip.setVisibility(View.INVISIBLE);
            }
        }
    }
}
