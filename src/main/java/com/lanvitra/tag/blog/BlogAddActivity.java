/*
 * Lets the user compose a post and publish it in two requests. Picked photos are kept in photos
 * and shown as 80dp thumbnails ahead of the add button. Publishing checks the title and that there
 * is at least one photo, then uploads all photos in one multipart request. The returned paths are
 * sent with the title and content to add the blog. The loading dialog stays up across both
 * requests, and the screen closes only after the second succeeds.
 */
package com.lanvitra.tag.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.service.Service;
import com.lanvitra.tag.utils.DensityUtils;
import com.lanvitra.tag.utils.PhotoUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a post: title, text and photos from the gallery. Publishing uploads the photos, then adds
 * the blog; the newest feed reloads on the BlogAdd event.
 */
public class BlogAddActivity extends BasicActivity {
    // upload type of blog photos
    private static final int PHOTO_TYPE = 1;

    EditText titleEditText;
    EditText contentEditText;
    LinearLayout photoContainer;
    /**
     * Same order as the thumbnails and as the upload's part names file0, file1 and so on.
     */
    List<File> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_add);
        titleEditText = (EditText) findViewById(R.id.title);
        contentEditText = (EditText) findViewById(R.id.content);
        photoContainer = (LinearLayout) findViewById(R.id.photo_container);
    }

    public void doAddPhotoClick(View view) {
        PhotoUtils.pick(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result leaves the list and the thumbnail row unchanged.
        File file = PhotoUtils.picked(this, requestCode, resultCode, data);
        if (file != null) {
            photos.add(file);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 80dp squares with an 8dp left gap, converted to pixels for this screen's density.
            int size = DensityUtils.dip2px(this, 80);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = DensityUtils.dip2px(this, 8);
            Picasso.with(this).load(file).into(imageView);
            // the "+" stays last
            photoContainer.addView(imageView, photoContainer.getChildCount() - 1, params);
        }
    }

    @Override
    public void doNavRightBtnClick(View view) {
        super.doNavRightBtnClick(view);
        // Only the title is required; empty content is sent as an empty string.
        if (titleEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
            return;
        }
        if (photos.isEmpty()) {
            Toast.makeText(this, "请添加图片", Toast.LENGTH_LONG).show();
            return;
        }
        TagApplication.UploadRequest request = new TagApplication.UploadRequest();
        // Index-based names keep each part name unique, so no photo replaces another in the
        // request's map.
        for (int i = 0; i < photos.size(); i++) {
            request.addFileUpload("file" + i, photos.get(i));
        }
        showLoading();
        // Service.UploadPhotos is a format string filled with the blog photo type 1.
        String url = getString(R.string.host) + String.format(Service.UploadPhotos, PHOTO_TYPE);
        // LoadingListener hides the dialog on failure; on success it stays up because the blog
        // request follows.
        TagApplication.getInstance().upload(url, request, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Map<String, List<String>> result = new Gson().fromJson(response, new TypeToken<Map<String, List<String>>>() {
                }.getType());
                // The upload answer is read as a JSON object whose "paths" list is passed on as
                // is.
                doRequestBlogAdd(result.get("paths"));
            }
        });
    }

    private void doRequestBlogAdd(List<String> paths) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", titleEditText.getText().toString());
        params.put("content", contentEditText.getText().toString());
        // the photo urls go as one JSON string parameter
        params.put("photos", new Gson().toJson(paths));
        TagApplication.getInstance().post(getString(R.string.host) + Service.BlogAdd, params, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The dialog is hidden and the BlogAdd event posted before finish, so the feed can
                // reload while this screen closes.
                hideLoading();
                EventBus.getDefault().post(new EventBusClass.BlogAdd());
                finish();
            }
        });
    }
}
