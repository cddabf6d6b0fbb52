/*
 * Binds user rows with an avatar, a name and a follow button whose background and label come from
 * the item's followed flag. Rows are recycled through a ViewHolder kept in the view's tag. A tap
 * on the button hands the row's item to an optional listener; nothing here changes the followed
 * flag, so a row only changes once the list is updated and redrawn.
 */
package com.lanvitra.tag.blog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.form.UserListItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
    Context context;
    List<UserListItem> items;

    public UserListAdapter(Context context, List<UserListItem> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Swaps the backing list and triggers a redraw of the visible rows.
     */
    public void setItems(List<UserListItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views of one row, found once when the row is inflated and reused on every bind.
     */
    class ViewHolder {
        ImageView header;

        TextView name;

        TextView btnFollow;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_my_fan_list, null);

            viewHolder = new ViewHolder();

            viewHolder.header = (ImageView) convertView.findViewById(R.id.header);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.btnFollow = (TextView) convertView.findViewById(R.id.btn_follow);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the button's click handler can capture the item of this bind.
        final UserListItem item = this.items.get(position);

        Picasso.with(this.context).load(item.getUser().getHeader()).into(viewHolder.header);

        viewHolder.name.setText(item.getUser().getName());

        // Both branches set background and text, so a recycled row never keeps the previous user's
        // follow state.
        if (item.isFollowed()) {
            viewHolder.btnFollow.setBackgroundResource(R.drawable.dot_gray_5);
            viewHolder.btnFollow.setText("已关注");
        } else {
            viewHolder.btnFollow.setBackgroundResource(R.drawable.dot_red_5);
            viewHolder.btnFollow.setText("关注");
        }

        // Each bind replaces the button's handler, so a tap always reports the user now shown in
        // that row.
        viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.doBtnFollowClick(UserListAdapter.this, item);
                }
            }
        });

        return convertView;
    }

    public void setListener(UserListAdapterListener listener) {
        this.listener = listener;
    }

    public interface UserListAdapterListener {
        void doBtnFollowClick(UserListAdapter adapter, UserListItem item);
    }

    /**
     * Null until setListener is called; button taps are ignored while it is null.
     */
    UserListAdapterListener listener;


}
