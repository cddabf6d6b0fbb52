/*
 * Signs a user in either with phone and password or through WeChat or QQ via ShareSDK. The
 * password path posts to the login endpoint and hands the reply to saveUser, which stores the
 * user, announces it on EventBus, uploads any saved device token and closes the screen. The social
 * path asks ShareSDK for the user's profile and forwards the result through handler to the main
 * thread. It then posts the openid, nickname and icon to the sns endpoint and either logs in the
 * same way or, for error 10004, sends the user to SNSRegisterActivity with those values.
 */
package com.lanvitra.tag.entry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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

/**
 * Handler.Callback lets this activity process the messages its own handler carries from the
 * ShareSDK listener callbacks.
 */
public class LoginActivity extends BasicActivity implements PlatformActionListener, Handler.Callback {
    EditText phoneEditText;
    EditText passwordEditText;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEditText = (EditText) findViewById(R.id.phone);
        passwordEditText = (EditText) findViewById(R.id.password);
        // The handler is built on the main thread with this activity as its callback, so
        // handleMessage runs on that thread.
        handler = new Handler(this);
    }

    public void doLogin(View view) {
        String phone = phoneEditText.getText().toString();
        if (phone == null || phone.isEmpty()) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        String password = passwordEditText.getText().toString();
        if (password == null || password.isEmpty()) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        String url = getString(R.string.host) + "/v1/user/login";

        TagApplication app = TagApplication.getInstance();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", password);

        showLoading();
        // This listener leaves hideLoading to saveUser rather than calling it itself.
        app.post(url, params, new LoadingListener() {
            @Override
            public void onSuccess(String json) {
                saveUser(json);
            }
        });
    }

    /**
     * Shared by both login paths; it expects the reply body to be a User in JSON, with dates
     * written as yyyy-MM-dd HH:mm:ss.
     */
    private void saveUser(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();
        Log.i("response", json);
        User user = gson.fromJson(json, User.class);
        User.addOrUpdateUser(user);
        hideLoading();
        EventBus.getDefault().post(user);

        String deviceToken = KeyValues.stringForKey("deviceToken", null);
        if (deviceToken != null) {
            DataManager.saveDeviceToken(this, deviceToken);
        }
        // Closing this screen returns to whatever screen opened the login.
        finish();
    }

    private void doSNSLogin(final Map<String, Object> params) {
        Log.i("LoginActivity:", "doSNSLogin");
        String url = getString(R.string.host) + "/v1/user/sns";
        TagApplication app = TagApplication.getInstance();
        app.post(url, params, new LoadingListener() {
            @Override
            public void onSuccess(String json) {
                Log.i("onSuccess:", json);
                hideLoading();
                saveUser(json);
            }

            @Override
            public void onError400(TagApplication.RestError error) {
                Log.i("onError400:", error.getMsg());
                hideLoading();

                //请求失败，进入注册页面。
                if (error.getCode() == 10004) {
                    Intent intent = new Intent(LoginActivity.this, SNSRegisterActivity.class);
                    intent.putExtra("openid", params.get("openid").toString());
                    intent.putExtra("nickname", params.get("nickname").toString());
                    intent.putExtra("header", params.get("header").toString());
                    startActivity(intent);
                }else if(error.getMsg()!=null&&!error.getMsg().isEmpty()){
                    showToast(error.getMsg());
                }else{
                    showToast("网络错误");
                }
            }
        });
    }

    @Override
    public void doNavRightBtnClick(View view) {
        super.doNavRightBtnClick(view);
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void doWeixinLogin(View view) {
        showLoading();
        ShareSDK.initSDK(this);
        Platform platform = ShareSDK.getPlatform(this, Wechat.NAME);
        platform.setPlatformActionListener(this);
        // showUser(null) asks the platform for the signed-in user's own profile; the outcome
        // arrives in onComplete, onError or onCancel.
        platform.showUser(null);
    }

    public void doQQLogin(View view) {
        showLoading();
        ShareSDK.initSDK(this);
        Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        Log.i("LoginActivity", "onComplete->" + action);
        // Only the user-info action carries params; any other completed action is sent without
        // obj, and handleMessage reports it as an authorization failure.
        if (action == Platform.ACTION_USER_INFOR) {// 验证授权成功
            Map<String, Object> params = new HashMap<String, Object>();
            PlatformDb platDB = platform.getDb();// 获取平台数据DB
            params.put("openid", platDB.getUserId());
            params.put("nickname", platDB.getUserName());// 通过DB获取各种数据
            params.put("header", platDB.getUserIcon());

            Message msg = new Message();
            msg.what = action;
            msg.obj = params;
            // Sending through handler moves doSNSLogin and its UI work onto the main thread,
            // whatever thread ShareSDK calls back on.
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = action;
            handler.sendMessage(msg);

        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == Platform.ACTION_USER_INFOR) {
            Map<String, Object> params = (Map<String, Object>) message.obj;
            doSNSLogin(params);
        } else {// 验证授权失败
            hideLoading();
            Toast.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
        }
        // Returning false lets the Handler's own handleMessage run as well after this one.
        return false;
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Log.i("LoginActivity", "onError->" + action);
        hideLoading();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Log.i("LoginActivity", "onCancel");
        hideLoading();
    }

}
