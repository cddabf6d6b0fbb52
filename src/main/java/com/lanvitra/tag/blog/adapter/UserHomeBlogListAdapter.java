/*
 * Binds blog rows for a user's home list: title, content text, up to four photo thumbnails, a
 * photo-count tip and a dress icon. Inflated rows carry a ViewHolder in their tag, so a recycled
 * row skips the view lookups and is only rebound. The adapter reads whatever list it holds, so a
 * list changed in place shows its new contents once setBlogs or notifyDataSetChanged runs.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserHomeBlogListAdapter extends BaseAdapter {



    Context context;
    List<Blog> blogs;


    public UserHomeBlogListAdapter(Context context, List<Blog> blogs) {
        this.context = context;
        this.blogs = blogs;
    }

    /**
     * Callers may pass the same list object after changing it; the notify call is what makes the
     * rows redraw.
     */
    public void setBlogs(List<Blog> blogs) {
        this.blogs = blogs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return blogs.size();
    }

    @Override
    public Object getItem(int position) {
        return blogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow a blog when the list changes.
        return position;
    }

    private class ViewHolder {
        public TextView titleTextView;
        public ImageView iconDress;
        public TextView contentTextView;
        public TextView countTextView;

        /**
         * Filled with image1 to image4 in that order; the photo loop below fills them front to
         * back, and its size sets where the count tip starts.
         */
        List<ImageView> imageViews;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_home_blog_list, null);

            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.iconDress = (ImageView) convertView.findViewById(R.id.icon_dress);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content);
            viewHolder.imageViews = new ArrayList<ImageView>();
            ImageView imageView;
            imageView = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.imageViews.add(imageView);
            imageView = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.imageViews.add(imageView);
            imageView = (ImageView) convertView.findViewById(R.id.image3);
            viewHolder.imageViews.add(imageView);
            imageView = (ImageView) convertView.findViewById(R.id.image4);
            viewHolder.imageViews.add(imageView);

            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.count_tip);

            // Kept in the tag so the else branch can fetch the holder from a recycled row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        Blog blog = this.blogs.get(position);


        viewHolder.titleTextView.setText(blog.getTitle());
        viewHolder.contentTextView.setText(blog.getContent());
        List<String> photos = blog.getPhotos();
        int counter = 0;
        // Every slot is set on each bind because rows are reused; a slot left alone would keep the
        // previous blog's image. With 2 photos, slots 0 and 1 load and show, slots 2 and 3 go
        // INVISIBLE and still keep their space.
        for (ImageView imageView : viewHolder.imageViews) {
            if (counter < photos.size()) {
                imageView.setVisibility(View.VISIBLE);
                String path = photos.get(counter);
                // Each path is rewritten by ImageUtils.to2SPath before Picasso loads it.
                path = ImageUtils.to2SPath(path);
                Picasso.with(context).load(path).into(imageView);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            counter++;
        }
        // The tip only appears when photos overflow the four slots: 6 photos fill all four slots
        // and show "6张", while exactly 4 hides the tip.
        if (photos.size() > viewHolder.imageViews.size()) {
            viewHolder.countTextView.setVisibility(View.VISIBLE);
            viewHolder.countTextView.setText(photos.size()+"张");
        } else {
            viewHolder.countTextView.setVisibility(View.INVISIBLE);
        }
        // The icon shows when the blog has at least one product; any count of 0 or below hides it.
        if (blog.getProductCount() > 0) {
            viewHolder.iconDress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconDress.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


}
