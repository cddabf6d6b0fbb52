/*
 * Carries one product as plain Serializable fields. id is the only field with a setter, so it is
 * the only value a caller can change after the object is built.
 */
package com.lanvitra.tag.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product; ownerId is the user who added it. clickUrl is the buy link, url the plain one.
 */
public class Product implements Serializable {
    long id;
    long ownerId;
    String title;
    String content;
    /**
     * A double, so a price is binary floating point and may not hold an exact decimal amount.
     */
    double price;
    List<String> photos;
    String cover;
    String rectCover;
    String clickUrl;
    String url;

    public long getId() {
        return id;
    }

    /**
     * The sole setter; the other fields keep the values the object was built with.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public double getPrice() {
        return price;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getCover() {
        return cover;
    }

    public String getRectCover() {
        return rectCover;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getUrl() {
        return url;
    }
}
