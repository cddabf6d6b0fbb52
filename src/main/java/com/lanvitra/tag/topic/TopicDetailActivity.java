/*
 * Shows a topic in a full-screen pager, where page 1 is the topic itself and each following page
 * is one of its products, with a "page / total" label, a like toggle and sharing. onCreate reads
 * the topicId extra, requests the topic and registers with EventBus. The response fills the topic
 * field, binds TopicDetailPagerAdapter and sets the label and the heart icon. Like and unlike POST
 * the topic id; on success they flip the liked flag and the icon, and users who are not signed in
 * are sent to LoginActivity instead. A photo tap opens TopicDetailPhotoActivity, whose TopicPage
 * event moves this pager back to the page viewed there. The registration is undone in onDestroy.
 */
package com.lanvitra.tag.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.Product;
import com.lanvitra.tag.model.Topic;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.topic.adapter.TopicDetailPagerAdapter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TopicDetailActivity extends BasicActivity implements ViewPager.OnPageChangeListener, TopicDetailPagerAdapter.TopicDetailPagerAdapterListener {

    ViewPager viewPager;
    /**
     * 0 when the extra is missing.
     */
    long topicId;
    TopicDetailPagerAdapter adapter;
    TextView pageTextView;
    /**
     * 1-based, always the pager index plus one.
     */
    int page;
    Topic topic;
    ImageView likeImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullscreen();
        this.topicId = getIntent().getLongExtra("topicId", 0);
        setContentView(R.layout.activity_topic_detail);
        viewPager = (ViewPager) this.findViewById(R.id.topic_detail_vp);
        viewPager.setOnPageChangeListener(this);
        pageTextView = (TextView) this.findViewById(R.id.topic_page_tv);
        likeImageView = (ImageView) this.findViewById(R.id.btn_like);
        page = 1;
        this.doRequestLoadingTopicDetail();
        // EventBus delivers posted events to this activity's onEvent methods only while it is
        // registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void doRequestLoadingTopicDetail(){
        showLoading();
        // For example, topicId 42 gives "/v1/topic/detail/42".
        String router = String.format("/v1/topic/detail/%d", this.topicId);
        String url = this.getString(R.string.host) + router;
        TagApplication application = TagApplication.getInstance();
        application.get(url, new LoadingListener(){
            @Override
            public void onSuccess(String responseString) {
                GsonBuilder builder = new GsonBuilder();
                builder.setDateFormat("yyyy-MM-dd");
                Gson gson = builder.create();
                Type type = new TypeToken<Topic>(){}.getType();
                // topic stays null until this response arrives. setPage and setLike dereference
                // it; the share and like buttons do nothing without it.
                topic = gson.fromJson(responseString, type);
                adapter = new TopicDetailPagerAdapter(TopicDetailActivity.this, topic);
                // Pager taps come back to this activity through doPhotoClick and doDetailClick.
                adapter.setListener(TopicDetailActivity.this);
                viewPager.setAdapter(adapter);
                hideLoading();
                // Runs once the topic exists; for example, 3 products give "1 / 4".
                setPage();
                setLike();
            }

            @Override
            public void onNetworkError() {
                // On a network error only the indicator is cleared, and topic stays null.
                hideLoading();
            }

        });
    }

    private void doRequestLikeTopic(){
        String url = getString(R.string.host) + "/v1/topic/like";
        TagApplication application = TagApplication.getInstance();
        Map<String,Object> params = new HashMap<>();
        // Sends the id from the Intent, not from the loaded topic.
        params.put("topicId", topicId);
        showLoading();
        application.post(url, params, new LoadingListener() {
            @Override
            public void onSuccess(String responseString) {
                // The local flag changes only after the server accepts the request; doBtnLikeClick
                // reads it to choose between like and unlike on the next tap.
                topic.setLiked(true);
                likeImageView.setImageResource(R.drawable.btn_heart_red);
                hideLoading();
                showToast("收藏成功!");
            }
        });
    }

    private void doRequestUnLikeTopic(){
        String url = getString(R.string.host) + "/v1/topic/unlike";
        TagApplication application = TagApplication.getInstance();
        Map<String,Object> params = new HashMap<>();
        params.put("topicId", topicId);
        showLoading();
        application.post(url, params, new LoadingListener() {
            @Override
            public void onSuccess(String responseString) {
                topic.setLiked(false);
                likeImageView.setImageResource(R.drawable.btn_heart_gray);
                hideLoading();
                showToast("取消收藏成功!");
            }
        });
    }

    private void setPage(){
        // One page for the topic plus one per product, so 3 products give a total of 4.
        int total = topic.getProducts().size() + 1;
        pageTextView.setText(page + " / " + total);
    }

    private void setLike(){
        if(topic.isLiked()){
            likeImageView.setImageResource(R.drawable.btn_heart_red);
        }else{
            likeImageView.setImageResource(R.drawable.btn_heart_gray);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // For example, pager index 2 becomes page 3.
        page = i + 1;
        setPage();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void doPhotoClick(TopicDetailPagerAdapter adapter) {
        Intent intent = new Intent(TopicDetailActivity.this, TopicDetailPhotoActivity.class);
        // The 1-based page lets the photo screen open on the same item.
        intent.putExtra("page", page);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd");
        Gson gson = gsonBuilder.create();
        // The topic is passed as JSON written with the same date pattern the photo screen uses to
        // parse it back.
        intent.putExtra("topic", gson.toJson(topic));
        startActivity(intent);
    }

    @Override
    public void doDetailClick(TopicDetailPagerAdapter adapter) {
        // Opens the selected product's click URL; page 3 uses the product at index 1.
        Intent intent = new Intent(this, TaobaoActivity.class);
        // page 1 is the topic itself, products start at page 2
        intent.putExtra("clickURL", topic.getProducts().get(page - 2).getClickUrl());
        startActivity(intent);
    }

    public void doBtnBackClick(View view){
        finish();
    }

    public void doBtnShareClick(View view){
        // Nothing to share until the topic has loaded.
        if(topic == null){
            return;
        }
        // ShareSDK is initialised on every share tap before the dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        String title = topic.getTitle();
        // The subtitle is appended only when it is non-empty.
        if(topic.getSubTitle() != null && !topic.getSubTitle().isEmpty()){
            title += " --- " + topic.getSubTitle();
        }
        oks.setTitle(title);
        oks.setTitleUrl("http://topics.example/topic/detail/" + topicId);
        oks.setText(topic.getContent());
        // Prefers the rect image and falls back to the content image, the reverse of the order
        // used by the topic list rows.
        String url = topic.getRectContentImage();
        if(url == null || url.isEmpty()){
            url = topic.getContentImage();
        }
        oks.setImageUrl(url);
        oks.setUrl("http://topics.example/topic/detail/" + topicId);
        oks.setComment("这个主题很不错哦~");
        oks.setSite("示例站点");
        oks.setSiteUrl("http://topics.example");

// 启动分享GUI
        oks.show(this);
    }

    public void doBtnLikeClick(View view){
        // A null result sends the user to the login screen instead of toggling.
        User user = User.me();
        if(user != null){
            // Nothing to toggle until the topic has loaded.
            if(topic == null){
                return;
            }
            if(topic.isLiked()){
                doRequestUnLikeTopic();
            }else{
                doRequestLikeTopic();
            }

        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            TagApplication application = TagApplication.getInstance();
            // Records this activity class on the application in popActivity before the login
            // screen opens.
            application.popActivity = TopicDetailActivity.class;
            startActivity(intent);
        }
    }

    /**
     * User events are only logged here.
     */
    public void onEvent(User user){
        Log.i("TopicDetailActiviity:", "onEvent");
    }

    public void onEvent(EventBusClass.TopicPage topicPage){
        int page = topicPage.page;
        // The local page hides the field. When the item changes, setCurrentItem reports it through
        // onPageSelected, which updates the field before setPage builds the label.
        viewPager.setCurrentItem(page - 1, false);
        setPage();
    }

}
