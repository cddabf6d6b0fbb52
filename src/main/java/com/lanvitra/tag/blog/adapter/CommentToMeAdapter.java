/*
 * Lists comments left on blogs, each row showing the commenter, the comment and a summary of the
 * commented blog. getView binds one BlogComment into a recycled row through a ViewHolder tag and
 * wires three taps (avatar, reply button, blog summary) to an optional listener that receives the
 * adapter and the comment. setComments swaps the backing list and triggers a redraw.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.BlogComment;
import com.lanvitra.tag.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentToMeAdapter extends BaseAdapter {
    CommentToMeAdapterListener listener;
    Context context;
    /**
     * Read by getCount and getView, so it must not be null; setComments replaces the reference
     * rather than copying.
     */
    List<BlogComment> comments;
    public CommentToMeAdapter(Context context, List<BlogComment> comments) {
        this.context = context;
        this.comments=comments;
    }

    public void setComments(List<BlogComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row looks up its child views once and stores them as the tag; a recycled row
        // reads that tag back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comment_to_me, null);
            viewHolder=new ViewHolder();
            viewHolder.header= (ImageView) convertView.findViewById(R.id.header);
            viewHolder.name= (TextView) convertView.findViewById(R.id.name);
            viewHolder.time= (TextView) convertView.findViewById(R.id.time);
            viewHolder.btnRep= (TextView) convertView.findViewById(R.id.btn_rep);
            viewHolder.comment= (TextView) convertView.findViewById(R.id.comment);
            viewHolder.photo= (ImageView) convertView.findViewById(R.id.photo);
            viewHolder.title= (TextView) convertView.findViewById(R.id.title);
            viewHolder.content= (TextView) convertView.findViewById(R.id.content);
            viewHolder.blogLayout= convertView.findViewById(R.id.blog_layout);

            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }

        // Final so the handlers below capture this row's comment; each bind replaces the
        // listeners, so a recycled row reports its current comment.
        final BlogComment blogComment=comments.get(position);

        // Every comment needs a user and a blog here, since both are dereferenced without checks.
        Picasso.with(context).load(blogComment.getUser().getHeader()).into(viewHolder.header);

        viewHolder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.doHeaderClick(CommentToMeAdapter.this,blogComment);
                }
            }
        });

        viewHolder.name.setText(blogComment.getUser().getName());
        String timeTag = DateUtils.timeTag(blogComment.getCtime());
        viewHolder.time.setText(timeTag);
        viewHolder.btnRep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.doRepClick(CommentToMeAdapter.this,blogComment);
                }
            }
        });

        viewHolder.comment.setText(blogComment.getComment());
        viewHolder.title.setText(blogComment.getBlog().getTitle());
        viewHolder.content.setText(blogComment.getBlog().getContent());
        List<String> photos = blogComment.getBlog().getPhotos();
        // Only the blog's first photo is shown, so its photo list needs at least one entry.
        Picasso.with(context).load(photos.get(0)).into(viewHolder.photo);
        viewHolder.blogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.doBlogClick(CommentToMeAdapter.this,blogComment);
                }
            }
        });

        return convertView;
    }

    public void setListener(CommentToMeAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Child views of one comment row, kept as the row's tag.
     */
    class ViewHolder{
        ImageView header;
        TextView name;
        TextView time;
        TextView btnRep;
        TextView comment;
        ImageView photo;
        TextView title;
        TextView content;
        View blogLayout;
    }

    /**
     * Tap callbacks for a comment row, each given this adapter and the row's comment.
     */
    public  interface CommentToMeAdapterListener{
        void doRepClick(CommentToMeAdapter adapter, BlogComment comment);

        void doHeaderClick(CommentToMeAdapter adapter, BlogComment comment);

        void doBlogClick(CommentToMeAdapter adapter, BlogComment comment);
    }
}
