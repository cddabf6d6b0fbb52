/*
 * Pages through one blog's photos in a ViewPager, one page per photo URL. Page views are cached by
 * position: instantiateItem reuses or inflates the view, loads the photo and adds it to the
 * container, while destroyItem takes the view off the container but leaves it in the map for later
 * reuse. Taps on any page go to an optional listener.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class BlogPhotoPagerAdapter extends PagerAdapter {
    public static interface BlogPhotoPagerAdapterListener{
        void doViewClick(BlogPhotoPagerAdapter adapter);
    }

    Context context;
    /**
     * Page views keyed by position; entries are never removed, so a page keeps its view across
     * destroy and re-create.
     */
    Map<Integer ,View> views;
    Blog blog;
    BlogPhotoPagerAdapterListener listener;
    public BlogPhotoPagerAdapter(Context context, Blog blog) {
        this.context = context;
        this.blog = blog;
        this.views=new HashMap<>();
    }

    @Override
    public int getCount() {
        return blog.getPhotos().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by its own View, which is what instantiateItem returns.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view=views.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_blog_photo, null);
        }
        String url=blog.getPhotos().get(position);
        url=ImageUtils.toSizeIn1000(url);
        ImageView imageView = (ImageView) view.findViewById(R.id.blog_photo);
        Picasso.with(context).load(url).into(imageView);
        views.put(position, view);
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.doViewClick(BlogPhotoPagerAdapter.this);
                }
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position; it is the same view instantiateItem returned for that
        // position.
        View view=views.get(position);
        container.removeView(view);
    }

    public BlogPhotoPagerAdapterListener getListener() {
        return listener;
    }

    public void setListener(BlogPhotoPagerAdapterListener listener) {
        this.listener = listener;
    }
}
