/*
 * Holds the settings screen's click handlers, each taking the tapped View. One opens the share
 * sheet with a description and a download link built from the host resource, one opens the about
 * screen, one logs out and one runs an update check. Logout clears stored users, zeroes the cached
 * fan and follow counts and posts UserDelete, so screens holding the user reload before this
 * screen finishes.
 */
package com.lanvitra.tag.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.User;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    public void doBtnShareClick(View view) {
        // Initialised on each click, before the OnekeyShare is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("推荐你下载她格");
        // Both the image and the links are built from the host string resource, e.g. host plus
        // /app/mobile/download for the shared page.
        String imageurl = getString(R.string.host) + "/images/share_icon.png";
        String downloadurl = getString(R.string.host) + "/app/mobile/download";
        oks.setTitleUrl(downloadurl);
        oks.setText("她格，她的格调你做主！你是否抱怨她的穿着比较老土？你是否纠结送给她什么风格的衣服更合适？因此，她格来了！");
        oks.setImageUrl(imageurl);
        oks.setUrl(downloadurl);
        oks.setComment("她格很不错哦~");
        oks.setSite("她格");
        oks.setSiteUrl("http://sharesite.example");
        oks.show(this);
    }

    public void doBtnAboutClick(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void doBtnLogoutClick(View view) {
        User.clearUsers();
        // Zeroed because MeFragment compares its fetched counts against these keys; otherwise the
        // next user's counts would be compared with this user's.
        KeyValues.addInt("fan.count", 0);
        KeyValues.addInt("person.count", 0);
        // Posted after local data is cleared, so subscribers such as MeFragment reload and find no
        // user.
        EventBus.getDefault().post(new EventBusClass.UserDelete());
        finish();
    }

    public void doBtnVersionClick(View view) {
        // With the automatic popup off, the listener below decides what is shown for each status.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Any status other than 0 to 3 is ignored without feedback.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(SettingActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(SettingActivity.this, "超时", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
        // The listener is set before this call, so it is the one that receives this check's
        // result.
        UmengUpdateAgent.forceUpdate(this);
    }

}
