/*
 * Builds the "me" screen list: a header row at position 0 with the current user's avatar, name,
 * certification badge and fan and follow counts, followed by seven fixed setting rows created in
 * the constructor. The header's child views are kept in adapter fields rather than a holder, so
 * setUser can refresh the header from outside once getView has bound it and set inited. Taps on
 * the fan and follow labels go to an optional SettingListAdapterListener. Both counts come from
 * KeyValues under "fan.count" and "person.count", with 0 as the default.
 */
package com.lanvitra.tag.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SettingListAdapter extends BaseAdapter{

    /**
     * These header view references are null until the header row is first bound, and each header
     * bind reassigns them.
     */
    ImageView imageView;
    TextView textView;
    ImageView vipImageView;
    View fanLayout;
    TextView fanTextView;
    TextView personTextView;
    /**
     * Set by getView when it binds the header. It stops setUser from touching the header fields
     * before they are assigned.
     */
    private boolean inited = false;

    Context context;
    List<SettingItem> settingItems;

    public SettingListAdapter(Context context){
        this.context = context;
        // The order of the adds is the row order: item i is shown at list position i + 1.
        this.settingItems = new ArrayList<SettingItem>();
        settingItems.add(new SettingItem(R.drawable.icon_taobao, "我的订单"));
        settingItems.add(new SettingItem(R.drawable.icon_shop, "我的商品"));
        settingItems.add(new SettingItem(R.drawable.icon_shoucang, "我的收藏"));
        settingItems.add(new SettingItem(R.drawable.icon_blog, "我的帖子"));
        settingItems.add(new SettingItem(R.drawable.icon_comment, "我的评论"));
        settingItems.add(new SettingItem(R.drawable.icon_bangzhu, "反馈与帮助"));
        settingItems.add(new SettingItem(R.drawable.icon_shezhi, "设置"));
    }

    @Override
    public int getCount() {
        // The extra row is the header, so the seven items give 8 rows.
        return settingItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns a fresh placeholder instead of the row's SettingItem, so callers must work from
        // the position.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0) and every other row is type 1. getView branches on
        // these values, which must stay below getViewTypeCount().
        return (position == 0 ? 0 : 1);
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle header and setting views separately. A header view is
        // therefore never passed to the setting branch, where getTag is cast to ViewHolder.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == 0){
            // The header is inflated once. The lookups below run on every bind so the fields
            // always point at the header view currently shown.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_me_header, null);
            }
            imageView = (ImageView)convertView.findViewById(R.id.user_avatar);
            textView = (TextView)convertView.findViewById(R.id.user_name);
            vipImageView = (ImageView)convertView.findViewById(R.id.icon_vip);
            fanLayout = convertView.findViewById(R.id.fan_layout);
            personTextView = (TextView) convertView.findViewById(R.id.person);
            fanTextView = (TextView) convertView.findViewById(R.id.fan);
            // The listener field is read at click time, so a listener set with setListener after
            // the header was bound still receives taps, and a null listener makes the taps do
            // nothing.
            fanTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.doFanClick(SettingListAdapter.this);
                    }
                }
            });
            personTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.doPersonClick(SettingListAdapter.this);
                    }
                }
            });
            // inited must be set before setUser, which returns early otherwise, and only after the
            // fields above are assigned.
            inited = true;
            setUser();
        }
        else{
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_me_setting, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.setting_icon);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.setting_name);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            // Shifts past the header: position 1 maps to the first item.
            SettingItem item = settingItems.get(position - 1);
            viewHolder.imageView.setImageResource(item.getResId());
            viewHolder.textView.setText(item.getName());
        }
        return convertView;
    }

    /**
     * Fills the header from User.me(). A null user gives the logged-out state with the default
     * avatar and a sign-in prompt.
     */
    public void setUser(){

        if(!inited){
            return;
        }

        User user = User.me();
        if(user != null){
            String url = user.getHeader();
            // Without an avatar URL the default image is used, and the name falls back to the
            // phone number when it is null or empty.
            if(url == null || url.isEmpty()) {
                imageView.setImageResource(R.drawable.header_default);
                String name = user.getName();
                if(name == null || name.isEmpty()){
                    name = user.getPhone();
                }
                textView.setText(name);
            }
            else{
                // With an avatar URL the name is shown as is, with no phone fallback.
                if(imageView != null) {
                    Picasso.with(context).load(url).into(imageView);
                    textView.setText(user.getName());
                }
            }
            // Certification type 1 and type 2 each pick a badge. Any other value hides the badge.
            if(user.getCertificationType() == 1) {
                vipImageView.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.icon_v_org);
            }
            else if(user.getCertificationType() == 2) {
                vipImageView.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.icon_v_daren);
            }
            else{
                vipImageView.setVisibility(View.INVISIBLE);
            }
            // The fan layout is shown only for a logged-in user. Both branches still write the
            // counts, so the text is current whenever the layout becomes visible.
            fanLayout.setVisibility(View.VISIBLE);
            int fanCount = KeyValues.intForKey("fan.count", 0);
            fanTextView.setText("粉丝 " + fanCount);
            int personCount = KeyValues.intForKey("person.count", 0);
            personTextView.setText("关注 " + personCount);
        }
        else{
            imageView.setImageResource(R.drawable.header_default);
            textView.setText("点击登录");
            vipImageView.setVisibility(View.INVISIBLE);
            fanLayout.setVisibility(View.GONE);
            int fanCount = KeyValues.intForKey("fan.count", 0);
            fanTextView.setText("粉丝 " + fanCount);
            int personCount = KeyValues.intForKey("person.count", 0);
            personTextView.setText("关注 " + personCount);
        }
    }

    /**
     * The listener may be set or replaced at any time, because the click handlers read it when a
     * tap happens.
     */
    public void setListener(SettingListAdapterListener listener) {
        this.listener = listener;
    }

    SettingListAdapterListener listener;
    public interface SettingListAdapterListener{
        void doFanClick(SettingListAdapter adapter);
        void doPersonClick(SettingListAdapter adapter);
    }

    /**
     * Holds one setting row's icon resource and label. The constructor fills these for the rows.
     */
    public static class SettingItem{
        int resId;
        String name;
        SettingItem(int resId, String name){
            this.resId = resId;
            this.name = name;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Caches a setting row's icon and label views. It is used only for non-header rows.
     */
    private class ViewHolder{
        ImageView imageView;
        TextView textView;
    }
}
