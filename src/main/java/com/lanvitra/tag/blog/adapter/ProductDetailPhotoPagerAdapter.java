/*
 * Shows a product's photos as swipeable pages, one page per photo path, each page an inflated
 * layout whose image Picasso loads from the path rewritten by ImageUtils.toSizeIn1000. Page views
 * are cached by position, so a page that comes back reuses its view and only reloads the image;
 * destroyItem detaches the cached view but keeps it. A tap on a page is passed, with its position,
 * to an optional listener.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class ProductDetailPhotoPagerAdapter extends PagerAdapter {


    public interface AdapterListener {
        void doPhotoClick(ProductDetailPhotoPagerAdapter adapter, long position);
    }

    Context context;
    Product product;

    /**
     * Page views keyed by position; entries are only ever added or overwritten, so it holds at
     * most getCount views, and each is kept after the pager drops it.
     */
    Map<Integer, View> views;


    public ProductDetailPhotoPagerAdapter(Context context, Product product) {
        this.context = context;
        this.product = product;
        views = new HashMap<>();
    }

    public int getCount() {
        return this.product.getPhotos().size();
    }

    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A cached view means this position was shown before, so only the image and click handler
        // are set again.
        View view = views.get(position);

        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_product_detail_photo, null);

        }
        String imgPath = this.product.getPhotos().get(position);
        imgPath = ImageUtils.toSizeIn1000(imgPath);

        ImageView photoView = (ImageView) view.findViewById(R.id.photo);
        Picasso.with(this.context).load(imgPath).into(photoView);

        // Stored so destroyItem can find the same view from its position alone.
        views.put(position, view);

        container.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The captured int position is widened to the listener's long parameter.
                    listener.doPhotoClick(ProductDetailPhotoPagerAdapter.this, position);
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the cache instead of the object argument; both are the same view, since
        // instantiateItem stored and returned it.
        View view = views.get(position);
        container.removeView(view);
    }

    public AdapterListener getListener() {
        return listener;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    AdapterListener listener;
}
