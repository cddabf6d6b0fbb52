/*
 * Lets the user add a product with a title, price, link and one gallery photo. Publishing
 * validates the fields, uploads the photo and sends the returned path with the other fields to add
 * the product. The loading dialog stays up across both requests; the ProductAdd event is posted
 * and the screen closes only after the second succeeds.
 */
package com.lanvitra.tag.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.service.Service;
import com.lanvitra.tag.utils.PhotoUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds one of the user's own products: title, price, buy link and a photo from the gallery. The
 * product lists reload on the ProductAdd event.
 */
public class ProductAddActivity extends BasicActivity {
    // upload type of product photos
    private static final int PHOTO_TYPE = 2;

    ImageView photoImageView;
    EditText titleEditText;
    EditText priceEditText;
    EditText linkEditText;
    /**
     * Null until a photo is picked; a later pick replaces it.
     */
    File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add);
        photoImageView = (ImageView) findViewById(R.id.photo);
        titleEditText = (EditText) findViewById(R.id.title);
        priceEditText = (EditText) findViewById(R.id.price);
        linkEditText = (EditText) findViewById(R.id.link);
    }

    public void doAddPhotoClick(View view) {
        PhotoUtils.pick(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = PhotoUtils.picked(this, requestCode, resultCode, data);
        if (file != null) {
            photo = file;
            Picasso.with(this).load(file).into(photoImageView);
        }
    }

    @Override
    public void doNavRightBtnClick(View view) {
        super.doNavRightBtnClick(view);
        final String title = titleEditText.getText().toString();
        final String link = linkEditText.getText().toString();
        // The price is parsed first, so an empty or non-numeric price is reported before the other
        // fields; for example "12.5" parses to 12.5 and "" throws.
        final double price;
        try {
            price = Double.parseDouble(priceEditText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入价格", Toast.LENGTH_LONG).show();
            return;
        }
        if (title.isEmpty()) {
            Toast.makeText(this, "请输入商品名称", Toast.LENGTH_LONG).show();
            return;
        }
        if (link.isEmpty()) {
            Toast.makeText(this, "请输入购买链接", Toast.LENGTH_LONG).show();
            return;
        }
        if (photo == null) {
            Toast.makeText(this, "请添加商品图片", Toast.LENGTH_LONG).show();
            return;
        }
        showLoading();
        // Single-photo upload with product photo type 2; LoadingListener hides the dialog only on
        // failure.
        String url = getString(R.string.host) + String.format(Service.UploadPhoto, PHOTO_TYPE);
        TagApplication.getInstance().uploadFile(url, photo, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The upload answer is read as a JSON object whose "path" value is the stored
                // photo.
                Map<String, String> result = new Gson().fromJson(response, new TypeToken<Map<String, String>>() {
                }.getType());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("title", title);
                // Sent through String.valueOf, so a price typed as 12 is posted as "12.0".
                params.put("price", price);
                params.put("url", link);
                // The one path is wrapped in a list so "photos" is a JSON array, for example
                // ["p.jpg"].
                params.put("photos", new Gson().toJson(Collections.singletonList(result.get("path"))));
                doRequestProductAdd(params);
            }
        });
    }

    private void doRequestProductAdd(Map<String, Object> params) {
        TagApplication.getInstance().post(getString(R.string.host) + Service.ProductAdd, params, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Hidden before posting the event and finishing.
                hideLoading();
                EventBus.getDefault().post(new EventBusClass.ProductAdd());
                finish();
            }
        });
    }
}
