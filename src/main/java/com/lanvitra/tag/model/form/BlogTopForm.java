/*
 * Holder of three lists, one of Blog and two of User, with no logic; the setters keep the list
 * reference passed in and the getters return it, which is null until set.
 */
package com.lanvitra.tag.model.form;

import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.User;

import java.util.List;

public class BlogTopForm {

    /**
     * Package-private fields, reachable from this package without the accessors.
     */
    List<Blog> topBlogs;
    List<User> topChannels;
    List<User> recomendUsers;

    public List<Blog> getTopBlogs() {
        return topBlogs;
    }

    public void setTopBlogs(List<Blog> topBlogs) {
        this.topBlogs = topBlogs;
    }

    public List<User> getTopChannels() {
        return topChannels;
    }

    public void setTopChannels(List<User> topChannels) {
        this.topChannels = topChannels;
    }

    public List<User> getRecomendUsers() {
        return recomendUsers;
    }

    public void setRecomendUsers(List<User> recomendUsers) {
        this.recomendUsers = recomendUsers;
    }
}
