/*
 * Holds one post as plain fields. Getters cover every field, but setters exist only for likeCount,
 * liked, followed and products. No constructor or other setter assigns the rest, so they keep
 * whatever values the object was built with. Being Serializable, a whole post can be passed as an
 * Intent extra.
 */
package com.lanvitra.tag.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post. ctime is in epoch milliseconds. liked and followed are the logged-in user's; comments
 * (newest first) and products come with the detail only.
 */
public class Blog implements Serializable {
    long id;
    long userId;
    User user;
    String title;
    String content;
    List<String> photos;
    long ctime;
    long readCount;
    long commentCount;
    long likeCount;
    /**
     * A plain number kept apart from products, so a count is available even where the products
     * list is absent.
     */
    long productCount;
    boolean liked;
    boolean followed;
    List<BlogComment> comments;
    List<Product> products;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public long getCtime() {
        return ctime;
    }

    public long getReadCount() {
        return readCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    /**
     * Changes only the count and leaves liked alone, so the caller must keep the two in step.
     */
    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getProductCount() {
        return productCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public List<BlogComment> getComments() {
        return comments;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Stores the given list reference as is; later changes to that list show here too.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
