package com.lanvitra.tag.model.form;

/**
 * Unread counts: comments to the user, new fans, and their sum.
 */
public class BadgeCount {
    int count;
    int commentCount;
    int followerCount;

    public int getCount() {
        return count;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }
}
