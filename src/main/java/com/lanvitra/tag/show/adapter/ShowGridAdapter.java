/*
 * Grid adapter that draws one card per GirlShow: a cover image, the girl's avatar loaded by
 * Picasso, her name, a status label and the show title. It keeps the list it is given, which
 * ShowGridView passes in and keeps appending to, so each notify shows the current items. Cells are
 * reused through a ViewHolder stored in each cell's tag, and the views are looked up only when a
 * cell is first inflated.
 */
package com.lanvitra.tag.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.TagImageView;
import com.lanvitra.tag.model.GirlShow;
import com.lanvitra.tag.model.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShowGridAdapter extends BaseAdapter {

    Context context;
    List<GirlShow> girlShows;

    public ShowGridAdapter(Context context, List<GirlShow> girlShows) {
        this.context = context;
        this.girlShows = girlShows;
    }

    public List<GirlShow> getGirlShows() {
        return girlShows;
    }

    public void setGirlShows(List<GirlShow> girlShows) {
        this.girlShows = girlShows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Unlike the coin list adapter, this count needs a non-null list.
        return girlShows.size();
    }

    @Override
    public Object getItem(int position) {
        return girlShows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_girl_show, null);
            viewHolder = new ViewHolder();
            viewHolder.coverImageView = (TagImageView) convertView.findViewById(R.id.show_cover);
            viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.girl_avatar);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.girl_name);
            viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.status);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.show_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GirlShow girlShow = girlShows.get(position);
        String url;
        List<String> photos = girlShow.getPhotos();
        // The show's first photo is the cover. A show with a null or empty photo list uses its
        // product's first photo instead, so such a show needs a product with at least one photo.
        if (photos != null && photos.size() > 0) {
            url = photos.get(0);
        } else {
            Product product = girlShow.getProduct();
            url = product.getPhotos().get(0);
        }

        // The cover goes through TagImageView's own URL setter, while the avatar is loaded through
        // Picasso.
        viewHolder.coverImageView.setImageURL(url);
        Picasso.with(context).load(girlShow.getGirl().getHeader()).into(viewHolder.headerImageView);
        viewHolder.nameTextView.setText(girlShow.getGirl().getName());
        long status = girlShow.getStatus();
        // Status 0 and status 1 get their own labels and any other value gets the third, the same
        // mapping the detail cover page uses.
        if (status == 0) {
            viewHolder.statusTextView.setText("众筹中");
        } else if (status == 1) {
            viewHolder.statusTextView.setText("拍摄中");
        } else {
            viewHolder.statusTextView.setText("已成功");
        }
        viewHolder.titleTextView.setText(girlShow.getTitle());

        return convertView;
    }

    private class ViewHolder {
        TagImageView coverImageView;
        ImageView headerImageView;
        TextView nameTextView;
        TextView statusTextView;
        TextView titleTextView;
    }
}
