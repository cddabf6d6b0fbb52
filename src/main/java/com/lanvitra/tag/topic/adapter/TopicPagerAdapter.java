package com.lanvitra.tag.topic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitra.tag.topic.TopicGridView;

import java.util.List;

/**
 * Pages over the topic grids; page i is gridViews.get(i).
 */
public class TopicPagerAdapter extends PagerAdapter {
    Context context;
    List<TopicGridView> gridViews;

    public TopicPagerAdapter(Context context, List<TopicGridView> gridViews) {
        this.context = context;
        this.gridViews = gridViews;
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TopicGridView view = gridViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
