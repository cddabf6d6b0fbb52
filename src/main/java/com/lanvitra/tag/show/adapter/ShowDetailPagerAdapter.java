/*
 * Pager for one GirlShow. Page 0 is a cover with the girl's details, the show text, its product,
 * the coin amount, a status label and a tip; pages 1 to n each show one photo. Pages are built on
 * first use and cached by position. setHasDashang updates pages already built, while pages built
 * later read the flag directly. Clicks on the avatar, share button and product area go to a
 * ShowDetailPagerAdapterListener.
 */
package com.lanvitra.tag.show.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.GirlShow;
import com.lanvitra.tag.model.Product;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowDetailPagerAdapter extends PagerAdapter {
    Context context;
    GirlShow girlShow;
    boolean hasDashang;
    /**
     * Pages built so far, keyed by position. instantiateItem reuses them and destroyItem only
     * detaches them, so each page is built once and stays cached.
     */
    Map<Integer, View> views;

    public ShowDetailPagerAdapter(Context context, GirlShow girlShow) {
        this.context = context;
        this.girlShow = girlShow;
        this.hasDashang = false;
        this.views = new HashMap<>();
    }

    /**
     * Does nothing if the flag is unchanged. Otherwise it updates the pages already built: the
     * cover's coin amount and tip are rewritten, and when the flag becomes true each cached photo
     * page hides its tip.
     */
    public void setHasDashang(boolean hasDashang) {
        if (this.hasDashang != hasDashang) {
            this.hasDashang = hasDashang;
            View view0 = views.get(0);
            if (view0 != null) {
                TextView textView = (TextView) view0.findViewById(R.id.current_coin);
                textView.setText("￥" + girlShow.getCoin());
                TextView tip = (TextView) view0.findViewById(R.id.tip);
                long status = girlShow.getStatus();
                if (hasDashang) {
                    if (status == 0) {
                        tip.setText("等众筹成功就可以看到她的真人秀了~");
                    } else if (status == 1) {
                        tip.setText("耐心等她拍摄照片吧~");
                    } else {
                        tip.setText("可以看她的照片了~");
                    }
                } else {
                    tip.setText("打赏她，才能有机会看到她的这次真人秀哦~");
                }
            }
            // Photo pages sit at positions 1 to getCount() - 1. Positions not yet built have no
            // cached view and are skipped.
            for (int i = 1; i < getCount(); i++) {
                View view = views.get(i);
                if (view != null) {
                    View tip = view.findViewById(R.id.show_tip);
                    if (hasDashang) {
                        tip.setVisibility(View.GONE);
                    }
                }
            }
        }

    }


    @Override
    public int getCount() {
        List<String> photos = girlShow.getPhotos();
        // One cover page plus one page per photo: 3 photos give 4 pages, and a null photo list
        // gives just the cover.
        return photos != null ? photos.size() + 1 : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the map, so a later instantiateItem for this position adds it back
        // without rebuilding it.
        View view = views.get(position);
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i("ShowDetailPagerAdapter", "instantiateItem");
        View view = views.get(position);
        // Position 0 is the cover page; every other position is a photo page.
        if (view == null) {
            if (position == 0) {
                view = getView(position);
            } else {
                view = getViewForPhoto(position);
            }
        }
        container.addView(view);
        return view;
    }

    @NonNull
    private View getViewForPhoto(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_show_detail_photo, null);
        ImageView photo = (ImageView) view.findViewById(R.id.show_photo);
        List<String> photos = girlShow.getPhotos();
        // Photo pages are shifted by one for the cover, so position 1 shows photos.get(0).
        Picasso.with(context).load(photos.get(position - 1)).into(photo);
        View tip = view.findViewById(R.id.show_tip);
        // Hides the tip on pages built after the flag became true. setHasDashang handles pages
        // that already exist.
        if (hasDashang) {
            tip.setVisibility(View.GONE);
        }
        views.put(position, view);
        return view;
    }

    @NonNull
    private View getView(int position) {
        Log.i("ShowDetailPagerAdapter","position:"+position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.page_show_detail_cover, null);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.header);
        Picasso.with(context).load(girlShow.getGirl().getHeader()).into(imageView);
        // Each click is forwarded to the listener with this show and is ignored while no listener
        // is set.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doHeaderClick(girlShow);
                }
            }
        });
        TextView nameTextView = (TextView) view.findViewById(R.id.name);
        nameTextView.setText(girlShow.getGirl().getName());
        TextView signatureTextView = (TextView) view.findViewById(R.id.signature);
        signatureTextView.setText(girlShow.getGirl().getContent());
        TextView shareTextView = (TextView) view.findViewById(R.id.btn_share);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doShare(girlShow);
                }
            }
        });
        View productLayout = view.findViewById(R.id.product_layout);
        productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doProductClick(girlShow);
                }
            }
        });

        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(girlShow.getTitle());
        TextView contentTextView = (TextView) view.findViewById(R.id.content);
        contentTextView.setText(girlShow.getContent());
        Product product = girlShow.getProduct();
        ImageView coverImageView = (ImageView) view.findViewById(R.id.product_cover);

        // The rectangular cover is preferred. A null or empty value falls back to the plain cover
        // image.
        String url = product.getRectCover();
        if (url == null || url.isEmpty()) {
            url = product.getCover();
        }
        Picasso.with(context).load(url).into(coverImageView);
        TextView pContent = (TextView) view.findViewById(R.id.product_content);
        pContent.setText(product.getContent());
        TextView textView = (TextView) view.findViewById(R.id.product_price);
        // Price is shown with two decimals, so 12.5 becomes "12.50" after the currency sign.
        textView.setText("￥" + String.format("%.2f", product.getPrice()));

        TextView textView1 = (TextView) view.findViewById(R.id.current_coin);
        textView1.setText("￥" + girlShow.getCoin());

        long status = girlShow.getStatus();
        TextView statusView = (TextView) view.findViewById(R.id.status);
        TextView tip = (TextView) view.findViewById(R.id.tip);
        // Status 0 and status 1 get their own labels; any other value gets the third label.
        if (status == 0) {
            statusView.setText("众筹中");
        } else if (status == 1) {
            statusView.setText("拍摄中");
        } else {
            statusView.setText("已成功");
        }
        // The tip depends on both the flag and the status. setHasDashang repeats this choice for a
        // cover page that is already built.
        if (hasDashang) {
            if (status == 0) {
                tip.setText("等众筹成功就可以看到她的真人秀了~");
            } else if (status == 1) {
                tip.setText("耐心等她拍摄照片吧~");
            } else {
                tip.setText("可以看她的照片了~");
            }
        } else {
            tip.setText("打赏她，才能有机会看到她的这次真人秀哦~");
        }
        // Cached so that setHasDashang can update this page later.
        views.put(position, view);
        return view;
    }

    public interface ShowDetailPagerAdapterListener {
        public void doHeaderClick(GirlShow show);

        public void doShare(GirlShow show);

        public void doProductClick(GirlShow show);

    }

    public void setListener(ShowDetailPagerAdapterListener listener) {
        this.listener = listener;
    }

    private ShowDetailPagerAdapterListener listener;
}
