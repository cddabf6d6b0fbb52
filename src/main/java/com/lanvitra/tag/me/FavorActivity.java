/*
 * Lists the user's favourite topics in a TopicGridView whose listener opens a topic's detail
 * screen on tap and builds the URL for each page the grid asks for, from the start offset and page
 * size it passes in. Loading is started by calling toMe on the grid half a second after onCreate.
 */
package com.lanvitra.tag.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.topic.TopicDetailActivity;
import com.lanvitra.tag.topic.TopicGridView;

public class FavorActivity extends BasicActivity {

    TopicGridView topicGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor);

        topicGridView = (TopicGridView) findViewById(R.id.topic_grid);
        topicGridView.setOnTopicListener(new TopicGridView.OnTopicGridViewListener() {
            @Override
            public void onClick(TopicGridView topicGridView, Topic topic) {
                Intent intent = new Intent(FavorActivity.this, TopicDetailActivity.class);
                // Only the topic's id is passed, under the "topicId" extra, for the detail screen
                // to use.
                intent.putExtra("topicId", topic.getId());
                startActivity(intent);
            }

            @Override
            public String buildURL(TopicGridView topicGridView, long start, long limit) {

                // The offset and the page size go into the path in order; for example, start 10
                // and limit 3 give "/v1/topic/favor/10/3".
                String restURL = String.format("/v1/topic/favor/%d/%d", start, limit);
                return getString(R.string.host) + restURL;
            }
        });

        // A Handler made in onCreate runs the Runnable on the main thread after 500 ms, so toMe is
        // called after the layout has been set up, not during onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topicGridView.toMe();
            }
        }, 500);

    }
}
