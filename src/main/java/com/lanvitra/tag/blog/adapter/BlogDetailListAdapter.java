/*
 * Feeds a ListView with the rows of one blog's detail screen, built from a single Blog object. The
 * rows are, in order, one header, one row per photo, one product strip and one row per comment.
 * getCount, getItem and getItemViewType all derive the row kind from the position and the photo
 * count, and getView dispatches to one builder per kind. Each builder reuses recycled rows through
 * a view holder stored in the row's tag. Every tap is forwarded to an optional listener rather
 * than handled here, and setBlog swaps the data and triggers a rebind.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.TagImageView;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.BlogComment;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.utils.DateUtils;
import com.lanvitra.tag.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Layout example: a blog with 3 photos and 2 comments gives 7 rows, with position 0 the header, 1
 * to 3 the photos, 4 the product strip, and 5 and 6 the comments.
 */
public class BlogDetailListAdapter extends BaseAdapter {

    Context context;
    Blog blog;

    /**
     * Optional; every click handler checks it for null, so rows work without a listener but taps
     * then do nothing.
     */
    BlogDetailListAdapterListener blogDetailListAdapterListener;

    public BlogDetailListAdapter(Context context, Blog blog) {
        this.context = context;
        this.blog = blog;
    }

    /**
     * notifyDataSetChanged makes the list re-read the count and row types, which depend on the new
     * blog's photo and comment sizes.
     */
    public void setBlog(Blog blog) {
        this.blog = blog;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One header plus one product row are always counted, so a blog with no photos and no
        // comments still yields 2 rows. Both lists are read with size(), so they must not be null.
        return 1 + blog.getPhotos().size() + 1 + blog.getComments().size();
    }

