/*
 * Binds a list of Blog entries to list rows, inflating item_my_blog_list only when no recycled
 * view is passed and caching its child views in a ViewHolder stored as the view's tag. Each bind
 * fills the title and content, loads up to four photos into fixed slots through
 * ImageUtils.to2SPath and Picasso, shows a total count when there are more photos than slots, and
 * shows an icon when the blog has products. setBlogs swaps the backing list and triggers a rebind.
 */
package com.lanvitra.tag.me.adapter;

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

public class MyBlogListViewAdapter extends BaseAdapter{
    Context context;
    List<Blog> blogs;

    public MyBlogListViewAdapter(Context context, List<Blog> blogs){
        this.context = context;
        this.blogs = blogs;
    }

    /**
     * Keeps the given list by reference and calls notifyDataSetChanged, so the attached list view
     * calls getCount and getView again against the new data.
     */
    public void setBlogs(List<Blog> blogs){
        this.blogs = blogs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The blog list must not be null, since its size is read directly.
        return blogs.size();
    }

    @Override
    public Object getItem(int position) {
        return blogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than identifying a blog.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Inflation and the findViewById lookups happen once per new row view; recycled views
        // reuse the cached holder.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_blog_list, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.iconDress = (ImageView) convertView.findViewById(R.id.icon_dress);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content);
            // The slots are stored in order image1 to image4, so slot i shows photo i.
            viewHolder.imageViews = new ArrayList<ImageView>();
            ImageView view = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.imageViews.add(view);
            view = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.imageViews.add(view);
            view = (ImageView) convertView.findViewById(R.id.image3);
            viewHolder.imageViews.add(view);
            view = (ImageView) convertView.findViewById(R.id.image4);
            viewHolder.imageViews.add(view);
            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.count_tip);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Blog blog = blogs.get(position);
        holder.titleTextView.setText(blog.getTitle());
        holder.contentTextView.setText(blog.getContent());
        List<String> photos = blog.getPhotos();
        int index = 0;
        // Every slot is set on every bind because the view may be recycled. With 2 photos, slots 0
        // and 1 load images and slots 2 and 3 become INVISIBLE, which keeps their space in the
        // layout.
        for(ImageView imageView0 : holder.imageViews){
            if(index < photos.size()){
                imageView0.setVisibility(View.VISIBLE);
                String url = photos.get(index);
                url = ImageUtils.to2SPath(url);
                Picasso.with(context).load(url).into(imageView0);
            }
            else{
                imageView0.setVisibility(View.INVISIBLE);
            }
            index++;
        }
        // With 6 photos, four are shown and the label reads 6 followed by the suffix. With exactly
        // 4, the label is hidden.
        if(photos.size() > holder.imageViews.size()){
            holder.countTextView.setVisibility(View.VISIBLE);
            holder.countTextView.setText(photos.size() + "张");
        }
        else{
            holder.countTextView.setVisibility(View.INVISIBLE);
        }

        // Both branches set visibility so a recycled row does not keep the icon state of another
        // blog.
        if(blog.getProductCount() > 0) {
            holder.iconDress.setVisibility(View.VISIBLE);
        }
        else{
            holder.iconDress.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder{
        public TextView titleTextView;
        public TextView contentTextView;
        public ImageView iconDress;

        List<ImageView> imageViews;

        public TextView countTextView;

    }
}
