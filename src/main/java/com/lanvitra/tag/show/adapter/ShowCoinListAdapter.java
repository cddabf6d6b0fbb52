/*
 * List adapter that draws one row per ShowCoin: the user's avatar loaded by Picasso into a round
 * image, the user's name and the coin amount. Rows are reused through a ViewHolder kept in each
 * row's tag, so the views are looked up only when a row is first inflated.
 */
package com.lanvitra.tag.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.model.ShowCoin;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ShowCoinListAdapter extends BaseAdapter {

    Context context;
    List<ShowCoin> showCoins;

    public ShowCoinListAdapter(Context context, List<ShowCoin> showCoins) {
        this.context = context;
        this.showCoins = showCoins;
    }

    /**
     * Replaces the list reference and redraws. The caller's list is used as it is.
     */
    public void setShowCoins(List<ShowCoin> showCoins) {
        this.showCoins = showCoins;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn before data is set. The list only asks
        // getItem and getView for positions below this count.
        return showCoins == null ? 0 : showCoins.size();
    }

    @Override
    public Object getItem(int position) {
        return showCoins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_show_coin_list, null);
            holder = new ViewHolder();
            holder.header = (CircleImageView) convertView.findViewById(R.id.header);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.coin = (TextView) convertView.findViewById(R.id.coin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShowCoin showCoin = showCoins.get(position);
        Picasso.with(context).load(showCoin.getUser().getHeader()).into(holder.header);
        holder.name.setText(showCoin.getUser().getName());
        // A coin value of 5 shows as "+5" followed by the unit text.
        holder.coin.setText("+" + showCoin.getCoin() + "她币");

        return convertView;
    }

    class ViewHolder {
        CircleImageView header;
        TextView name;
        TextView coin;
    }
}
