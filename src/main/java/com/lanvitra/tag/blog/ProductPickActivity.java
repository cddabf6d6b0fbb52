/*
 * Lets the signed-in user pick from their own products in a pull-to-refresh grid loaded 10 at a
 * time. Products selected earlier arrive as JSON in the "selectedProducts" extra and are marked as
 * selected. A pull-down asks for offset 0 and a pull-up for the next page. The response handler
 * replaces the rows when the request was for offset 0 and appends them otherwise, and a failure
 * steps the offset back. The nav-right button posts the current selection as a
 * ProductSelectChanged event and closes the screen. A ProductAdd event reloads the grid from the
 * first page.
 */
package com.lanvitra.tag.blog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.lanvitra.tag.me.ProductAddActivity;
import com.lanvitra.tag.me.adapter.MyProductsGridViewAdapter;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.Product;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductPickActivity extends BasicActivity
{
    PullToRefreshGridView gridView;
    MyProductsGridViewAdapter adapter;

    /**
     * Offset of the page most recently asked for; it moves in steps of limit.
     */
    long start = 0;
    long limit = 10;
    /**
     * Rows shown by the grid. The same list is handed to the adapter again after each load.
     */
    List<Product> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_pick);

        gridView = (PullToRefreshGridView) findViewById(R.id.product_grid_view);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);

        // The adapter is built in selection mode before the earlier selection is applied to it.
        adapter = new MyProductsGridViewAdapter(this, products, true);

        Intent intent = this.getIntent();
        String selectedProductsJson = intent.getStringExtra("selectedProducts");
        // Without the extra, or with an empty one, the grid starts with nothing selected.
        if (selectedProductsJson != null && !selectedProductsJson.isEmpty())
        {
            Log.i("selectedProductsJson", selectedProductsJson);
            // Dates in the passed JSON are read with a date-only pattern.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            List<Product> selectedProducts = gson.fromJson(selectedProductsJson, new TypeToken<List<Product>>()
            {}.getType());

            adapter.setSelectedProducts(selectedProducts);
        }

        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Unlike a clear-first reload, the old rows stay on screen here until the first
                // page arrives, and onSuccess removes them then.
                ProductPickActivity.this.start = 0;
                doRequestLoadProducts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // From 0 this becomes 10, so the next request asks for the products that begin at
                // offset 10.
                ProductPickActivity.this.start += ProductPickActivity.this.limit;
                doRequestLoadProducts();
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Entering the refreshing state after 500 ms is what triggers the first load.
                gridView.setRefreshing();
            }
        }, 500);

        // Registered so that ProductAdd events reach onEvent for as long as the activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void doNavRightBtnClick(View view)
    {
        super.doNavRightBtnClick(view);

        // The selection is read from the adapter, which tracks it together with any preselected
        // products.
        List<Product> products = adapter.getSelectedProducts();

        EventBusClass.ProductSelectChanged obj = new EventBusClass.ProductSelectChanged();
        obj.selectedProducts = products;
        // The event is posted before finish, so subscribers receive the selection as this screen
        // closes.
        EventBus.getDefault().post(obj);

        finish();
    }

    private void doRequestLoadProducts()
    {
        // For start 10 and limit 10, this builds "/v1/product/my/10/10".
        String method = String.format("/v1/product/my/%d/%d", start, limit);
        String url = getString(R.string.host) + method;
        // The page this request asks for; a reset of start while it is in flight doesn't change it.
        final long requestStart = start;

        TagApplication tagApplication = TagApplication.getInstance();
        tagApplication.get(url, new TagApplication.ServiceListener()
        {
            @Override
            public void onSuccess(String response)
            {
                super.onSuccess(response);

                Log.i("response", response);

                gridView.onRefreshComplete();

                // When this request asked for the first page, the rows are replaced instead of
                // appended.
                if (requestStart == 0)
                {
                    products.clear();
                }

                Type typeToken = new TypeToken<PageInfo<Product>>()
                {
                }.getType();
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                PageInfo<Product> pageInfo = gson.fromJson(response, typeToken);

                // The list was just cleared when requestStart is 0, so the first page replaces the
                // rows and later pages add to them.
                products.addAll(pageInfo.getItems());
                adapter.setProducts(products);
            }

            @Override
            public void onError400(TagApplication.RestError error)
            {
                super.onError400(error);

                gridView.onRefreshComplete();
                // A failed page is asked for again by the next pull-up.
                if (start > 0)
                {
                    start -= limit;
                }
            }

            @Override
            public void onNetworkError()
            {
                super.onNetworkError();

                gridView.onRefreshComplete();
                // Same step-back as in the 400 branch.
                if (start > 0)
                {
                    start -= limit;
                }
            }
        });
    }

    /**
     * Resets to the first page and reloads without showing the refresh indicator. Because
     * requestStart is 0, the response replaces every row.
     */
    public void onEvent(EventBusClass.ProductAdd obj)
    {
        start = 0;
        doRequestLoadProducts();
    }

    /**
     * Opens the add-product screen. The grid reloads only when a ProductAdd event is posted.
     */
    public void doAddBtnClick(View view)
    {
        Intent intent = new Intent(this, ProductAddActivity.class);
        startActivity(intent);
    }
}
