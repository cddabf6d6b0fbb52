/*
 * Backs a ViewPager of full images for one topic: position 0 loads the topic's content image and
 * each later position loads one product's cover, giving one page per product plus one. Pages share
 * a single layout and are cached by position in views. Every instantiateItem call, whether the
 * view is cached or not, reloads the image through Picasso and sets the click handler again. A tap
 * anywhere on a page goes to the single listener, which receives only the adapter.
 */
package com.lanvitra.tag.topic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.model.Topic;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailPhotoPagerAdapter extends PagerAdapter {

    Topic topic;

    Context context;

    Map<Integer, View> views;

    TopicDetailPhotoPagerAdapterListener listener;

    public TopicDetailPhotoPagerAdapter(Context context, Topic topic) {
        this.context = context;
        this.topic = topic;
        views = new HashMap<>();
    }

    @Override
    public int getCount() {
        return topic.getProducts().size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url;

        View cacheView = views.get(position);
        if (cacheView == null) {
            cacheView = LayoutInflater.from(context).inflate(R.layout.item_topic_detail_photo, null);
        }

        // No rect-image fallback is used here; each URL is taken as is. Position 1 shows the cover
        // of product index 0.
        if (position == 0) {
            url = topic.getContentImage();
        } else {
            Product product = topic.getProducts().get(position - 1);
            url = product.getCover();
        }

        ImageView imageView = (ImageView) cacheView.findViewById(R.id.topic_photo);
        Picasso.with(context).load(url).into(imageView);

        views.put(position, cacheView);
        container.addView(cacheView);
        // Setting the handler again on a cached view replaces the earlier one, so each page keeps
        // exactly one handler.
        cacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doViewClick(TopicDetailPhotoPagerAdapter.this);
                }
            }
        });

        return cacheView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed from the container but kept in views, ready for reuse when the page
        // comes back.
        View view = views.get(position);
        container.removeView(view);
    }

    public TopicDetailPhotoPagerAdapterListener getListener() {
        return listener;
    }

    public void setListener(TopicDetailPhotoPagerAdapterListener listener) {
        this.listener = listener;
    }

    public interface TopicDetailPhotoPagerAdapterListener {
        public void doViewClick(TopicDetailPhotoPagerAdapter adapter);
    }
}
