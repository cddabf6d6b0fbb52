package com.lanvitra.tag.blog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lanvitra.tag.AppTest;
import com.lanvitra.tag.R;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.topic.TaobaoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BlogProductTest extends AppTest {

    private BlogDetailActivity open(long blogId) {
        BlogDetailActivity detail = start(BlogDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogDetailActivity.class).putExtra("blogId", blogId));
        waitFor("the blog", () -> detail.adapter != null);
        idle();
        return detail;
    }

    private GridView grid(android.app.Activity activity, int count) {
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.product_grid_view)).getRefreshableView();
        waitFor(count + " products", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() == count);
        return grid;
    }

    private static LinearLayout strip(View productRow) {
        return (LinearLayout) productRow.findViewById(R.id.product_container);
    }

    @Test
    public void aBlogsProductsOpenTheirDetailPhotosAndShop() {
        BlogDetailActivity detail = open(3);
        View productRow = row((ListView) detail.findViewById(R.id.blog_detail_list_view), 7);
        assertEquals(2 + 1, strip(productRow).getChildCount());
        productRow.performClick();

        BlogProductActivity products = next(BlogProductActivity.class);
        GridView grid = grid(products, 2);
        clickRow(grid, 0);
        ProductDetailActivity product = next(ProductDetailActivity.class);
        assertEquals("羊毛大衣", text(product.findViewById(R.id.name)));
        assertEquals("￥599.00", text(product.findViewById(R.id.price)));

        ViewPager pager = (ViewPager) product.findViewById(R.id.product_photo_vp);
        pager.getChildAt(0).performClick();
        ProductPhotoActivity photo = next(ProductPhotoActivity.class);
        swipeLeft((ViewPager) photo.findViewById(R.id.photo_pv));
        assertEquals(1, pager.getCurrentItem());

        tap(product, "去购买");
        TaobaoActivity shop = next(TaobaoActivity.class);
        assertEquals("https://shop.example/item/1", shadowOf((WebView) shop.findViewById(R.id.web_view)).getLastLoadedUrl());

        clickRow(grid, 1);
        ProductDetailActivity noClickUrl = next(ProductDetailActivity.class);
        tap(noClickUrl, "去购买");
        assertEquals("https://shop.example/p/2", nextIntent(TaobaoActivity.class).getStringExtra("clickURL"));
    }

    @Test
    public void recommendsMyProductsOnABlog() throws Exception {
        String token = loginAs("13800000005").getToken();
        BlogDetailActivity detail = open(3);
        ListView list = (ListView) detail.findViewById(R.id.blog_detail_list_view);
        row(list, 7).findViewById(R.id.btn_add).performClick();

        ProductPickActivity pick = next(ProductPickActivity.class);
        GridView mine = grid(pick, 2);
        mine.getChildAt(0).performClick();
        mine.getChildAt(1).performClick();
        mine.getChildAt(1).performClick();
        tap(pick, "完成");
        idle();
        assertEquals(3 + 1, strip(row(list, 7)).getChildCount());
        waitFor("the stored pick", () -> {
            try {
                return call("GET", "/v1/blog/3/products/0/10", null, token).contains("\"total\":3");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        row(list, 7).performClick();
        BlogProductActivity products = next(BlogProductActivity.class);
        GridView grid = grid(products, 3);
        tap(products, "+ 推荐我的商品");
        Intent pickAgain = nextIntent(ProductPickActivity.class);
        assertEquals(1, new com.google.gson.Gson().fromJson(pickAgain.getStringExtra("selectedProducts"), Product[].class).length);
        ProductPickActivity unpick = start(ProductPickActivity.class, pickAgain);
        grid(unpick, 2).getChildAt(0).performClick();
        tap(unpick, "完成");
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2 + 1, strip(row(list, 7)).getChildCount());
        waitFor("the stored unpick", () -> {
            try {
                return call("GET", "/v1/blog/3/products/0/10", null, token).contains("\"total\":2");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
