/*
 * Shows one product taken from the "product" intent extra: a square photo pager with a dot
 * indicator, then the title, price and description. Tapping a photo opens ProductPhotoActivity at
 * that photo's index. While this activity is alive it is registered with EventBus, and each
 * ProductPhotoPage event moves its pager to the posted page, so it follows the full-screen viewer.
 * The buy action opens TaobaoActivity with the product's link.
 */
package com.lanvitra.tag.blog;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.blog.adapter.ProductDetailPhotoPagerAdapter;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.topic.TaobaoActivity;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

public class ProductDetailActivity extends BasicActivity
{
    /**
     * Deserialized from the intent in onCreate. The views, the photo adapter and the buy action
     * all read from it.
     */
    Product product;

    RelativeLayout photoContainer;
    ViewPager photoViewPager;
    ProductDetailPhotoPagerAdapter photoPagerAdapter;
    TextView nameTextView;
    TextView priceTextView;
    TextView contentTextView;
    CirclePageIndicator indicator;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        product = (Product) this.getIntent().getSerializableExtra("product");

        photoContainer = findViewById(R.id.photo_container);

        WindowManager wm = this.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        // The screen width is used for both sides, so the photo area is square; on a
        // 1080-pixel-wide display it is 1080 by 1080.
        int width = size.x;
        ViewGroup.LayoutParams lp = photoContainer.getLayoutParams();
        lp.height = width;
        lp.width = width;
        photoContainer.setLayoutParams(lp);

        photoViewPager = findViewById(R.id.product_photo_vp);
        photoPagerAdapter = new ProductDetailPhotoPagerAdapter(this, product);
        photoPagerAdapter.setListener(new ProductDetailPhotoPagerAdapter.AdapterListener()
        {
            @Override
            public void doPhotoClick(ProductDetailPhotoPagerAdapter adapter, long index)
            {
                Intent intent = new Intent(ProductDetailActivity.this, ProductPhotoActivity.class);

                Bundle bundle = new Bundle();
                // The whole product is passed on, so the viewer can build its own pager over the
                // same photos.
                bundle.putSerializable("product", product);
                bundle.putLong("index", index);

                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
        photoViewPager.setAdapter(photoPagerAdapter);

        nameTextView = findViewById(R.id.name);
        nameTextView.setText(product.getTitle());

        priceTextView = findViewById(R.id.price);
        // The price is shown with two decimals after a yuan sign; 12.5 becomes "￥12.50".
        priceTextView.setText(String.format("￥%.2f", product.getPrice()));

        contentTextView = findViewById(R.id.content);
        contentTextView.setText(product.getContent());

        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(photoViewPager);

        // Registration comes last in onCreate, once the pager exists, because events move the
        // pager.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering here keeps the bus from delivering events to, or holding on to, a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public void doBuyBtnClick(View view)
    {
        Intent intent = new Intent(this, TaobaoActivity.class);

        String clickURL = product.getClickUrl();
        // A null or empty click URL falls back to the product's plain URL.
        if (clickURL == null || clickURL.isEmpty())
        {
            clickURL = product.getUrl();
        }
        intent.putExtra("clickURL", clickURL);

        startActivity(intent);
    }

    /**
     * EventBus calls this for each posted ProductPhotoPage while the activity is registered, and
     * the pager jumps to that page.
     */
    public void onEvent(EventBusClass.ProductPhotoPage obj)
    {
        int page = obj.page;
        photoViewPager.setCurrentItem(page);
    }

}
