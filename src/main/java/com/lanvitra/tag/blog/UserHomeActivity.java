/*
 * Shows one user's profile page: onCreate reads the profile id from the launching intent, requests
 * the profile from the server and fills the header views when the reply arrives. The parsed
 * UserHome is the shared state. The follow button handler and both follow requests read it, so
 * they depend on the home request having succeeded first. The embedded blog list pulls its pages
 * through buildURL and reports taps through onItemClick, which this activity receives as the
 * list's listener. A follow or unfollow request that succeeds only flips the local followed flag
 * and redraws the button.
 */
package com.lanvitra.tag.blog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.blog.comp.UserHomeBlogListView;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.Blog;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.model.UserHome;
import com.squareup.picasso.Picasso;

public class UserHomeActivity extends BasicActivity
        implements UserHomeBlogListView.BlogListViewListener{

    UserHomeBlogListView listView;
    /**
     * Profile owner's id from the "userId" extra, or 0 when the extra is absent; it feeds the home
     * request, the blog list URLs and the person and fan screens.
     */
    long userId;

    ImageView header;
    TextView name;
    TextView person;
    TextView fan;
    TextView btnFollow;

    ImageView vipImageView;

    /**
     * Set only in the home request's success callback; until then it is null.
     */
    UserHome userHome;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", 0);

        listView = findViewById(R.id.blog_list_view);
        listView.setListener(this);

        header = findViewById(R.id.header);
        vipImageView = findViewById(R.id.icon_vip);
        name = findViewById(R.id.name);
        person = findViewById(R.id.person);
        fan = findViewById(R.id.fan);
        btnFollow = findViewById(R.id.btn_follow);


        // 获取用户信息
        doRequestGetUserHome();

        // A Handler created on the main thread posts to the main looper, so toMe runs on the UI
        // thread about 500 ms later, whether or not the home request has returned.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.toMe();
            }
        }, 500);
    }

    /**
     * Copies the loaded userHome into the header views and must run only after userHome is
     * assigned. Certification type 1 shows icon_v_org, 2 shows icon_v_daren, and any other value
     * hides the badge with INVISIBLE, so its space stays reserved.
     */
    void initUserHome() {

        Picasso.with(this).load(userHome.getUser().getHeader()).into(header);
        name.setText(userHome.getUser().getName());
        person.setText("关注 " + userHome.getPersonCount());
        fan.setText("粉丝: " + userHome.getFanCount());
        if (userHome.getUser().getCertificationType() == 1) {
            vipImageView.setVisibility(View.VISIBLE);
            vipImageView.setImageResource(R.drawable.icon_v_org);
        } else if (userHome.getUser().getCertificationType() == 2) {
            vipImageView.setVisibility(View.VISIBLE);
            vipImageView.setImageResource(R.drawable.icon_v_daren);
        } else {
            vipImageView.setVisibility(View.INVISIBLE);
        }

        setFollowInfo();
    }

    /**
     * The button is shown when nobody is logged in or when the viewer is someone other than the
     * profile owner. It is gray with the followed text when userHome says followed, red otherwise,
     * and hidden on the viewer's own profile.
     */
    private void setFollowInfo() {

        // 判断是否自己
        User user = User.me();
        if (user == null || (user.getId() != userHome.getUser().getId())) {
            btnFollow.setVisibility(View.VISIBLE);
            if (userHome.isFollowed()) {
                btnFollow.setBackgroundResource(R.drawable.dot_gray_5);
                btnFollow.setText("已关注");
            } else {
                btnFollow.setBackgroundResource(R.drawable.dot_red_5);
                btnFollow.setText("关注");
            }
        } else {
            btnFollow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The checks run in order: logged out opens login, own profile shows a toast, already
     * following asks for confirmation before unfollowing, and anything else follows at once. The
     * negative button has a null listener, so it only dismisses the dialog.
     */
    public void doBtnFollowClick(View view) {
        User user = User.me();
        if (user == null) {
            toLogin();
        } else if (user.getId() == userHome.getUser().getId()) {
            showToast("不能关注自己");
        } else if (userHome.isFollowed()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要取消关注吗?");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doRequestUnFollow();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        } else {
            doRequestFollow();
        }
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        TagApplication tagApplication = TagApplication.getInstance();
        // Stores this activity class in the application-wide popActivity field before the login
        // screen starts.
        tagApplication.popActivity = UserHomeActivity.class;
        this.startActivity(intent);
    }

    /**
     * For userId 42 this requests host + "/v1/user/home/42", with the loading indicator shown
     * until the success callback hides it.
     */
    private void doRequestGetUserHome() {

        String url = "/v1/user/home/%d";
        url = String.format(url, userId);
        url = getString(R.string.host) + url;

        TagApplication app = TagApplication.getInstance();
        this.showLoading();
        app.get(url, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                UserHomeActivity.this.hideLoading();
                Log.i("response:", response);
                GsonBuilder builder = new GsonBuilder();
                // Date fields in the reply are parsed with this pattern, so the server's date
                // strings must match it.
                builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = builder.create();

                UserHomeActivity.this.userHome = gson.fromJson(response, new TypeToken<UserHome>(){}.getType());

                UserHomeActivity.this.initUserHome();
            }
        });
    }


    /**
     * Posts with no body to /v1/user/unfollow/{owner id}. On success it does not read the reply,
     * only clears the local flag and restyles the button.
     */
    private void doRequestUnFollow() {
        String url = "/v1/user/unfollow/%d";
        url = String.format(url, userHome.getUser().getId());
        url = getString(R.string.host) + url;
        TagApplication app = TagApplication.getInstance();
        this.showLoading();

        app.post(url, null, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                UserHomeActivity.this.hideLoading();
                UserHomeActivity.this.userHome.setFollowed(false);
                UserHomeActivity.this.setFollowInfo();
            }
        });

    }

    /**
     * Mirror of doRequestUnFollow against /v1/user/follow/{owner id}, setting the local flag to
     * true on success.
     */
    private void doRequestFollow() {
        String url = "/v1/user/follow/%d";
        url = String.format(url, userHome.getUser().getId());
        url = getString(R.string.host) + url;
        TagApplication app = TagApplication.getInstance();
        this.showLoading();
        app.post(url, null, new LoadingListener() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                UserHomeActivity.this.hideLoading();

                UserHomeActivity.this.userHome.setFollowed(true);
                UserHomeActivity.this.setFollowInfo();
            }
        });
    }

    /**
     * Passes the viewed profile's id, not the logged-in user's, so the list shows this profile's
     * followed accounts; doFanClick does the same for fans.
     */
    public void doPersonClick(View view) {
        Intent intent = new Intent(this, PersonActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    public void doFanClick(View view) {
        Intent intent = new Intent(this, FanActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    @Override
    public String buildURL(long start, long limit) {
        String url = "/v1/blog/by/user/%d/%d/%d";
        // For example, userId 42, start 1500 and limit 20 give host +
        // "/v1/blog/by/user/42/1500/20".
        url = String.format(url, userId, start, limit);
        url = getString(R.string.host) + url;
        return url;
    }

    /**
     * Opens the blog detail screen, identified by the tapped blog's id in the "blogId" extra.
     */
    @Override
    public void onItemClick(UserHomeBlogListView view, Blog blog) {
        Intent intent = new Intent(this, BlogDetailActivity.class);
        intent.putExtra("blogId", blog.getId());
        this.startActivity(intent);
    }
}
