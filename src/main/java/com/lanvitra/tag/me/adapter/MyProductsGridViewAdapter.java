/*
 * Feeds a grid of Product cells, each showing the first photo (through ImageUtils.to4SPath and
 * Picasso), the title and a two-decimal price. When canCheck is true, tapping a cell toggles that
 * product in selectedProducts, up to maxCount, and a toast appears when the cap is reached. The
 * click handler updates the check icon directly rather than rebinding. Products are matched by
 * comparing getId() values, so the selection list can hold different Product instances than the
 * grid list.
 */
package com.lanvitra.tag.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.TagImageView;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyProductsGridViewAdapter extends BaseAdapter{
    List<Product> products;
    Context context;
    boolean canCheck;
    /**
     * Starts empty. Clicks add to and remove from this list in place, so a list passed to
     * setSelectedProducts must be mutable.
     */
    List<Product> selectedProducts = new ArrayList<Product>();

    /**
     * Replaces the selection and rebinds, so each cell's check icon is redrawn from the new list.
     */
    public void setSelectedProducts(List<Product> selectedProducts) {
        this.selectedProducts = selectedProducts;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so later clicks also change what the caller holds.
     */
    public List<Product> getSelectedProducts(){
        return selectedProducts;
    }

    /**
     * Selection cap, also inserted into the toast text through %d.
     */
    long maxCount = 4;

    public MyProductsGridViewAdapter(Context context, List<Product> products, boolean canCheck){
        this.products = products;
        this.context = context;
        this.canCheck = canCheck;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        this.notifyDataSetChanged();;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView){
            convertView = View.inflate(context, R.layout.item_product_grid_view, null);
            ViewHolder holder = new ViewHolder();
            holder.photo = (TagImageView) convertView.findViewById(R.id.photo);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.btnCheck = (ImageView) convertView.findViewById(R.id.btn_check);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        final Product product = products.get(position);
        // Uses the first photo, so each product needs at least one; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String path = product.getPhotos().get(0);
        String photo4sPath = ImageUtils.to4SPath(path);
        Picasso.with(context).load(photo4sPath).into(holder.photo);
        holder.name.setText(product.getTitle());
        // A price of 12.5 is shown as the currency sign followed by 12.50.
        holder.price.setText("￥"+ String.format("%.2f", product.getPrice()));

        // A final local lets the anonymous listener reach this cell's check view.
        final ImageView btnCheck = holder.btnCheck;
        if(canCheck) {
            holder.btnCheck.setVisibility(View.VISIBLE);
            // The icon is set from the selection on every bind because the view may be recycled
            // from another product.
            if (isSelected(product)) {
                holder.btnCheck.setImageResource(R.drawable.albumset_selected);
            } else {
                holder.btnCheck.setImageResource(R.drawable.albumset_preselected);
            }

            // The listener is set again on every bind. It replaces any listener left from an
            // earlier binding of this recycled view and captures the current product.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelected(product)) {
                        //移除
                        btnCheck.setImageResource(R.drawable.albumset_preselected);
                        removeSelectProduct(product);
                    } else {
                        // The selected check runs first, so a product can still be unchecked when
                        // the list is full. With 4 already selected, tapping a fifth shows the
                        // toast and changes nothing.
                        if (selectedProducts.size() >= maxCount) {
                            String msg = String.format("只能选择%d件商品~", maxCount);
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            return;
                        }
                        //勾选
                        btnCheck.setImageResource(R.drawable.albumset_selected);
                        selectedProducts.add(product);
                    }
                }
            });
        }
        else{
            // GONE, not INVISIBLE, so the check takes no space when selection is off.
            holder.btnCheck.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Linear scan by id. A null selection list counts as nothing selected, and selected stays
     * false unless a match returns early.
     */
    private boolean isSelected(Product product){
        boolean selected = false;
        if(selectedProducts != null) {
            for (Product product0 : selectedProducts) {
                if (product0.getId() == product.getId()) {
                    return true;
                }
            }
        }
        return selected;
    }

    /**
     * Removes the first product with a matching id. It is only called after isSelected found a
     * match, so removed is not null there.
     */
    private void removeSelectProduct(Product product){
        Product removed = null;
        for (Product product0 : selectedProducts) {
            if (product0.getId() == product.getId()){
                removed = product0;
                break;
            }
        }
        selectedProducts.remove(removed);
    }

    private class ViewHolder{
        TagImageView photo;
        TextView name;
        TextView price;
        ImageView btnCheck;
    }
}
