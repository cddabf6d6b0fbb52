package com.lanvitra.tag.topic.adapter;

import android.content.Context;

import com.lanvitra.tag.blog.adapter.BlogPagerAdapter;
import com.lanvitra.tag.topic.TopicGridView;

import java.util.List;

/**
 * Pages over the topic grids; page i is gridViews.get(i).
 */
public class TopicPagerAdapter extends BlogPagerAdapter {
    public TopicPagerAdapter(Context context, List<TopicGridView> gridViews) {
        super(context, gridViews);
    }
}
