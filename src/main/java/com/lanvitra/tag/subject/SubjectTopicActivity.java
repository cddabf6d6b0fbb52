/*
 * Shows the topics of a subject passed in the launching Intent as a list. onCreate reads the
 * serializable "subject" extra, inflates the layout and sends a GET for that subject's topics to
 * the configured host. The success callback parses the JSON array into Topic objects, stores them
 * on the subject and binds a SubjectTopicAdapter. Tapping a row's detail opens TopicDetailActivity
 * with that topic's id. The subject must be read before doRequestLoadTopics runs, because its id
 * builds the request URL.
 */
package com.lanvitra.tag.subject;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.model.Subject;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.subject.adapter.SubjectTopicAdapter;
import com.lanvitra.tag.topic.TopicDetailActivity;

import java.lang.reflect.Type;
import java.util.List;

public class SubjectTopicActivity extends BasicActivity {
    ListView listView;
    Subject subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must set this extra, because doRequestLoadTopics reads subject.getId()
        // straight after.
        subject = (Subject) getIntent().getSerializableExtra("subject");
        setContentView(R.layout.activity_subject_topic);
        listView = (ListView) this.findViewById(R.id.listView);
        doRequestLoadTopics();
    }

    private void doRequestLoadTopics(){
        // %d prints the id as a decimal integer, so a subject with id 12 gives
        // "/v1/subject/12/topics".
        String router = String.format("/v1/subject/%d/topics", subject.getId());
        String url = this.getString(R.string.host) + router;

        // The indicator is hidden first thing in onSuccess.
        showLoading();

        TagApplication tagApplication = TagApplication.getInstance();
        tagApplication.get(url, new TagApplication.ServiceListener(){

            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                hideLoading();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Dates in the response are parsed at day precision with this pattern.
                gsonBuilder.setDateFormat("yyyy-MM-dd");
                Gson gson = gsonBuilder.create();
                // The anonymous TypeToken subclass keeps the generic List<Topic> type at runtime,
                // so Gson builds Topic elements rather than generic maps.
                Type type = new TypeToken<List<Topic>>(){}.getType();
                List<Topic> topics = gson.fromJson(responseString, type);
                // The adapter reads topics through the subject, so they must be stored on it
                // before the adapter is built.
                subject.setTopics(topics);
                SubjectTopicAdapter adapter = new SubjectTopicAdapter(subject, SubjectTopicActivity.this);
                listView.setAdapter(adapter);
                adapter.setListener(new SubjectTopicAdapter.SubjectTopicAdapterListener() {
                    @Override
                    public void doDetailClick(Topic topic) {

                        Intent intent = new Intent(SubjectTopicActivity.this, TopicDetailActivity.class);
                        // TopicDetailActivity reads this key with getLongExtra and falls back to 0
                        // when it is absent.
                        intent.putExtra("topicId", topic.getId());
                        SubjectTopicActivity.this.startActivity(intent);

                    }
                });

            }

        });

    }



}