    @Override
    public Object getItem(int i) {
        // Uses the same boundaries as getItemViewType. Header and product rows both return the
        // blog itself, and comment positions subtract the header, the photos and the product row
        // to index the comment list.
        if (i < 1) {
            return blog;
        } else if (i < 1 + blog.getPhotos().size()) {
            return blog.getPhotos().get(i - 1);
        } else if (i < 1 + blog.getPhotos().size() + 1) {
            return blog;
        } else {
            return blog.getComments().get(i - 1 - blog.getPhotos().size() - 1);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ViewType values, 0 to 3, since ListView requires every type
        // returned by getItemViewType to be below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 1) {
            return ViewType.Header;
        } else if (position < 1 + blog.getPhotos().size()) {
            return ViewType.Photo;
        } else if (position < 1 + blog.getPhotos().size() + 1) {
            return ViewType.Product;
        } else {
            return ViewType.Comment;
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever rows are inserted before them.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // ListView hands back a recycled view only of the same type, so each builder's tag cast
        // gets the holder class it created for that type.
        int itemViewType = getItemViewType(position);
        return itemViewType == ViewType.Header? getViewForHeader(view) :
                (itemViewType == ViewType.Photo? getViewForPhoto(position, view) : (
                        itemViewType == ViewType.Product? getViewForProduct(position, view) : getViewForComment(position, view)));
    }

    private View getViewForProduct(int position, View view) {
        ViewHolderProduct viewHolder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_blog_detail_product, null);
            viewHolder = new ViewHolderProduct();
            viewHolder.container = view.findViewById(R.id.product_container);
            viewHolder.scrollView = view.findViewById(R.id.product_scrollview);
            viewHolder.addBtn = view.findViewById(R.id.btn_add);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderProduct) view.getTag();
        }

        List<Product> productList = blog.getProducts();
        // Drops every child except the last one from the layout, which clears products left over
        // from a recycled row. For example, a container with 2 products plus the last child goes
        // from 3 children to 1.
        viewHolder.container.removeViews(0, viewHolder.container.getChildCount() - 1);
        if (productList != null) {
            for (final Product product : productList) {
                ViewGroup view2 = (ViewGroup) View.inflate(context, R.layout.item_product, null);
                ImageView header = view2.findViewById(R.id.photo);
                // Only the first photo of each product is shown, converted by ImageUtils.to4SPath.
                String photoPath = product.getPhotos().get(0);
                photoPath = ImageUtils.to4SPath(photoPath);
                Picasso.with(context).load(photoPath).into(header);
                TextView nameTextView = view2.findViewById(R.id.name);
                nameTextView.setText(product.getTitle());

                TextView priceTextView = view2.findViewById(R.id.price);
                // A price of 12.5 renders as "￥12.50".
                priceTextView.setText(String.format("￥%.2f", product.getPrice()));

                // Inserting at childCount - 1 keeps the retained last child at the end, while
                // products keep list order: the first goes to index 0, the second to index 1, and
                // so on.
                viewHolder.container.addView(view2, viewHolder.container.getChildCount() - 1);

                // Each product view gets its own listener, so a tap on a product reports that
                // product. Taps elsewhere on the row reach the row listener below and report
                // doProductMoreClick, and the add button reports doAddProductClick.
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (blogDetailListAdapterListener != null) {
                            blogDetailListAdapterListener.doProductClick(BlogDetailListAdapter.this, product);
                        }
                    }
                });
            }
        }

        // more
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blogDetailListAdapterListener != null) {
                    blogDetailListAdapterListener.doProductMoreClick(BlogDetailListAdapter.this, blog);
                }
            }
        });

        // +
        viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blogDetailListAdapterListener != null) {
                    blogDetailListAdapterListener.doAddProductClick(BlogDetailListAdapter.this, blog);
                }
            }
        });


        return view;
    }

    @NonNull
    private View getViewForComment(int position, View view) {
        ViewHolderComment viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_blog_detail_comment, null);
            viewHolder = new ViewHolderComment();
            viewHolder.content = view.findViewById(R.id.content);
            viewHolder.header = view.findViewById(R.id.header);
            viewHolder.name = view.findViewById(R.id.name);
            viewHolder.time = view.findViewById(R.id.time);
            viewHolder.commentCount = view.findViewById(R.id.comment_count);
            viewHolder.vipImageView = view.findViewById(R.id.icon_vip);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderComment) view.getTag();
        }

        // Converts the list position to a comment index, for example position 5 with 3 photos
        // gives 5 - 1 - 1 - 3 = 1.
        position = position - 1 - 1 - blog.getPhotos().size();
        // Only the first comment carries the reply count for the whole list, for example "4回复" for
        // 4 comments. The others use GONE so the label takes no space.
        if (position == 0) {
            viewHolder.commentCount.setVisibility(View.VISIBLE);
            viewHolder.commentCount.setText(blog.getComments().size() + "回复");
        } else {
            viewHolder.commentCount.setVisibility(View.GONE);
        }
        final BlogComment comment = blog.getComments().get(position);

        String time = DateUtils.timeTag(comment.getCtime());
        viewHolder.time.setText(time);
        viewHolder.name.setText(comment.getUser().getName());
        String url = comment.getUser().getHeader();
        Picasso.with(context).load(url).placeholder(R.drawable.header_default).into(viewHolder.header);

        viewHolder.content.setText(comment.getComment());

        // The listener is reattached on every bind so a recycled row reports the comment it
        // currently shows, not the one it was created for.
        viewHolder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blogDetailListAdapterListener != null) {
                    blogDetailListAdapterListener.doCommentHeaderClick(BlogDetailListAdapter.this, comment);
                }
            }
        });

        // Same badge rule as the header row: type 1 shows the org icon, type 2 the daren icon, and
        // anything else is hidden but keeps its space.
        if (comment.getUser().getCertificationType() == 1) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
            viewHolder.vipImageView.setImageResource(R.drawable.icon_v_org);
        } else if (comment.getUser().getCertificationType() == 2) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
            viewHolder.vipImageView.setImageResource(R.drawable.icon_v_daren);
        } else {
            viewHolder.vipImageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @NonNull
    private View getViewForPhoto(int position, View view) {
        ViewHolderPhoto viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_blog_detail_photo, null);
            viewHolder = new ViewHolderPhoto();
            viewHolder.photo = view.findViewById(R.id.photo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderPhoto) view.getTag();
        }

        // Photo rows start at position 1, so position 1 shows photo index 0.
        String url = blog.getPhotos().get(position - 1);
        url = ImageUtils.toSizeIn1000(url);
        Log.i("photo:", url);

        viewHolder.photo.setImageURL(url);
        return view;
    }

    @NonNull
    private View getViewForHeader(View view) {
        ViewHolderHeader viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_blog_detail_header, null);
            viewHolder = new ViewHolderHeader();
            viewHolder.header = view.findViewById(R.id.header);
            viewHolder.name = view.findViewById(R.id.name);
            viewHolder.time = view.findViewById(R.id.time);
            viewHolder.btnFollow = view.findViewById(R.id.btn_follow);
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.content = view.findViewById(R.id.content);
            viewHolder.vipImageView = view.findViewById(R.id.icon_vip);


            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHeader) view.getTag();
        }
        // Reads blog at click time, so after setBlog the header reports the new blog's author.
        viewHolder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blogDetailListAdapterListener != null) {
                    blogDetailListAdapterListener.doHeaderClick(BlogDetailListAdapter.this, blog.getUser());
                }
            }
        });

        //  Vip
        if (blog.getUser().getCertificationType() == 1) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
            viewHolder.vipImageView.setImageResource(R.drawable.icon_v_org);
        } else if (blog.getUser().getCertificationType() == 2) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
            viewHolder.vipImageView.setImageResource(R.drawable.icon_v_daren);
        } else {
            viewHolder.vipImageView.setVisibility(View.INVISIBLE);
        }

        Picasso.with(context).load(blog.getUser().getHeader()).into(viewHolder.header);
        viewHolder.name.setText(blog.getUser().getName());
        String time = DateUtils.timeTag(blog.getCtime());
        viewHolder.time.setText(time);

        // 设置是否已经关注了要显示的按钮样式
        User me = User.me();
        // The author check compares with blog.getUserId(), not blog.getUser().getId(). A
        // logged-out viewer always sees the button.
        if (me != null && (me.getId() == blog.getUserId())) {
            viewHolder.btnFollow.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.btnFollow.setVisibility(View.VISIBLE);
            if (blog.isFollowed()) {
                // Followed state uses the background colour with dark grey text, and unfollowed
                // state uses red with white text. Both text colour and background are set in each
                // branch so a recycled header never keeps the other state's colours.
                viewHolder.btnFollow.setBackgroundResource(R.color.activity_bg_color);
                viewHolder.btnFollow.setTextColor(context.getResources().getColor(R.color.dark_grey));
                viewHolder.btnFollow.setText("已关注");

            } else {
                viewHolder.btnFollow.setBackgroundResource(R.color.red);
                viewHolder.btnFollow.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.btnFollow.setText("关注");
            }
        }


        // Only forwards the author to the listener; the followed state shown here changes only
        // when the caller supplies an updated blog through setBlog.
        viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(blogDetailListAdapterListener != null) {
                    blogDetailListAdapterListener.onBtnFollowClick(BlogDetailListAdapter.this, blog.getUser());
                }
            }
        });

        viewHolder.title.setText(blog.getTitle());
        viewHolder.content.setText(blog.getContent());
        return view;
    }


    public BlogDetailListAdapterListener getBlogDetailListAdapterListener() {
        return blogDetailListAdapterListener;
    }

    public void setBlogDetailListAdapterListener(BlogDetailListAdapterListener blogDetailListAdapterListener) {
        this.blogDetailListAdapterListener = blogDetailListAdapterListener;
    }

    /**
     * Row kinds as returned by getItemViewType, numbered from 0 so they fit the count reported by
     * getViewTypeCount.
     */
    interface ViewType {
        int Header = 0;
        int Photo  = 1;
        int Product = 2;
        int Comment = 3;
    }

    private class ViewHolderHeader {
        ImageView header;
        TextView name;
        TextView time;
        TextView btnFollow;
        TextView title;
        TextView content;
        ImageView vipImageView;
    }

    private class ViewHolderPhoto {
        TagImageView photo;
    }

    private class ViewHolderProduct {
        LinearLayout container;
        HorizontalScrollView scrollView;
        TextView addBtn;
    }

    private class ViewHolderComment {
        ImageView header;
        TextView name;
        TextView time;
        TextView commentCount;
        TextView content;
        ImageView vipImageView;
    }

    /**
     * Callbacks for every tap the adapter forwards. Each passes the adapter itself plus the user,
     * comment, product or blog the tapped row was bound to.
     */
    public interface BlogDetailListAdapterListener {

        void onBtnFollowClick(BlogDetailListAdapter adapter, User user);

        void doHeaderClick(BlogDetailListAdapter adapter, User user);

        void doCommentHeaderClick(BlogDetailListAdapter adapter, BlogComment comment);

        void doProductClick(BlogDetailListAdapter adapter, Product product);

        void doProductMoreClick(BlogDetailListAdapter adapter, Blog blog);

        void doAddProductClick(BlogDetailListAdapter adapter, Blog blog);
    }
}
