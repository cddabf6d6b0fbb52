/*
 * Feeds a ListView with a list of blogs, optionally preceded by one header row at position 0 that
 * shows two horizontal strips of users from a BlogTopForm. When the header is on, every position
 * after 0 maps to blog index position minus one, and the view-type methods keep header and blog
 * rows in separate recycling pools. getView builds or rebinds each row and keeps the header view
 * in headerView, so a BlogTopForm that arrives later can rebuild the header in place. Taps go to
 * two optional listeners, and a like tap also flips the blog's liked state and count locally when
 * a user is signed in.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.model.form.BlogTopForm;
import com.lanvitra.tag.utils.DateUtils;
import com.lanvitra.tag.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BlogListAdapter extends BaseAdapter {
    Context context;
    /**
     * Backing data, indexed by getBlogView and sized by getCount, so it must not be null; setBlogs
     * replaces the reference rather than copying.
     */
    List<Blog> blogs;
    /**
     * Optional receiver for avatar, comment and like taps on blog rows; each tap checks it for
     * null at tap time, so it may be set after rows are bound.
     */
    BlogListAdapterListener listener;


    /**
     * Fixed at construction; decides whether position 0 is the header and shifts every blog
     * position by one.
     */
    boolean hasHeader;

    /**
     * Last view handed out for the header row, kept so setBlogTopForm can refill it outside
     * getView; null until the header is first shown.
     */
    View headerView;
    /**
     * Data for the header strips; while it is null, buildHeaderView leaves both strips as they
     * are.
     */
    BlogTopForm blogTopForm;
    BlogTopFormListener blogTopFormListener;

    public BlogListAdapter(Context context, List<Blog> blogs, boolean hasHeader) {
        this.context = context;
        this.blogs = blogs;
        this.hasHeader = hasHeader;
    }

    public void setBlogs(List<Blog> blogs) {
        this.blogs = blogs;
        notifyDataSetChanged();
    }


    public void setBlogTopForm(final BlogTopForm blogTopForm) {
        // Stored before the rebuild below so buildHeaderView reads the new form.
        this.blogTopForm = blogTopForm;
        // The header is built in getView once it exists
        if (headerView != null) {
            buildHeaderView(headerView);
        }
    }

    @Override
    public int getCount() {
        // With the header on, 10 blogs give a count of 11.
        return hasHeader ? blogs.size() + 1 : blogs.size();
    }

    @Override
    public Object getItem(int position) {
        // In header mode position 0 yields a new placeholder Object on each call, not a blog, and
        // position 3 returns blogs.get(2).
        return hasHeader ? (position == 0 ? new Object() : blogs.get(position - 1)) : blogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when the list changes.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        return hasHeader ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 in header mode is a header; every other row is a blog row.
        return hasHeader && position == 0 ? ViewType.Header : ViewType.Blog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("getView:", position + "");

        if (hasHeader) {
            if (getItemViewType(position) == ViewType.Blog) {
                // Shift past the header so position 1 binds blogs.get(0).
                convertView = getBlogView(position - 1, convertView);
            } else {
                // A recycled view here comes from the header pool, so it already has the header
                // layout and only needs refilling.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_blog_list_header, null);
                }
                // Remember the latest header view so setBlogTopForm can refresh it without waiting
                // for getView.
                headerView = convertView;
                buildHeaderView(convertView);
            }
        } else {
            convertView = getBlogView(position, convertView);
        }

        return convertView;
    }

    /**
     * Clears and refills both strips from blogTopForm on each call, so repeated calls replace
     * items instead of appending. Channels fill channel_list and recommended users fill
     * daren_list, each item bound to its own user for tap callbacks.
     */
    private void buildHeaderView(View convertView) {
        LinearLayout channelList = (LinearLayout) convertView.findViewById(R.id.channel_list);
        LinearLayout darenList = (LinearLayout) convertView.findViewById(R.id.daren_list);
        if (blogTopForm != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            {
                //频道
                channelList.removeAllViews();

                final List<User> channels = blogTopForm.getTopChannels();
                {
                    int i = 0;
                    for (final User channel : channels) {
                        RelativeLayout itemLayout;
                        // The first item takes the first layout, the last takes the last layout,
                        // the rest the middle one; with three channels i=0 is first, i=1 middle,
                        // i=2 last, and a single channel only gets the first layout because the i
                        // == 0 test comes first.
                        if (i == 0) {
                            itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_h_blog_list_first, channelList, false);
                        } else if (i == channels.size() - 1) {
                            itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_h_blog_list_last, channelList, false);
                        } else {
                            itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_h_blog_list, channelList, false);
                        }
                        // channel is final per iteration, so each item reports its own user, and
                        // the listener is read when the tap happens.
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (blogTopFormListener != null) {
                                    blogTopFormListener.clickChannel(channel);
                                }
                            }
                        });
                        ImageView imageView = (ImageView) itemLayout.findViewById(R.id.image);
                        TextView nameView = (TextView) itemLayout.findViewById(R.id.name);

                        Picasso.with(context).load(channel.getHeader()).into(imageView);
                        nameView.setText(channel.getName());
                        channelList.addView(itemLayout);
                        i++;
                    }

                }
            }
            // Counter for the recommended-user strip; it starts at 0 here so the first/last choice
            // works as in the channel strip.
            int i = 0;
            {

                //达人
                darenList.removeAllViews();
                final List<User> darens = blogTopForm.getRecomendUsers();
                {
                    for (final User daren : darens) {
                        RelativeLayout itemLayout;
                        // Same first, middle and last choice as the channel strip, keyed on this
                        // strip's own size.
                        if (i == 0) {
                            itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_h_blog_list_first, darenList, false);
                        } else if (i == darens.size() - 1) {
                            itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_h_blog_list_last, darenList, false);
                        } else {
                            itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_h_blog_list, darenList, false);
                        }
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (blogTopFormListener != null) {
                                    blogTopFormListener.clickRecommendUser(daren);
                                }
                            }
                        });
                        ImageView imageView = (ImageView) itemLayout.findViewById(R.id.image);
                        TextView nameView = (TextView) itemLayout.findViewById(R.id.name);
                        Picasso.with(context).load(daren.getHeader()).into(imageView);
                        nameView.setText(daren.getName());
                        darenList.addView(itemLayout);
                        i++;
                    }
                }
            }
        }
    }

    @NonNull
    private View getBlogView(int position, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_blog_list, null);
            viewHolder = new ViewHolder();
            viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.header);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.iconDress = (ImageView) convertView.findViewById(R.id.icon_dress);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content);
            viewHolder.readCountView = (TextView) convertView.findViewById(R.id.read_count);
            viewHolder.commentCountView = (TextView) convertView.findViewById(R.id.comment_count);
            viewHolder.likeCountView = (TextView) convertView.findViewById(R.id.like_count);
            viewHolder.commentLayout = convertView.findViewById(R.id.comment_layout);
            viewHolder.likeLayout = convertView.findViewById(R.id.like_layout);
            viewHolder.likeImageView = (ImageView) convertView.findViewById(R.id.icon_like);
            // The four photo slots are kept in order so photo i goes into slot i.
            viewHolder.imageViews = new ArrayList<>();
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.imageViews.add(imageView);
            imageView = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.imageViews.add(imageView);
            imageView = (ImageView) convertView.findViewById(R.id.image3);
            viewHolder.imageViews.add(imageView);
            imageView = (ImageView) convertView.findViewById(R.id.image4);
            viewHolder.imageViews.add(imageView);
            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.count_tip);
            viewHolder.vipImageView = (ImageView) convertView.findViewById(R.id.icon_vip);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Blog blog = blogs.get(position);
        if (blog.getUser() != null) {
            Picasso.with(context).load(blog.getUser().getHeader()).placeholder(R.drawable.header_default).into(viewHolder.headerImageView);
            viewHolder.nameTextView.setText(blog.getUser().getName());
        }

        String timeTag = DateUtils.timeTag(blog.getCtime());
        viewHolder.timeTextView.setText(timeTag);

        viewHolder.titleTextView.setText(blog.getTitle());
        viewHolder.contentTextView.setText(blog.getContent());
        List<String> photos = blog.getPhotos();
        int index = 0;
        // Slots past the photo count are hidden with INVISIBLE, which keeps their space; two
        // photos show slots 0 and 1 and hide slots 2 and 3.
        for (ImageView imageView : viewHolder.imageViews) {
            if (index < photos.size()) {
                imageView.setVisibility(View.VISIBLE);

                String photo = photos.get(index);
                photo = ImageUtils.to2SPath(photo);
                Picasso.with(context).load(photo).placeholder(R.drawable.tag_text_gray).into(imageView);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            index++;
        }
        // The total tip shows only when photos outnumber the four slots, so six photos show four
        // images and the tip reads 6.
        if (photos.size() > viewHolder.imageViews.size()) {
            viewHolder.countTextView.setVisibility(View.VISIBLE);
            viewHolder.countTextView.setText(photos.size() + "张");
        } else {
            viewHolder.countTextView.setVisibility(View.INVISIBLE);
        }

        // Each bind sets a new listener, replacing the one left by the row's previous blog, so
        // taps report the blog now shown.
        viewHolder.headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickHeader(BlogListAdapter.this, blog);
                }
            }
        });

        // From 10000 up the count is shown in whole units of 10000 by integer division; 23456
        // reads give 2 followed by the 万 suffix.
        if (blog.getReadCount() < 10000L) {
            viewHolder.readCountView.setText("阅读 " + blog.getReadCount());
        } else {
            long wan = blog.getReadCount() / 10000L;

            viewHolder.readCountView.setText("阅读 " + wan + "万");
        }

        // Zero or negative counts show a label instead of a number.
        if (blog.getCommentCount() <= 0L) {
            viewHolder.commentCountView.setText("评论");
        } else {
            if (blog.getCommentCount() < 10000L) {
                viewHolder.commentCountView.setText(blog.getCommentCount() + "");
            } else {
                long wan = blog.getCommentCount() / 10000L;
                viewHolder.commentCountView.setText(wan + "万");
            }
        }
        viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickComment(BlogListAdapter.this, blog);
                }
            }
        });

        setLikeCount(viewHolder, blog);
        // Final copy so the tap handler below can refresh this row's like display.
        final ViewHolder vh = viewHolder;
        viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first; then, only when User.me() returns a user, the Blog
                // object's liked flag flips, its count moves by one, and just this row is redrawn,
                // without notifying the adapter.
                if (listener != null) {
                    listener.clickLike(BlogListAdapter.this, blog);
                }

                User user = User.me();
                if (user != null) {
                    blog.setLiked(!blog.isLiked());
                    if (blog.isLiked()) {
                        blog.setLikeCount(blog.getLikeCount() + 1);
                    } else {
                        blog.setLikeCount(blog.getLikeCount() - 1);
                    }
                    setLikeCount(vh, blog);
                }
            }
        });
        setLikeCount(viewHolder, blog);
        // A blog without a user shows no badge.
        int certificationType = blog.getUser() != null ? blog.getUser().getCertificationType() : 0;
        Log.i("CertificationType():", "" + certificationType);
        // Types 1 and 2 pick the two badge drawables; any other value hides the badge.
        if (certificationType == 1) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
            viewHolder.vipImageView.setImageResource(R.drawable.icon_v_org);

        } else if (certificationType == 2) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
            viewHolder.vipImageView.setImageResource(R.drawable.icon_v_daren);
        } else {
            viewHolder.vipImageView.setVisibility(View.INVISIBLE);
        }
        // The dress icon shows only for blogs with at least one product.
        if (blog.getProductCount() > 0) {
            viewHolder.iconDress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconDress.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Formats the like count: 0 or less shows a label, 1 to 9999 shows the number, and 10000 or
     * more shows whole units of 10000, so 15000 gives 1 with the 万 suffix. It also picks the heart
     * icon and text color from isLiked, so it must run after any change to the liked flag or
     * count.
     */
    private void setLikeCount(ViewHolder viewHolder, Blog blog) {
        if (blog.getLikeCount() < 10000L) {
            if (blog.getLikeCount() <= 0L) {
                viewHolder.likeCountView.setText("赞");
            } else {
                viewHolder.likeCountView.setText(blog.getLikeCount() + "");
            }
        } else {
            long wan = blog.getLikeCount() / 10000L;
            viewHolder.likeCountView.setText(wan + "万");
        }

        if (blog.isLiked()) {
            viewHolder.likeImageView.setImageResource(R.drawable.icon_like_focus);
            viewHolder.likeCountView.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHolder.likeImageView.setImageResource(R.drawable.icon_like);
            viewHolder.likeCountView.setTextColor(context.getResources().getColor(R.color.gray));
        }
    }

    public BlogListAdapterListener getListener() {
        return listener;
    }

    public void setListener(BlogListAdapterListener listener) {
        this.listener = listener;
    }

    public void setBlogTopFormListener(BlogTopFormListener blogTopFormListener) {
        this.blogTopFormListener = blogTopFormListener;
    }

    /**
     * Child views of one blog row, stored as the row's tag so findViewById runs once per row.
     */
    private class ViewHolder {
        public ImageView headerImageView;
        public TextView nameTextView;
        public TextView timeTextView;
        public TextView titleTextView;
        public TextView contentTextView;
        public TextView readCountView;
        public TextView commentCountView;
        public TextView likeCountView;
        public View commentLayout;
        public TextView countTextView;
        public ImageView likeImageView;
        public View likeLayout;
        public ImageView vipImageView;
        public ImageView iconDress;

        /**
         * Slots image1 to image4, in that order.
         */
        List<ImageView> imageViews;
    }

    /**
     * Tap callbacks for blog rows, each given this adapter and the row's blog.
     */
    public interface BlogListAdapterListener {
        void clickHeader(BlogListAdapter listAdapter, Blog blog);

        void clickComment(BlogListAdapter listAdapter, Blog blog);

        void clickLike(BlogListAdapter listAdapter, Blog blog);

    }

    /**
     * Tap callbacks for header strip items, each given the tapped user.
     */
    public interface BlogTopFormListener {
        void clickChannel(User channel);

        void clickRecommendUser(User user);
    }

    /**
     * Ids returned by getItemViewType for header and blog rows.
     */
    interface ViewType {
        public int Header = 0, Blog = 1;
    }
}
