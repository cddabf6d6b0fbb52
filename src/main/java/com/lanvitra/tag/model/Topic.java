/*
 * Holds one topic as plain Serializable fields. liked is the only field a caller can change
 * afterwards, through its setter.
 */
package com.lanvitra.tag.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A topic: a cover image with its products. liked means it is among the logged-in user's favourites.
 */
public class Topic implements Serializable {
    long id;
    String title;
    String subTitle;
    String content;
    String contentImage;
    String rectContentImage;
    /**
     * The like count is separate from liked, and setLiked below leaves it unchanged.
     */
    long likeNum;
    boolean liked;
    /**
     * Unlike Blog, whose ctime is a long of epoch milliseconds, this is a Date object.
     */
    Date ctime;
    People people;
    User user;
    List<Product> products;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }

    public String getContentImage() {
        return contentImage;
    }

    public String getRectContentImage() {
        return rectContentImage;
    }

    public long getLikeNum() {
        return likeNum;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Flips only the flag; likeNum has no setter, so any displayed count must be adjusted
     * elsewhere.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Date getCtime() {
        return ctime;
    }

    public People getPeople() {
        return people;
    }

    public User getUser() {
        return user;
    }

    public List<Product> getProducts() {
        return products;
    }
}
