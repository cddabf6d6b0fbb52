/*
 * Shows a fixed list of ready-made views as pages, so page i is views.get(i). The pager adds each
 * view to its container when the page is created and removes it when destroyed, and the view
 * itself serves as the page's key.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the given views; page i is views.get(i).
 */
public class BlogPagerAdapter extends PagerAdapter {
    Context context;
    List<? extends View> views;

    public BlogPagerAdapter(Context context, List<? extends View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The same view object is reused each time its page is recreated, so it must be out of the
        // container first, which destroyItem ensures.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
