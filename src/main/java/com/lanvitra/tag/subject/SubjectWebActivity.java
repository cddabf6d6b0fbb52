package com.lanvitra.tag.subject;

import com.lanvitra.tag.model.Subject;
import com.lanvitra.tag.topic.TaobaoActivity;

/**
 * A banner subject that is a web page, from the "subject" extra.
 */
public class SubjectWebActivity extends TaobaoActivity {

    @Override
    protected String pageTitle() {
        return subject().getContent();
    }

    @Override
    protected String pageUrl() {
        return subject().getUrl();
    }

    private Subject subject() {
        return (Subject) getIntent().getSerializableExtra("subject");
    }
}
