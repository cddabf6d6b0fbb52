/*
 * Shows the current user's products in a pull-to-refresh grid, paging through them limit at a time
 * and opening a product's detail screen on tap. The nav bar's right button opens
 * ProductAddActivity, and a ProductAdd event on the EventBus reloads the grid from offset 0.
 * Unlike the list screens, pull-down doesn't empty the list first. The response for offset 0
 * replaces the contents instead, so the old items stay visible while the reload is in flight.
 */
package com.lanvitra.tag.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.blog.ProductDetailActivity;
import com.lanvitra.tag.me.adapter.MyProductsGridViewAdapter;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.Product;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyProductsActivity extends BasicActivity {
    PullToRefreshGridView gridView;
    /**
     * Offset of the latest requested page, shared with the callbacks, which step it back on
     * failure.
     */
    long start = 0;
    long limit = 10;
    MyProductsGridViewAdapter adapter;
    List<Product> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_products);
        gridView = (PullToRefreshGridView) findViewById(R.id.product_grid_view);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new MyProductsGridViewAdapter(this, products, false);
        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Only resets the offset; the old products are dropped when the page-0 response
                // arrives.
                start = 0;
                doRequestLoadProducts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Example: start 10 becomes 20, so the request path ends in /20/10.
                start += limit;
                doRequestLoadProducts();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("onItemClick", "" + position);
                Product product = (Product) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MyProductsActivity.this, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped Product goes into the bundle under "product" as a Serializable, so
                // Product must implement Serializable.
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // After 500 ms the grid enters its refreshing state, which triggers the first pull-down
        // load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setRefreshing();
            }
        }, 500);

        // Registered only after the grid and adapter exist, so a ProductAdd event can't reach
        // doRequestLoadProducts before gridView is set; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void doNavRightBtnClick(View view) {
        super.doNavRightBtnClick(view);

        Intent intent = new Intent(this, ProductAddActivity.class);
        startActivity(intent);
    }

    private void doRequestLoadProducts() {

        // The path has no user id; /v1/product/my/10/10, for example, asks for the second page.
        String path = String.format("/v1/product/my/%d/%d", start, limit);

        String url = getString(R.string.host) + path;
        // The page this request asks for; a reset of start while it is in flight doesn't change it.
        final long requestStart = start;
        TagApplication application = TagApplication.getInstance();
        application.get(url, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.i("response", response);
                gridView.onRefreshComplete();
                // Only the first page replaces the grid.
                if (requestStart == 0) {
                    products.clear();
                }
                Type productListType = new TypeToken<PageInfo<Product>>() {
                }.getType();
                // Dates use yyyy-MM-dd here, a shorter pattern than the blog and comment screens
                // use.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                PageInfo<Product> productPageInfo = gson.fromJson(response, productListType);
                // Items are appended in arrival order, so after a page-0 response the grid holds
                // exactly that page.
                products.addAll(productPageInfo.getItems());
                adapter.setProducts(products);
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                super.onError400(error);
                gridView.onRefreshComplete();
                // A failed page is asked for again by the next pull-up.
                if (start > 0) {
                    start -= limit;
                }
            }

            @Override
            public void onNetworkError() {
                super.onNetworkError();
                gridView.onRefreshComplete();
                // Uses the current start rather than requestStart: a failed request while start is
                // 20 sets it back to 10.
                if (start > 0) {
                    start -= limit;
                }
            }
        });
    }

    /**
     * Posted when a product is added; reloading from offset 0 makes that page's response replace
     * the grid.
     */
    public void onEvent(EventBusClass.ProductAdd obj) {
        start = 0;
        doRequestLoadProducts();
    }
}
