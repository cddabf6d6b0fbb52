/*
 * Stand-in, written for this project, for a ShareSDK sign-in platform (WeChat, QQ). No platform is
 * reached: showUser asks for a nickname in a dialog, in place of the platform's own page.
 */
package cn.sharesdk.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.HashMap;

public class Platform {
    /**
     * The action of fetching the signed-in user's profile.
     */
    public static final int ACTION_USER_INFOR = 8;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * OK reports onComplete with the user id "name:nickname"; Cancel reports onCancel.
     */
    public void showUser(String account) {
        final EditText nickname = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(name)
                .setView(nickname)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nick = nickname.getText().toString();
                        db = new PlatformDb(name + ":" + nick, nick, "");
                        listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                })
                .show();
    }

    public PlatformDb getDb() {
        return db;
    }
}
