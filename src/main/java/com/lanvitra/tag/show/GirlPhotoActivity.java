/*
 * Full-screen pager over the photos of the Girl passed under the "girl" extra, with a label
 * showing the current page over the total and a back action that finishes the screen.
 */
package com.lanvitra.tag.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.model.Girl;
import com.lanvitra.tag.show.adapter.ShowGirlPhotoAdapter;

public class GirlPhotoActivity extends BasicActivity {

    ViewPager viewPager;
    TextView pageTextView;
    ShowGirlPhotoAdapter adapter;

    Girl girl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        girl = (Girl) intent.getSerializableExtra("girl");
        setContentView(R.layout.activity_girl_photo);

        viewPager = (ViewPager) findViewById(R.id.show_girl_photo_vp);
        adapter = new ShowGirlPhotoAdapter(this,girl.getPhotos());
        viewPager.setAdapter(adapter);
        // The listener reads pageTextView, which is assigned at the end of onCreate. A reported
        // position of 2 with 5 photos shows "3/5".
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageTextView.setText((position+1) + "/" + adapter.getCount());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pageTextView = (TextView) findViewById(R.id.show_page_tv);
        // Initial label before any scroll, e.g. "1/5" for five photos.
        pageTextView.setText("1/"+adapter.getCount());
    }

    public void doBtnBackClick(View view) {
        finish();
    }
}
