package com.lanvitra.tag.model;

import java.util.List;

/**
 * One page of a list: its items and the count of all items.
 */
public class PageInfo<T> {
    long total;
    List<T> items;

    public long getTotal() {
        return total;
    }

    public List<T> getItems() {
        return items;
    }
}
