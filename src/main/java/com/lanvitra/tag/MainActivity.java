/*
 * Drives a four-tab screen. onCreate loads the layout, shows the stored badge total, starts XG
 * push registration, collects the layout's four fragments and tab views, opens tab 0 and
 * subscribes to EventBus. A tab click goes from doTabClick to changeTab to showFragment, which
 * restyles the tab bar and swaps the visible fragment in one transaction. Badge changes arrive as
 * BadgeAllChanged events and are redrawn from KeyValues.
 */
package com.lanvitra.tag;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.BasicFragment;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.manager.DataManager;
import com.lanvitra.tag.model.KeyValues;
import com.lanvitra.tag.model.User;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts four tabs (topic, blog, me, show) whose fragments come from the layout; index 0, 1, 2 and 3
 * must mean the same tab in tabImageViews, tabTextViews and fragments.
 */
public class MainActivity extends BasicActivity {

    /**
     * Starts at -1, not a real index, so the first changeTab(0) in onCreate is never skipped as a
     * repeat.
     */
    int tabIndex = -1;
    /**
     * Filled by initTabs in topic, blog, me, show order; changeTab indexes this list and
     * tabTextViews by the same number.
     */
    List<ImageView> tabImageViews;
    List<TextView> tabTextViews;

    FragmentManager fragmentManager;
    /**
     * Each entry is cast to BasicFragment in showFragment, so every fragment in these four layout
     * slots must extend it.
     */
    List<Fragment> fragments;
    /**
     * Shows the "all.badge" count held in KeyValues, not a count of its own.
     */
    TextView blogBadgeCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be looked up before updateBadgeCount runs, because that method dereferences it.
        blogBadgeCount = (TextView)findViewById(R.id.blog_badge_count);
        updateBadgeCount();

        Context context = getApplicationContext();
        XGIOperateCallback xgiOperateCallback = new XGIOperateCallback()
        {
            @Override
            public void onSuccess(Object data, int flag) {
                // The token is read back from XGPushConfig rather than taken from the callback's
                // data argument.
                String token = XGPushConfig.getToken(MainActivity.this);
                System.out.println("xinge.token registered");
                KeyValues.addString("deviceToken",token);

                // The flag defaults to false, so while it is unset every successful registration
                // sends the token to the server again; the local "deviceToken" copy above is
                // refreshed on each success.
                boolean deviceTokenSaved = KeyValues.booleanForKey("device.token.saved",false);
                if(!deviceTokenSaved){
                    //如果没有存储过token才保存
                    DataManager.saveDeviceToken(MainActivity.this,token);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                // A failure is only printed; nothing here retries the registration.
                System.out.println("onFail");
            }
        };
        XGPushManager.registerPush(context, xgiOperateCallback);

        // These three calls must stay in this order: changeTab reads both the tab lists and the
        // fragments list, which would still be null if it ran first.
        initFragment();
        initTabs();
        changeTab(0);

        KeyValues.addBoolean("first.loaded",true);
        //自动更新
        UmengUpdateAgent.update(this);

        // Registration finds onEvent(BadgeAllChanged) below by its parameter type; onDestroy
        // unregisters to stop delivery to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Coming to the front fetches the unread counts of a logged-in user and the count of new blogs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (User.me() != null) {
            DataManager.getBadgeCount(this);
        }
        DataManager.doRequestGetNewBlogCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The add order must match initFragment and the indexes in doTabClick, or a click would
     * highlight one tab and show another tab's fragment.
     */
    private void initTabs(){
        tabImageViews = new ArrayList<ImageView>();
        tabTextViews = new ArrayList<TextView>();

        tabImageViews.add((ImageView)findViewById(R.id.tab_topic_image));
        tabImageViews.add((ImageView)findViewById(R.id.tab_blog_image));
        tabImageViews.add((ImageView)findViewById(R.id.tab_me_image));
        tabImageViews.add((ImageView)findViewById(R.id.tab_show_image));

        tabTextViews.add((TextView)findViewById(R.id.tab_topic_text));
        tabTextViews.add((TextView)findViewById(R.id.tab_blog_text));
        tabTextViews.add((TextView)findViewById(R.id.tab_me_text));
        tabTextViews.add((TextView)findViewById(R.id.tab_show_text));
    }


