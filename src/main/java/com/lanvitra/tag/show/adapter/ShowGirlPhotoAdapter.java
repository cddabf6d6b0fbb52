/*
 * Pages through a list of photo URLs in a ViewPager. Each page is a view inflated from
 * item_girl_photo, and the view doubles as the page's key object. The photos list must not be
 * null, because getCount reads its size.
 */
package com.lanvitra.tag.show.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvitra.tag.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One full-screen page per photo of a girl.
 */
public class ShowGirlPhotoAdapter extends PagerAdapter {
    Context context;
    List<String> photos;

    public ShowGirlPhotoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and then attached by hand below, because the pager, not the
        // inflater, owns the attachment.
        View view = LayoutInflater.from(context).inflate(R.layout.item_girl_photo, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.photo);
        // Picasso loads the image asynchronously, so the page may appear before its photo does.
        Picasso.with(context).load(photos.get(position)).into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView from instantiateItem, so only pages near the current one stay
        // attached.
        container.removeView((View) object);
    }
}
