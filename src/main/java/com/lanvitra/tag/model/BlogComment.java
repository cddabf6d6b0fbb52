package com.lanvitra.tag.model;

import java.io.Serializable;

/**
 * A comment on a blog; userId is its author. Lists of one user's comments also carry the blog.
 */
public class BlogComment implements Serializable {
    long id;
    long userId;
    long blogId;
    User user;
    Blog blog;
    String comment;
    long ctime;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public long getBlogId() {
        return blogId;
    }

    public User getUser() {
        return user;
    }

    public Blog getBlog() {
        return blog;
    }

    public String getComment() {
        return comment;
    }

    public long getCtime() {
        return ctime;
    }
}
