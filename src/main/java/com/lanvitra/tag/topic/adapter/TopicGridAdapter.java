/*
 * Feeds a grid of topics from a list it holds by reference, with each cell showing a topic's
 * content image, title and subtitle. getView reuses recycled cells through a ViewHolder stored in
 * the cell's tag. It passes each image URL through ImageUtils.to2SPath before loading it.
 * setTopics swaps the whole list and triggers a redraw.
 */
package com.lanvitra.tag.topic.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.TagImageView;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.utils.ImageUtils;

import java.util.List;

public class TopicGridAdapter extends BaseAdapter {

    List<Topic> topics;
    Context context;

    public TopicGridAdapter(List<Topic> topics, Context context) {
        this.topics = topics;
        this.context = context;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        // Without this call the grid keeps drawing with the old count and items.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay with a topic across setTopics calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("TopicGridAdapter", "getView:" + position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_grid, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (TagImageView) convertView.findViewById(R.id.topic_cover);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.topic_title);
            viewHolder.subTitleTextView = (TextView) convertView.findViewById(R.id.topic_subtitle);
            // The holder is stored once per inflated cell, and recycled cells read it back instead
            // of calling findViewById again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Topic topic = topics.get(position);

        String contentImage = topic.getContentImage();
        Log.i("contentImage", contentImage);
        //需要转化图片大小
        String path = ImageUtils.to2SPath(contentImage);
        Log.i("path", path);
        viewHolder.imageView.setImageURL(path);
        viewHolder.titleTextView.setText(topic.getTitle());
        viewHolder.subTitleTextView.setText(topic.getSubTitle());
        return convertView;
    }

    private class ViewHolder {
        TagImageView imageView;
        TextView titleTextView;
        TextView subTitleTextView;
    }
}
