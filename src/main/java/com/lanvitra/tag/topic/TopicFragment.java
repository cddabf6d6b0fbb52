/*
 * Shows five topic categories as a row of tabs above a swipeable pager, with one TopicGridView
 * page per tab and a sliding underline marking the selected tab. onCreateView wires the tabs and
 * the search button, and onActivityCreated builds the pager pages. Tab clicks and settled pager
 * swipes both go through doTypeChanged, which moves the underline, restyles the tabs and keeps
 * typeIndex and the pager in step. The fragment also acts as the listener for every grid: it
 * builds each grid's request URL from that grid's position in gridViews, and it opens the detail
 * screen for a tapped topic. Only page 0 gets the banner listener and the resume/pause banner
 * rotation.
 */
package com.lanvitra.tag.topic;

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

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicFragment;
import com.lanvitra.tag.buy.ActivityBuy;
import com.lanvitra.tag.model.Subject;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.subject.SubjectTopicActivity;
import com.lanvitra.tag.subject.SubjectWebActivity;
import com.lanvitra.tag.topic.adapter.TopicPagerAdapter;
import com.lanvitra.tag.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BasicFragment implements View.OnClickListener, TopicGridView.OnTopicGridViewListener {

    /**
     * Underline view under the tab row; doTypeChanged slides it horizontally to the selected tab.
     */
    View line;
    /**
     * Index of the highlighted tab, 0 to 4. It is the same index used in typeViews, gridViews and
     * the pager.
     */
    int typeIndex;
    List<TextView> typeViews;
    List<TopicGridView> gridViews;
    ViewPager topicViewPager;
    TopicPagerAdapter topicPagerAdapter;
    ImageView btnSearch;

    public TopicFragment() {
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, container, false);

        typeIndex = 0;
        line = view.findViewById(R.id.line);

        // The order of these adds sets each tab's index, so it must match the switch in onClick
        // and the page order built in initViewPager.
        typeViews = new ArrayList<>();
        typeViews.add((TextView) view.findViewById(R.id.type_new));
        typeViews.add((TextView) view.findViewById(R.id.type_mingxing));
        typeViews.add((TextView) view.findViewById(R.id.type_mote));
        typeViews.add((TextView) view.findViewById(R.id.type_daren));
        typeViews.add((TextView) view.findViewById(R.id.type_jiepai));

        for (TextView textView : typeViews) {
            textView.setOnClickListener(this);
        }

        btnSearch = (ImageView) view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityBuy.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // gridViews is filled in onActivityCreated, which the fragment lifecycle runs before
        // onResume. Only page 0 is told to rotate its banner; startBanner does nothing on a grid
        // without one.
        TopicGridView topicGridView = gridViews.get(0);
        topicGridView.startBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        TopicGridView topicGridView = gridViews.get(0);
        topicGridView.stopBanner();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViewPager();
    }

    /**
     * Builds the five grid pages and registers this fragment as their topic listener. It hooks
     * pager scroll state to the tabs, adds banner click handling on page 0, and starts page 0's
     * first load.
     */
    private void initViewPager() {
        topicViewPager = (ViewPager) getView().findViewById(R.id.topic_view_pager);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        gridViews = new ArrayList<>();
        // One page per tab. Page 0 is inflated from its own layout and is the only page given a
        // banner listener below.
        for (int i=0; i< 5; i++) {
            TopicGridView topicGridView;
            if (i == 0)
                topicGridView = (TopicGridView) inflater.inflate(R.layout.grid_topic_new, null);
            else
                topicGridView = (TopicGridView) inflater.inflate(R.layout.grid_topic, null);

            topicGridView.setOnTopicListener(this);
            gridViews.add(topicGridView);
        }
        topicPagerAdapter = new TopicPagerAdapter(getActivity(), gridViews);
        topicViewPager.setAdapter(topicPagerAdapter);
        topicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("onPageScrolled:", "" + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("onPageSelected:", "" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("onPageScrollSC:", "" + state);
                // The tab and lazy load are only synced once a swipe settles. toMe loads a page
                // only the first time it is shown. doTypeChanged is a no-op when the tab already
                // matches, as after a tab click that already moved the pager.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = topicViewPager.getCurrentItem();
                    TopicGridView topicGridView = gridViews.get(position);
                    topicGridView.toMe();
                    doTypeChanged(position);
                }
            }
        });

        TopicGridView topicGridView = gridViews.get(0);
        topicGridView.setBannerListener(new TopicGridView.BannerListener() {
            @Override
            public void doBannerClick(int position, Subject subject) {
                // Subject type 0 opens the subject's topic list. Any other type opens the web
                // screen. Both receive the whole subject as the "subject" extra.
                if (subject.getType() == 0) {
                    Intent intent = new Intent(getActivity(), SubjectTopicActivity.class);
                    intent.putExtra("subject", subject);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubjectWebActivity.class);
                    intent.putExtra("subject", subject);
                    startActivity(intent);
                }
            }
        });

        // Page 0 is never reached through a settled swipe on first show, so its first refresh is
        // started here after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topicGridView.toMe();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        Log.i("TopicFragment","onTypeClick");
        // Maps each tab id to its index in typeViews and gridViews.
        switch (v.getId()) {
            case R.id.type_new:
                doTypeChanged(0);
                break;
            case R.id.type_mingxing:
                doTypeChanged(1);
                break;
            case R.id.type_mote:
                doTypeChanged(2);
                break;
            case R.id.type_daren:
                doTypeChanged(3);
                break;
            case R.id.type_jiepai:
                doTypeChanged(4);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the underline from the current tab to tab index, restyles both tabs when the slide
     * ends, and switches the pager. The equality guard breaks the loop between this method and the
     * pager's idle callback.
     */
    private void doTypeChanged(int index) {
        if (typeIndex != index) {
            // Each tab is taken as 50 dp wide. For example, if 50 dp converts to 100 px, going
            // from tab 1 to tab 3 slides the line from 100 px to 300 px.
            int fromXDelta = typeIndex * DensityUtils.dip2px(getActivity(), 50);
            int toXDelta = index * DensityUtils.dip2px(getActivity(), 50);
            Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);

            // Copied before typeIndex is overwritten below, so the end callback still restyles the
            // tab being left.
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

            // TranslateAnimation only moves the drawing, so fillAfter keeps the line shown at its
            // end position instead of snapping back.
            animation.setFillAfter(true);
            animation.setDuration(500);
            line.startAnimation(animation);

            // typeIndex is updated before setCurrentItem, so the idle callback caused by this page
            // change finds the indexes equal and does not start a second animation.
            typeIndex = index;
            topicViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onClick(TopicGridView topicGridView, Topic topic) {
        // Only the topic id is passed; the detail screen gets it as the "topicId" extra.
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("topicId", topic.getId());
        startActivity(intent);
    }

    @Override
    public String buildURL(TopicGridView topicGridView, long start, long limit) {
        // The page's position in gridViews is the topic type sent to the server. For example, the
        // third page with start 20 and limit 10 asks the host for "/v1/topic/by/type/2/20/10".
        int index = gridViews.indexOf(topicGridView);
        String method = String.format("/v1/topic/by/type/%d/%d/%d", index, start, limit);
        return getActivity().getString(R.string.host) + method;
    }
}
