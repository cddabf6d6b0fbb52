/*
 * Shows a topic's photos in a full-screen pager. The topic arrives as JSON in the "topic" extra,
 * and the screen opens at the 1-based "page" extra. onCreate parses the topic with the date
 * pattern it was written with, sets the page label, binds TopicDetailPhotoPagerAdapter and jumps
 * to index page − 1 without animation. Swipes keep page and the label in step. A tap on a photo
 * posts the current page as a TopicPage event and closes the screen, so TopicDetailActivity moves
 * its own pager to match.
 */
package com.lanvitra.tag.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.topic.adapter.TopicDetailPhotoPagerAdapter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

public class TopicDetailPhotoActivity extends BasicActivity implements ViewPager.OnPageChangeListener, TopicDetailPhotoPagerAdapter.TopicDetailPhotoPagerAdapterListener {

    ViewPager viewPager;
    TopicDetailPhotoPagerAdapter adapter;
    TextView pageTextView;
    int page;
    Topic topic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullscreen();
        Intent intent = getIntent();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd");
        Gson gson = gsonBuilder.create();
        String topicString = intent.getStringExtra("topic");
        Type type = new TypeToken<Topic>(){}.getType();
        topic = gson.fromJson(topicString, type);
        // Defaults to 1, the first item, when the extra is missing.
        page = intent.getIntExtra("page", 1);
        setContentView(R.layout.activity_topic_detail_photo);
        pageTextView = (TextView) this.findViewById(R.id.topic_photo_page_tv);
        // Needs only the topic and the label, so it can run before the pager is set up.
        setPage();
        viewPager = (ViewPager) this.findViewById(R.id.topic_detail_photo_vp);
        viewPager.setOnPageChangeListener(this);
        adapter = new TopicDetailPhotoPagerAdapter(TopicDetailPhotoActivity.this, topic);
        adapter.setListener(this);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the index exists; for example, page 3 selects index 2.
        viewPager.setCurrentItem(page - 1, false);
    }

    private void setPage(){
        int total = topic.getProducts().size() + 1;
        pageTextView.setText(page + " / " + total);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // For example, pager index 0 becomes page 1.
        page = i + 1;
        setPage();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void doViewClick(TopicDetailPhotoPagerAdapter adapter) {
        // tell the detail screen which page to return to
        EventBusClass.TopicPage topicPage = new EventBusClass.TopicPage();
        topicPage.page = page;
        // Posted before finish, and delivered to TopicDetailActivity's onEvent(TopicPage) while
        // that activity is registered.
        EventBus.getDefault().post(topicPage);
        finish();
    }
}
