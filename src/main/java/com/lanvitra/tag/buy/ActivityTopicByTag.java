/*
 * Lists the topics for one tag in a paged grid. onCreate reads the tag id and name from the
 * launching intent and gives the grid a listener that builds each page URL from the tag id and
 * opens a topic's detail screen on tap. It then titles the navigation bar with the tag name and
 * starts the grid half a second later.
 */
package com.lanvitra.tag.buy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.Navigation;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.topic.TopicDetailActivity;
import com.lanvitra.tag.topic.TopicGridView;

public class ActivityTopicByTag extends BasicActivity {
    TopicGridView topicGridView;
    Navigation navigation;
    int tagId;
    String tagName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagName = getIntent().getStringExtra("tagName");
        // A missing tagId extra yields 0, which then goes into every page URL.
        tagId = getIntent().getIntExtra("tagId", 0);

        setContentView(R.layout.activity_topic_by_tag);
        topicGridView = (TopicGridView) findViewById(R.id.topic_grid);
        topicGridView.setOnTopicListener(new TopicGridView.OnTopicGridViewListener() {
            @Override
            public void onClick(TopicGridView topicGridView, Topic topic) {
                Intent intent = new Intent(ActivityTopicByTag.this, TopicDetailActivity.class);
                intent.putExtra("topicId", topic.getId());
                startActivity(intent);
            }

            @Override
            public String buildURL(TopicGridView topicGridView, long start, long limit) {
                String method = String.format("/v1/topic/by/tag/%d/%d/%d", tagId, start, limit);
                return getString(R.string.host) + method;
            }

        });

        navigation = (Navigation) findViewById(R.id.nav);
        navigation.setTitle(tagName);

        // The Handler is created on the main thread here, so toMe runs there after the 500 ms
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topicGridView.toMe();
            }
        }, 500);

    }
}
