/*
 * Draws one ConvenientBanner page for a Subject. createView builds the ImageView, and UpdateUI
 * later fills it with the cover and a tap handler. Taps go to the listener, passing this holder,
 * the subject and the page position. Because UpdateUI uses imageView, it must run after
 * createView.
 */
package com.lanvitra.tag.topic;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.lanvitra.tag.R;
import com.lanvitra.tag.model.Subject;
import com.squareup.picasso.Picasso;

/**
 * One banner page: the subject's cover. A null subject is a placeholder page that ignores taps.
 */
public class BannerImageHolder implements CBPageAdapter.Holder<Subject> {

    /**
     * Created in createView and reused by each later UpdateUI call on this holder.
     */
    private ImageView imageView;
    private BannerImageHolderListener listener;

    public interface BannerImageHolderListener {
        void doHolderClick(BannerImageHolder holder, Subject subject, int position);
    }

    public void setListener(BannerImageHolderListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, final int position, final Subject data) {
        // Clearing the click listener stops a reused view from still opening the subject it showed
        // before.
        if (data == null) {
            imageView.setImageResource(R.drawable.tag_text_gray);
            imageView.setOnClickListener(null);
            return;
        }
        // The gray placeholder shows until the cover loads; it is the same image the null case
        // uses.
        Picasso.with(context).load(data.getCover()).placeholder(R.drawable.tag_text_gray).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after UpdateUI still gets the
                // click, and with none set the tap is ignored.
                if (listener != null) {
                    listener.doHolderClick(BannerImageHolder.this, data, position);
                }
            }
        });
    }
}
