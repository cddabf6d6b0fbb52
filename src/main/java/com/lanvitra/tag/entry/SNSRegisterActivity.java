/*
 * Finishes a social-login signup under a nickname the user can edit. The openid, avatar and
 * suggested nickname arrive as intent extras. The register request sends them back; on success the
 * returned user is stored and announced on EventBus. A saved device token is then registered for
 * this user, and the screen that asked for the login is brought back.
 */
package com.lanvitra.tag.entry;

import android.content.Intent;
import android.os.Bundle;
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
import com.lanvitra.tag.service.Service;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a WeChat or QQ account the server does not know yet, under the nickname the user keeps
 * or edits, then goes back to the screen that asked for a login.
 */
public class SNSRegisterActivity extends BasicActivity {
    EditText nameEditText;
    /**
     * Taken from the intent unchanged and sent back with the registration.
     */
    String openid;
    String header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_register);
        openid = getIntent().getStringExtra("openid");
        header = getIntent().getStringExtra("header");
        nameEditText = (EditText) findViewById(R.id.name);
        // Prefilled with the nickname from the social account; only an empty field blocks
        // registering.
        nameEditText.setText(getIntent().getStringExtra("nickname"));
    }

    public void doRegister(View view) {
        String name = nameEditText.getText().toString();
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openid", openid);
        params.put("nickname", name);
        params.put("header", header);
        showLoading();
        TagApplication.getInstance().post(getString(R.string.host) + Service.SNSRegister, params, new LoadingListener() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                hideLoading();
                // Dates in the returned user are parsed from this text pattern.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                User user = gson.fromJson(json, User.class);
                // Stored first so that subscribers of the posted user already find it saved.
                User.addOrUpdateUser(user);
                EventBus.getDefault().post(user);

                String deviceToken = KeyValues.stringForKey("deviceToken", null);
                // Saving is skipped when no device token has been stored yet.
                if (deviceToken != null) {
                    DataManager.saveDeviceToken(SNSRegisterActivity.this, deviceToken);
                }
                Intent intent = new Intent(SNSRegisterActivity.this, TagApplication.getInstance().popActivity);
                // With CLEAR_TOP, if popActivity is already in the back stack, the screens above
                // it, including this one, are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
