/*
 * Backs a ViewPager for one topic: page 0 shows the topic's cover, title, subtitle, creator, date
 * and an optional person card, and each later page shows one product, so there is one page per
 * product plus one. instantiateItem builds a page once, caches it by position in views, and on
 * later calls re-adds the cached view without rebinding it. Clicks on both kinds of page go to the
 * single listener field. That field is read at click time, so setListener takes effect whether it
 * is called before or after pages exist.
 */
package com.lanvitra.tag.topic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.TagImageView;
import com.lanvitra.tag.model.People;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TopicDetailPagerAdapter extends PagerAdapter {

    /**
     * Must hold a non-null product list before the pager asks for its count, because getCount and
     * getProductView both read it.
     */
    Topic topic = null;

    Context context;

    LayoutInflater inflater;

    /**
     * Page views keyed by pager position. Entries are never removed, so a page rebuilt after
     * destroyItem is the same View object with the data it was first bound to.
     */
    Map<Integer, View> views ;

    TopicDetailPagerAdapterListener listener;

    public TopicDetailPagerAdapter(Context context, Topic topic) {
        this.topic = topic;
        this.context = context;
        inflater = LayoutInflater.from(context);
        views = new HashMap<>();
    }

    @Override
    public int getCount() {
        // The extra page is the topic cover: 3 products give 4 pages, at positions 0 to 3.
        return topic.getProducts().size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // A cache hit skips both builders, so changes made to topic after a page was first built
        // do not show on that page.
        View cacheView = views.get(position);
        if (cacheView == null) {
            if (position == 0) {
                cacheView = getTopicView(inflater);
            } else {
                cacheView = getProductView(position, inflater);
            }
        }

        // The view is added to the container here, and destroyItem removes it when the page leaves
        // the pager's window.
        views.put(position, cacheView);
        container.addView(cacheView);

        return cacheView;
    }

    private View getProductView(int position, LayoutInflater inflater) {
        // Position 0 is the cover page, so position 2 maps to product index 1.
        int productIndex = position - 1;

        Product product = topic.getProducts().get(productIndex);

        final View cacheView = inflater.inflate(R.layout.item_topic_detail_product, null);

        TagImageView tagImageView = (TagImageView) cacheView.findViewById(R.id.product_cover);
        // The rect cover is preferred, and the plain cover is used when it is null or empty;
        // getTopicView picks the topic image with the same fallback.
        String cover = product.getRectCover();
        if (cover == null || cover.isEmpty()) {
            cover = product.getCover();
        }
        tagImageView.setImageURL(cover);

        tagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Callbacks receive the adapter, not the page position, so the listener has to
                    // find the current page itself.
                    listener.doPhotoClick(TopicDetailPagerAdapter.this);
                }
            }
        });

        TextView infoTextView = (TextView) cacheView.findViewById(R.id.product_info);
        infoTextView.setText(product.getContent());

        TextView priceTextView = (TextView) cacheView.findViewById(R.id.product_price);
        priceTextView.setText("￥" + product.getPrice());


        TextView btnDetailTextView = (TextView) cacheView.findViewById(R.id.product_detail);

        btnDetailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doDetailClick(TopicDetailPagerAdapter.this);
                }
            }
        });

        return cacheView;
    }

    private View getTopicView(LayoutInflater inflater) {
        final View cacheView = inflater.inflate(R.layout.item_topic_detail_cover, null);

        TagImageView tagImageView = (TagImageView) cacheView.findViewById(R.id.topic_cover);
        String cover = topic.getRectContentImage();
        if (cover == null || cover.isEmpty()) {
            cover = topic.getContentImage();
        }
        tagImageView.setImageURL(cover);
        tagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.doPhotoClick(TopicDetailPagerAdapter.this);
                }
            }
        });

        People people = topic.getPeople();
        if (people != null) {
            //topic_people
            View peopleView = cacheView.findViewById(R.id.topic_people);
            peopleView.setVisibility(View.VISIBLE);
            //people_name
            TextView nameTextView = (TextView) peopleView.findViewById(R.id.people_name);
            nameTextView.setText(people.getName());

            TextView remarkTextView = (TextView) peopleView.findViewById(R.id.people_remark);
            remarkTextView.setText(people.getDescription());
        } else {
            View peopleView = cacheView.findViewById(R.id.topic_people);
            // INVISIBLE rather than GONE keeps the person block's space, so the cover layout does
            // not shift when no person is attached.
            peopleView.setVisibility(View.INVISIBLE);
        }

        TextView titleTextView = (TextView) cacheView.findViewById(R.id.topic_title);
        String title = topic.getTitle();
        if (title != null && !title.isEmpty()) {
            titleTextView.setText(title);
        } else {
            titleTextView.setText("");
        }

        TextView subTitleTextView = (TextView) cacheView.findViewById(R.id.topic_subtitle);
        String subTitle = topic.getSubTitle();
        if (subTitle != null && !subTitle.isEmpty()) {
            subTitleTextView.setText(subTitle);
        } else {
            subTitleTextView.setText("");
        }


        TextView creatorTextView = (TextView) cacheView.findViewById(R.id.topic_creator);
        User creator = topic.getUser();
        if (creator != null) {
            // Only the creator's name follows the fixed prefix; with no user the line is left
            // empty.
            creatorTextView.setText("文案 @ " + creator.getName());
        } else {
            creatorTextView.setText("");
        }


        TextView dateTextView = (TextView) cacheView.findViewById(R.id.topic_date);
        // Formats the creation time as year-month-day, using the device's default locale and time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = topic.getCtime();
        if (date != null) {
            dateTextView.setText(dateFormat.format(date));
        } else {
            dateTextView.setText("");
        }

        return cacheView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks up the view by position instead of using object. The view stays in views so
        // instantiateItem can re-add it.
        View cacheView = views.get(position);
        if (cacheView != null) {
            container.removeView(cacheView);
        }
    }

    public TopicDetailPagerAdapterListener getListener() {
        return listener;
    }

    public void setListener(TopicDetailPagerAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the hosting screen. doPhotoClick fires from both the topic image and a
     * product image, and doDetailClick fires only from a product page's detail button.
     */
    public interface TopicDetailPagerAdapterListener {
        public void doDetailClick(TopicDetailPagerAdapter adapter);

        public void doPhotoClick(TopicDetailPagerAdapter adapter);
    }
}
