package com.lanvitra.tag.model.form;

import com.lanvitra.tag.model.User;

/**
 * A row of a fans or followings list; followed is whether the logged-in user follows this user.
 */
public class UserListItem {
    User user;
    boolean followed;

    public User getUser() {
        return user;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
