/*
 * Shows the products attached to one blog in a pull-to-refresh grid, paged by start and limit
 * against "/v1/blog/<blogId>/products/start/limit". Pull-down resets start to 0 and replaces the
 * list; pull-up advances start by limit and appends, and failed requests step start back. A
 * ProductSelectChanged event from the EventBus swaps the current user's products in the shared
 * products list for the newly selected ones and posts the new set for this blog. The add action
 * sends the user's current products to ProductPickActivity as JSON, or opens login when nobody is
 * logged in.
 */
package com.lanvitra.tag.blog;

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
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.me.adapter.MyProductsGridViewAdapter;
import com.lanvitra.tag.model.PageInfo;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.model.User;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogProductActivity extends BasicActivity {
    PullToRefreshGridView gridView;
    MyProductsGridViewAdapter adapter;
    /**
     * start is the offset of the next request and limit the page size; after two pull-ups start is
     * 20, so the request asks for "/products/20/10". blogId comes from the "blogId" extra, 0 if
     * absent.
     */
    long start = 0, limit = 10, blogId = 0;
    /**
     * Shared with the adapter and the selection handlers; it holds every product loaded so far
     * plus any the user has selected.
     */
    List<Product> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_product);

        blogId = getIntent().getLongExtra("blogId", 0);

        gridView = (PullToRefreshGridView)findViewById(R.id.product_grid_view);
        // BOTH mode enables pull-down and pull-up, routed to the two callbacks below.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyProductsGridViewAdapter(this, products, false);
        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                start = 0;
                doRequestLoadProducts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Advances before the request so the URL holds the next offset; the error handlers
                // step it back.
                start += limit;
                doRequestLoadProducts();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product)parent.getAdapter().getItem(position);
                Intent intent = new Intent(BlogProductActivity.this, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // After 500 ms the grid is put into its refreshing state, which runs the pull-down branch
        // and loads the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setRefreshing();
            }
        }, 500);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void doRequestLoadProducts() {
        String method= String.format("/v1/blog/%d/products/%d/%d", blogId, start, limit);
        String url = getString(R.string.host) + method;
        TagApplication tagApplication = TagApplication.getInstance();
        tagApplication.get(url, new TagApplication.ServiceListener(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.i("response", response);
                gridView.onRefreshComplete();
                // Only a first-page reply replaces the list; later pages append.
                if(start == 0){
                    products.clear();
                }
                Type typeToken = new TypeToken<PageInfo<Product>>() {}.getType();
                // Dates in the reply are parsed with the pattern yyyy-MM-dd.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                PageInfo<Product> pageInfo = gson.fromJson(response, typeToken);
                products.addAll(pageInfo.getItems());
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
                // The start > 0 check keeps offset 0 from going negative when the first page
                // fails.
                if (start > 0) {
                    start -= limit;
                }
            }
        });
    }

    public void onEvent(EventBusClass.ProductSelectChanged productSelectChanged){
        User me = User.me();
        if (me != null) {
            // 先删除myProducts内的所有
            List<Product> myProducts = myRecommendProducts(me.getId());
            // Products of other owners keep their places; the user's own are removed and the new
            // selection is appended at the end.
            products.removeAll(myProducts);
            products.addAll(productSelectChanged.selectedProducts);
            adapter.notifyDataSetChanged();
            // The server gets the same selection shown locally; the local list is not rolled back
            // if the post fails.
            doRequestChangeBlogProducts(productSelectChanged.selectedProducts);
        }
    }

    private void doRequestChangeBlogProducts(List<Product> products) {
        // Posts blogId and a JSON array of products, each copy carrying only its id, to
        // "/v1/blog/change/products".
        String url = getString(R.string.host) + "/v1/blog/change/products";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("blogId", blogId);
        List<Product> pIds = new ArrayList<Product>();
        for (Product product : products) {
            Product p = new Product();
            p.setId(product.getId());
            pIds.add(p);
        }
        Gson gson = new Gson();
        String productString = gson.toJson(pIds);
        params.put("products", productString);

        TagApplication tagApplication = TagApplication.getInstance();
        tagApplication.post(url, params, new TagApplication.ServiceListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }
        });
    }

    public void doAddBtnClick(View view) {
        User me = User.me();
        if(me == null){
            toLogin();
        }else{
            Intent intent = new Intent(this, ProductPickActivity.class);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            // Only products owned by the logged-in user are passed on as the current selection, in
            // the "selectedProducts" extra.
            List<Product> selectedProducts = myRecommendProducts(me.getId());
            String productJson = gson.toJson(selectedProducts);
            Log.i("productJson", productJson);
            intent.putExtra("selectedProducts", productJson);
            startActivity(intent);
        }
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Stores this activity in the application's popActivity field before opening login.
        TagApplication.getInstance().popActivity = BlogProductActivity.class;
        startActivity(intent);
    }

    /**
     * Returns a new list of the loaded products whose ownerId equals userId, in list order, or an
     * empty list when none match.
     */
    private List<Product> myRecommendProducts(long userId){
        List<Product> products = new ArrayList<Product>();
        for (Product product : this.products) {
            if(product.getOwnerId() == userId){
                products.add(product);
            }
        }
        return products;
    }
}