    /**
     * Picking the current tab again does nothing, so toMe is not rerun. The index must be 0 to 3,
     * or the list lookups throw.
     */
    private void changeTab(int index){
        if (index != tabIndex){

            //重置
            tabTextViews.get(0).setTextColor(this.getResources().getColor(R.color.tab_gray));
            // Every tab is first reset to gray text and its plain icon, so the old highlight is
            // cleared without tracking which tab held it.
            tabTextViews.get(1).setTextColor(this.getResources().getColor(R.color.tab_gray));
            tabTextViews.get(2).setTextColor(this.getResources().getColor(R.color.tab_gray));
            tabTextViews.get(3).setTextColor(this.getResources().getColor(R.color.tab_gray));

            tabImageViews.get(0).setImageResource(R.drawable.topic);
            tabImageViews.get(1).setImageResource(R.drawable.blog);
            tabImageViews.get(2).setImageResource(R.drawable.me);
            tabImageViews.get(3).setImageResource(R.drawable.show);

            //高亮
            tabTextViews.get(index).setTextColor(this.getResources().getColor(R.color.red));

            // The selected icon is picked by index; for example, index 1 swaps tab_blog_image to
            // blog_selected while the other three keep their plain icons.
            if (index == 0)tabImageViews.get(0).setImageResource(R.drawable.topic_selected);
            else if (index == 1)tabImageViews.get(1).setImageResource(R.drawable.blog_selected);
            else if (index == 2)tabImageViews.get(2).setImageResource(R.drawable.me_selected);
            else if (index == 3)tabImageViews.get(3).setImageResource(R.drawable.show_selected);

            showFragment(index);
            // Stored only after the switch, so a later click on this same tab is ignored by the
            // check above.
            tabIndex = index;
        }
    }


    /**
     * findFragmentById only finds these because the fragments are declared in activity_main, so
     * this must run after setContentView.
     */
    private void initFragment(){
        fragmentManager = getFragmentManager();
        fragments = new ArrayList<Fragment>();
        fragments.add(fragmentManager.findFragmentById(R.id.fragment_topic));
        fragments.add(fragmentManager.findFragmentById(R.id.fragment_blog));
        fragments.add(fragmentManager.findFragmentById(R.id.fragment_me));
        fragments.add(fragmentManager.findFragmentById(R.id.fragment_show));
    }

    private void showFragment(int index){
        // One transaction hides all four fragments and then shows the chosen one, so the hide
        // applied to that fragment is overridden and exactly one stays visible.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int count = fragments.size();
        int i=0;
        for (i=0;i<count;i++){
            transaction.hide(fragments.get(i));

        }
        BasicFragment f = (BasicFragment)fragments.get(index);
        transaction.show(f);
        // toMe runs before commit is called, while the fragment's show is still pending; the
        // BasicFragment default does nothing.
        f.toMe();

        transaction.commit();
    }

    /**
     * Maps the clicked view's id to a tab index; any other id is ignored.
     */
    public void doTabClick(View view){
        long id = view.getId();
        if (id == R.id.tab_topic){
            changeTab(0);
        }else if (id == R.id.tab_blog){
            changeTab(1);
        }else if (id == R.id.tab_me){

            changeTab(2);
        }else if (id == R.id.tab_show){
            changeTab(3);
        }
    }

    /**
     * A stored 5 shows the text "5"; 0, a negative value or a missing key hides the badge with
     * INVISIBLE, which keeps its space in the layout.
     */
    private void updateBadgeCount(){
        int n = KeyValues.intForKey("all.badge",0);
        if (n>0){
            blogBadgeCount.setVisibility(View.VISIBLE);
            blogBadgeCount.setText(""+n);
        }else{
            blogBadgeCount.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The event's count field is not read; the badge shows whatever KeyValues holds under
     * "all.badge" when the event is delivered.
     */
    public void onEvent(EventBusClass.BadgeAllChanged changed){
        updateBadgeCount();
    }

}
