package com.lanvitra.tag.model;

import java.io.Serializable;
import java.util.List;

/**
 * The girl of a show; content is her signature line.
 */
public class Girl implements Serializable {
    String name;
    String header;
    String content;
    List<String> photos;

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPhotos() {
        return photos;
    }
}
