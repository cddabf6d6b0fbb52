/*
 * Full-screen photo pager for one product, opened at the photo index given in the intent. Tapping
 * any photo closes it. While the user drags, it posts the current position as ProductPhotoPage
 * events, which is how ProductDetailActivity's pager stays on the same photo.
 */
package com.lanvitra.tag.blog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.blog.adapter.ProductDetailPhotoPagerAdapter;
import com.lanvitra.tag.model.Product;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

public class ProductPhotoActivity extends BasicActivity
{
    Product product;
    /**
     * Starting photo, taken from the "index" extra; it is 0 when the extra is missing.
     */
    long index;

    ViewPager viewPager;
    ProductDetailPhotoPagerAdapter adapter;
    CirclePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        product = (Product) intent.getSerializableExtra("product");
        index = intent.getLongExtra("index", 0);

        setContentView(R.layout.activity_product_photo_for_blog);

        adapter = new ProductDetailPhotoPagerAdapter(this, product);
        adapter.setListener(new ProductDetailPhotoPagerAdapter.AdapterListener()
        {
            @Override
            public void doPhotoClick(ProductDetailPhotoPagerAdapter adapter, long index)
            {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.photo_pv);
        viewPager.setAdapter(adapter);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The long index is narrowed to int and used as the indicator's starting page.
        indicator.setViewPager(viewPager,(int)index);

        // The listener is set on the indicator rather than on the pager, because once bound the
        // indicator receives the pager's page changes and passes them on to this listener.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // This posts on every scroll callback, so one swipe sends many events. During a
                // drag, the position is the leftmost visible page.
                EventBusClass.ProductPhotoPage page = new EventBusClass.ProductPhotoPage();
                page.page = position;
                EventBus.getDefault().post(page);
            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }


}
