/*
 * Full-screen pager over the photos of a Blog passed in the "blog" extra, opened at the 1-based
 * "page" extra (default 1). The pager works with 0-based positions, so page - 1 is selected at
 * start and position + 1 is stored on each change, keeping the "page / total" label in step. A tap
 * reported by the adapter closes the screen.
 */
package com.lanvitra.tag.blog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.blog.adapter.BlogPhotoPagerAdapter;
import com.lanvitra.tag.model.Blog;

public class BlogPhotoActivity extends BasicActivity implements BlogPhotoPagerAdapter.BlogPhotoPagerAdapterListener, ViewPager.OnPageChangeListener {
    Blog blog;
    BlogPhotoPagerAdapter adapter;
    ViewPager viewPager;
    TextView pageTextView;
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullscreen();

        Intent intent = getIntent();
        blog = (Blog)getIntent().getSerializableExtra("blog");
        page = intent.getIntExtra("page", 1);

        setContentView(R.layout.activity_blog_photo);
        pageTextView = (TextView)findViewById(R.id.blog_photo_page_tv);
        // Runs after pageTextView is found and needs blog already read from the intent.
        setPage();

        viewPager = (ViewPager)findViewById(R.id.blog_photo_vp);
        viewPager.setOnPageChangeListener(this);
        adapter = new BlogPhotoPagerAdapter(this, blog);
        adapter.setListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(page - 1, false);
    }

    private void setPage() {
        int total = blog.getPhotos().size();
        // For the third of five photos this shows "3 / 5".
        pageTextView.setText(page + " / " + total);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        page = position + 1;
        setPage();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void doViewClick(BlogPhotoPagerAdapter adapter) {
        finish();
    }
}
