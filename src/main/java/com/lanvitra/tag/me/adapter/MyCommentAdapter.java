/*
 * Reuses the comments-to-me list for the user's own comments. It hides each row's reply button and
 * handles the base adapter's clicks itself: reply and avatar taps do nothing, and a blog tap is
 * forwarded to a MyCommentAdapterListener if one is set.
 */
package com.lanvitra.tag.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitra.tag.R;
import com.lanvitra.tag.blog.adapter.CommentToMeAdapter;
import com.lanvitra.tag.model.BlogComment;

import java.util.List;

/**
 * The user's own comments, shown as the comments to the user are but without the reply button; a
 * tap on the blog area reports onBlogClick.
 */
public class MyCommentAdapter extends CommentToMeAdapter implements CommentToMeAdapter.CommentToMeAdapterListener {

    MyCommentAdapterListener myCommentListener;

    public MyCommentAdapter(Context context, List<BlogComment> comments) {
        super(context, comments);
        // Registers this adapter as the base adapter's listener, so every click from the base rows
        // arrives at the methods below.
        super.setListener(this);
    }

    /**
     * An overload taking the narrower listener; it leaves the base listener, which is this
     * adapter, unchanged.
     */
    public void setListener(MyCommentAdapterListener listener) {
        this.myCommentListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Applied on each call, since a recycled row still carries the base adapter's layout with
        // the reply button.
        view.findViewById(R.id.btn_rep).setVisibility(View.GONE);
        return view;
    }

    /**
     * Reply taps are ignored; the button is hidden anyway.
     */
    @Override
    public void doRepClick(CommentToMeAdapter adapter, BlogComment comment) {
    }

    @Override
    public void doHeaderClick(CommentToMeAdapter adapter, BlogComment comment) {
    }

    @Override
    public void doBlogClick(CommentToMeAdapter adapter, BlogComment comment) {
        // Without a listener, blog taps are dropped.
        if (myCommentListener != null) {
            myCommentListener.onBlogClick(this, comment);
        }
    }

    public interface MyCommentAdapterListener {
        void onBlogClick(MyCommentAdapter adapter, BlogComment blogComment);
    }
}
