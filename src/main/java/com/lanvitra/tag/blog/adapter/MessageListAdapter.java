/*
 * Shows a fixed two-row message menu, comments then fans, each with an icon, a label and an unread
 * badge. Badge counts come from KeyValues under comment.badge and fan.badge, defaulting to 0; the
 * constructor reads them once and badgeCountChanged rereads them and redraws.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.KeyValues;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds exactly the two rows built in the constructor; badgeCountChanged relies on index 0
     * being comments and index 1 being fans.
     */
    List<ItemObject> itemObjects=new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
        ItemObject itemObject=new ItemObject();
        itemObject.text="评论";
        itemObject.count= KeyValues.intForKey("comment.badge", 0);
        itemObject.resId= R.drawable.icon_comment;
        itemObjects.add(itemObject);

        itemObject=new ItemObject();
        itemObject.text= "粉丝";
        itemObject.resId=R.drawable.icon_fan;
        itemObject.count=KeyValues.intForKey("fan.badge", 0);
        itemObjects.add(itemObject);


    }

    /**
     * Call after the stored badge values change; counts are updated in place on the existing rows.
     */
    public void badgeCountChanged() {
        ItemObject itemObject=itemObjects.get(0);
        itemObject.count= KeyValues.intForKey("comment.badge", 0);

        itemObject=itemObjects.get(1);
        itemObject.count= KeyValues.intForKey("fan.badge", 0);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return itemObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message_list, null);
            viewHolder = new ViewHolder();
            viewHolder.icon= (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.count= (TextView) convertView.findViewById(R.id.count);

            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        ItemObject itemObject= itemObjects.get(position);
        viewHolder.icon.setImageResource(itemObject.resId);
        viewHolder.text.setText(itemObject.text);
        // Counts of 0 or less hide the badge, and larger counts are capped at 99, so 150 shows 99.
        if (itemObject.count>0){
            long count=itemObject.count;
            if(count>99){
                count=99;
            }
            viewHolder.count.setText(count+"");
            viewHolder.count.setVisibility(View.VISIBLE);
        }else {
            viewHolder.count.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder{
        ImageView icon;
        TextView text;
        TextView count;
    }

    /**
     * One menu row: icon resource, label text and badge count.
     */
    private class ItemObject{
        int resId;
        String text;
        int count;
    }
}
