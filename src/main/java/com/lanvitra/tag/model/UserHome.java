/*
 * Plain holder of a User, two long counts and a followed flag, with a getter and setter per field
 * and no logic between them.
 */
package com.lanvitra.tag.model;

public class UserHome {

    /**
     * The fields are package-private, so code in this package can read them without the accessors.
     */
    User user;
    long fanCount;
    long personCount;
    boolean followed;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getFanCount() {
        return fanCount;
    }

    public void setFanCount(long fanCount) {
        this.fanCount = fanCount;
    }

    public long getPersonCount() {
        return personCount;
    }

    public void setPersonCount(long personCount) {
        this.personCount = personCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
