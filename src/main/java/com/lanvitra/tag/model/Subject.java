package com.lanvitra.tag.model;

import java.io.Serializable;
import java.util.List;

/**
 * A banner subject. Type 0 lists its topics in the app; any other type is the web page at url.
 */
public class Subject implements Serializable {
    long id;
    int type;
    String cover;
    String content;
    String url;
    List<Topic> topics;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getCover() {
        return cover;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }
}
