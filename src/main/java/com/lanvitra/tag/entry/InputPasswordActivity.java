/*
 * Final step of phone registration. It takes a password of at least six characters and posts it to
 * the register endpoint with the phone and SMS code from the earlier screen. On success it stores
 * the returned user, broadcasts it over EventBus, returns to the activity recorded as popActivity
 * and uploads any saved device token.
 */
package com.lanvitra.tag.entry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.manager.DataManager;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.User;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class InputPasswordActivity extends BasicActivity {
    EditText editText;
    String phone;
    String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        setContentView(R.layout.activity_input_password);
        editText = (EditText)findViewById(R.id.password);
    }

    public void doFinish(View view){
        String password = editText.getText().toString();
        if (password == null || password.isEmpty()) {
            Toast.makeText(this, "请设置一个密码", Toast.LENGTH_LONG).show();
            return;
        }
        // Length is counted in chars, so "12345" is rejected and "123456" passes.
        if (password.length() < 6) {
            Toast.makeText(this, "密码至少6位数", Toast.LENGTH_LONG).show();
            return;
        }
        String url=getString(R.string.host) + "/v1/user/register";
        TagApplication app = TagApplication.getInstance();
        Map<String ,Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        // The phone number doubles as the initial display name.
        params.put("name", phone);
        params.put("password", password);
        // The SMS code proves the phone is the user's; the server checks it.
        params.put("code", code);
        showLoading();
        app.post(url, params, new LoadingListener() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                hideLoading();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = gsonBuilder.create();
                Log.i("response", json) ;
                User user = gson.fromJson(json, User.class);
                User.addOrUpdateUser(user);
                hideLoading();
                EventBus.getDefault().post(user);

                Intent intent = new Intent(InputPasswordActivity.this, TagApplication.getInstance().popActivity);
                // CLEAR_TOP removes every activity stacked above popActivity when popActivity is
                // already in the task, so the registration screens leave the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // The upload only happens when a token was stored earlier under "deviceToken";
                // otherwise nothing is sent.
                String deviceToken = KeyValues.stringForKey("deviceToken", null);
                if (deviceToken != null) {
                    DataManager.saveDeviceToken(InputPasswordActivity.this, deviceToken);
                }
            }
        });
    }
}
