/*
 * Screen for changing the signed-in user's nickname and avatar. Tapping the avatar opens a
 * full-window popup whose camera or gallery button starts an activity. Its result comes back in
 * onActivityResult, which hands either image to the system crop activity with output to imageUri.
 * When the crop returns, the bitmap is decoded, previewed, written to headerPath and uploaded; the
 * server's returned path is then posted as the new header, after which the shared `me` object is
 * saved and posted on EventBus. The nickname is saved separately by the navigation right button,
 * which sends its own request and closes the screen on success.
 */
package com.lanvitra.tag.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.model.User;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EditProfileActivity extends BasicActivity {

    // 使用照相机拍照获取图片
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    // 使用图片（简而言之，即打开文件系统）
    private static final int PHOTO_REQUEST_GALLERY = 2;
    // 裁剪后图片的保存位置
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
    // 拍照临时文件
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    // 用来保存剪切后的图片
    Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    //图片路径
    private String headerPath;

    // 调用系统裁剪返回图片
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Shows the stored header at first, then the freshly cropped bitmap as a preview.
     */
    CircleImageView imageView;
    EditText editText;

    /**
     * Created anew on each doHeaderClick and null before the first tap; the four popup button
     * handlers all dismiss it, so they depend on that tap having happened.
     */
    PopupWindow popupWindow;

    /**
     * Loaded once in onCreate and changed in place by both the name and header callbacks, which
     * save it again and post it, so both edits act on the same object.
     */
    User me;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        imageView = (CircleImageView)findViewById(R.id.header);
        editText = (EditText)findViewById(R.id.name);

        tempFile.canWrite();

        // The screen needs a signed-in user, since `me` is dereferenced straight away.
        me = User.me();
        String name = me.getName();
        // A null or empty nickname falls back to the phone number for display.
        if(name == null || name.isEmpty()){
            name = me.getPhone();
        }
        editText.setText(name);

        String headerURL = me.getHeader();
        // With no header URL the default drawable is shown; otherwise Picasso loads the image into
        // the view asynchronously.
        if(headerURL == null || headerURL.isEmpty()){
            imageView.setImageResource(R.drawable.header_default);
        }else{
            Picasso.with(this).load(headerURL).into(imageView);
        }

        // One fixed file in app-private storage: saveImage overwrites it on each crop and
        // uploadImage sends that same file.
        headerPath = getFilesDir()+"/header.jpg";
    }

    public void doHeaderClick(View view){
        Log.i("Edit:", "doHeaderClick");
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.popup_take_photo, null);
        // The popup covers the whole window. It is focusable, so it takes touches and back presses.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Focus is cleared and the soft keyboard is hidden through the EditText's window token, so
        // it does not stay open while the popup shows.
        editText.clearFocus();

        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    public void doBtnTakePhoto(View view) {
        // The popup is closed before the camera starts, so it is not still covering the screen
        // when the result returns.
        popupWindow.dismiss();
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // The camera writes to tempFile through EXTRA_OUTPUT, so onActivityResult reads that file
        // rather than the returned intent.
        startActivityForResult(i, PHOTO_REQUEST_TAKEPHOTO);
    }

    public void doBtnSelectPhoto(View view) {
        popupWindow.dismiss();
        Intent i = new Intent(Intent.ACTION_PICK);
        // ACTION_PICK limited to images; the chosen item's Uri comes back in the result intent's
        // data.
        i.setType("image/*");
        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
    }

    public void doBtnCancel(View view) {
        popupWindow.dismiss();
    }

    public void doDismiss(View view) {
        // Same effect as doBtnCancel: only closes the popup.
        popupWindow.dismiss();
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelled or failed results from the camera, gallery or crop are dropped, and
        // super.onActivityResult is reached only inside this branch.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // The photo is read back from tempFile and cropped into imageUri.
                    startPhotoZoom(Uri.fromFile(tempFile), imageUri);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // The gallery result carries its Uri in data; null data ends the flow with no
                    // crop and no message.
                    if(data != null){
                        // 得到图片的全路径
                        Uri uri = data.getData();
                        startPhotoZoom(uri, imageUri);
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    // The crop activity wrote a JPEG to imageUri; it is decoded back here and
                    // handed on, even if null.
                    Bitmap bitmap = decodeUriAsBitmap(imageUri);
                    uploadImage(bitmap);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 将图片转换形式
     * */
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, and that null passes through to
            // uploadImage just like a failed open.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null when the URI cannot be opened; uploadImage then skips the preview and
            // the upload.
            return null;
        }
        return bitmap;
    }


    /** 开始调用系统图片裁剪功能 **/
    private void startPhotoZoom(Uri uri, Uri dst) {
        // Asks for a square 1:1 crop scaled to 300 by 300, written as JPEG to dst instead of
        // returned in the intent ("return-data" false); the result comes back under
        // PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private void uploadImage(final Bitmap photo){
        if(photo != null){
            // The preview is set before the save and upload, so it shows even if either fails.
            imageView.setImageBitmap(photo);
        }

        // Nothing is uploaded when there is no cropped photo or it could not be written.
        if(!saveImage(photo)){
            showToast("修改失败");
            return;
        }

        TagApplication app = TagApplication.getInstance();
        String endPoint = String.format("/v1/photo/upload/json/%d", 5);
        String url = getString(R.string.host) + endPoint;

        File file = new File(headerPath);
        // Sends the file saveImage just wrote; the reply is a JSON object whose "path" is then
        // registered as the header.
        app.uploadFile(url, file, new TagApplication.ServiceListener() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                Gson gson = new Gson();
                // The body is read as a string map, and only its "path" entry is passed to the
                // second request.
                Map<String, String> result = gson.fromJson(response, new TypeToken<Map<String, String>>(){}.getType());
                String path = result.get("path");

                //下面开始提交用户头像到服务器
                Log.i("path", path);
                doRequestUpdateHeader(path);
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                super.onError400(error);

                Log.i("onError400", error.getMsg());
                // Only the 400 case is handled here; a successful upload leaves hiding the loading
                // view to the header request's callbacks.
                hideLoading();
            }
        });
    }

    /**
     * 跟新用户头像，这里成功后，必需通知我的页面，修改用户头像。
     * */
    private void doRequestUpdateHeader(final String path){
        // Second request of the avatar flow: it records the uploaded image's path as the user's
        // header.
        String url = getString(R.string.host) + "/v1/user/update/header";
        TagApplication app = TagApplication.getInstance();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("header", path);
        app.post(url, params, new TagApplication.ServiceListener() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // The local user changes only after the server accepts the path; it is saved and
                // posted so subscribers to User events refresh the avatar.
                me.setHeader(path);
                User.addOrUpdateUser(me);
                EventBus.getDefault().post(me);
                hideLoading();
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                super.onError400(error);

                hideLoading();
            }
        });
    }


    @Override
    public void doNavRightBtnClick(View view){
        super.doNavRightBtnClick(view);

        final String name = editText.getText().toString();
        // An empty field shows a toast and keeps the screen open with nothing sent.
        if(name == null || name.isEmpty()) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
        }else{
            //没有修改
            if(name.equals(me.getName())){
                // Compared with the stored name, not with what was shown: if the stored name is
                // null and the phone number was displayed, equals fails and that phone number is
                // sent as the new name.
                finish();
            }else{
                String url = getString(R.string.host) + "/v1/user/update/name";
                TagApplication app = TagApplication.getInstance();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("name", name);

                // The loading view is shown before the post; the success path hides it explicitly
                // before updating the user.
                showLoading();
                app.post(url, params, new LoadingListener() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);

                        hideLoading();

                        // The new name is applied locally only after success, then saved and
                        // posted before the screen closes.
                        me.setName(name);
                        User.addOrUpdateUser(me);
                        EventBus.getDefault().post(me);
                        finish();
                    }

                    @Override
                    public void onError400(TagApplication.RestError error) {
                        super.onError400(error);
                        // On a 400 reply the screen stays open with the typed name, so the user
                        // can try again.
                        Toast.makeText(EditProfileActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    private String getPhotoFileName() {
        // A random UUID name gives each activity instance its own camera file in the external
        // storage root.
        return UUID.randomUUID() + ".jpg";
    }

    private boolean saveImage(Bitmap bmp){
        // A null bitmap reports failure, so uploadImage shows the failure toast and sends nothing.
        if(bmp == null){
            return false;
        }
        File file = new File(headerPath);
        try{
            FileOutputStream fos = new FileOutputStream(file);

            // Quality 100 JPEG, replacing any earlier header.jpg.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if(fos != null)
                fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A write error reports failure, which makes uploadImage show the failure toast and
            // skip the upload.
            return false;
        }
        return true;
    }

    private void deleteTempPhoto(){
        // Removes the camera file at tempFile if it exists.
        File file = tempFile;
        if(file.exists()){
            file.delete();
        }
    }
}
