package com.lanvitra.tag.model;

/**
 * One user's tip on a show.
 */
public class ShowCoin {
    long userId;
    User user;
    long coin;

    public long getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }

    public long getCoin() {
        return coin;
    }
}
