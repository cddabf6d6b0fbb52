/*
 * Feeds a ListView with one header row for the subject, followed by one row per topic of that
 * subject. Position 0 always gets the cover layout, showing the subject's cover image and content.
 * Each later position n shows topic n−1 and reuses recycled rows through a holder kept in the
 * view's tag. A tap on a row's detail view goes to the listener given to setListener; with no
 * listener set, the tap does nothing.
 */
package com.lanvitra.tag.subject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.Subject;
import com.lanvitra.tag.model.Topic;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubjectTopicAdapter extends BaseAdapter {


    /**
     * Called with the topic whose row's detail view was tapped.
     */
    public interface SubjectTopicAdapterListener{
        public void doDetailClick(Topic topic);
    }

    private Subject subject;
    private Context context;

    /**
     * Read only at click time, so it can be set after the adapter is attached, as
     * SubjectTopicActivity does.
     */
    SubjectTopicAdapterListener listener;
    public SubjectTopicAdapter(Subject subject, Context context){
        super();
        this.subject = subject;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, ListView only hands a recycled topic row back to a topic position
        // and never gives the header view to one.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        // one extra row for the subject cover header
        List<Topic> topics = subject.getTopics();
        // For example, 3 topics give 4 rows; a null list gives only the header row.
        return topics == null ? 1 : topics.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {


        if(position == 0) {
            // The header is inflated anew on every call; the view passed in is not reused for it.
            view = LayoutInflater.from(context).inflate(R.layout.item_subject_topic_cover, null);
            ImageView subject_cover = (ImageView) view.findViewById(R.id.subject_cover);
            Picasso.with(context).load(subject.getCover()).into(subject_cover);
            TextView content = (TextView) view.findViewById(R.id.subject_content);
            content.setText(subject.getContent());
        }else {
            SubjectTopicHolder holder;
            // A null view means nothing was recycled; otherwise getItemViewType ensures the view
            // is a topic row that already carries a holder.
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.item_subject_topic, null);
                holder = new SubjectTopicHolder();
                holder.topicTitle = (TextView) view.findViewById(R.id.topic_title);
                holder.topicNum = (TextView) view.findViewById(R.id.topic_num);
                holder.topicContent = (TextView) view.findViewById(R.id.topic_content);
                holder.topicCover = (ImageView) view.findViewById(R.id.topic_cover);
                holder.topicLike = (TextView) view.findViewById(R.id.topic_like);
                holder.topicDetail = (TextView) view.findViewById(R.id.topic_detail);
                view.setTag(holder);
            }else{
                holder = (SubjectTopicHolder) view.getTag();
            }
            // The header takes position 0, so position 1 maps to topic index 0.
            final Topic topic = subject.getTopics().get(position - 1);
            holder.topicTitle.setText(topic.getTitle());
            // The row number is 1-based, because the header occupies position 0.
            holder.topicNum.setText(position + "");
            holder.topicContent.setText(topic.getContent());
            holder.topicLike.setText(topic.getLikeNum() + "人喜欢");
            String url = topic.getContentImage();
            // Falls back to the rect image when the content image is null or empty.
            if(url == null || url.isEmpty()){
                url = topic.getRectContentImage();
            }
            Picasso.with(context).load(url).into(holder.topicCover);
            // The click listener is replaced on every bind, so a recycled row reports the topic it
            // currently shows, captured as the final local.
            holder.topicDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.doDetailClick(topic);
                    }
                }
            });

        }

        return view;
    }



    /**
     * Caches the row's six subviews, so findViewById runs only when a row is first inflated.
     */
    private class SubjectTopicHolder{
        public ImageView topicCover;
        public TextView topicTitle;
        public TextView topicNum;
        public TextView topicContent;
        public TextView topicLike;
        public TextView topicDetail;
    }

    public SubjectTopicAdapterListener getListener() {
        return listener;
    }

    public void setListener(SubjectTopicAdapterListener listener) {
        this.listener = listener;
    }
}
