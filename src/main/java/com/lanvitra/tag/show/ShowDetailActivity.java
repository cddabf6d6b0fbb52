/*
 * Detail pager for one GirlShow passed in under the "show" extra; the activity serves as the
 * adapter's listener for its doShare, doHeaderClick and doProductClick callbacks. It loads the
 * show's coin list into showCoinForm and tells the adapter whether the current user has already
 * tipped. For tipping it opens DashangActivity, or login when nobody is signed in. The activity is
 * registered on the default EventBus between onCreate and onDestroy. A ShowCoinChanged from
 * DashangActivity copies the new total and reloads the list, and a User event recomputes the
 * tipped flag from the form already held.
 */
package com.lanvitra.tag.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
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
import com.lanvitra.tag.blog.ProductPhotoActivity;
import com.lanvitra.tag.entry.LoginActivity;
import com.lanvitra.tag.model.GirlShow;
import com.lanvitra.tag.model.ShowCoin;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.service.Service;
import com.lanvitra.tag.show.adapter.ShowDetailPagerAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShowDetailActivity extends BasicActivity implements ShowDetailPagerAdapter.ShowDetailPagerAdapterListener {

    ViewPager viewPager;
    TextView pageTextView;
    ShowDetailPagerAdapter adapter;

    GirlShow girlShow;
    ShowCoinForm showCoinForm;

    /**
     * Same shape as DashangActivity's form; Gson fills coins and myCoin by field name.
     */
    private class ShowCoinForm{
        List<ShowCoin> coins;
        long myCoin;

        public List<ShowCoin> getCoins() {
            return coins;
        }

        public void setCoins(List<ShowCoin> coins) {
            this.coins = coins;
        }

        public long getMyCoin() {
            return myCoin;
        }

        public void setMyCoin(long myCoin) {
            this.myCoin = myCoin;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        girlShow = (GirlShow) intent.getSerializableExtra("show");
        Log.i("girlShow:", "" + girlShow);
        setContentView(R.layout.activity_show_detail);
        pageTextView = (TextView) findViewById(R.id.show_page_tv);
        viewPager = (ViewPager) findViewById(R.id.show_detail_vp);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shows the reported position plus one over the page count, e.g. position 2 of 4
                // gives "3/4".
                pageTextView.setText((position+1) + "/" + adapter.getCount());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter = new ShowDetailPagerAdapter(this, girlShow);
        adapter.setListener(this);
        viewPager.setAdapter(adapter);

        // Initial label before any scroll.
        pageTextView.setText("1/"+adapter.getCount());

        // Registration lets EventBus call the public onEvent methods below; onDestroy unregisters,
        // so a destroyed screen stops receiving events.
        EventBus.getDefault().register(this);

        doRequestLoadCoin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void doShare(GirlShow girlShow) {
        // The sharing library is initialised with this context before the share dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        // 分享标题
        String title = girlShow.getTitle();
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        String path = String.format(Service.ShowShare, girlShow.getId());

        // The same link serves as the title link and the share link.
        String url = getString(R.string.host) + path;

        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(girlShow.getContent());
        // 分享图片：优先使用第一张照片，否则使用商品封面
        String imageUrl = null;
        // Prefers the first photo. With no photos, the product's rect cover is used whether it is
        // empty or not, so getProduct() must not be null in that case.
        if (girlShow.getPhotos() != null && girlShow.getPhotos().size() > 0) {
            imageUrl = girlShow.getPhotos().get(0);
        }else if(girlShow.getProduct().getRectCover() != null && !girlShow.getProduct().getRectCover().isEmpty()){
            imageUrl = girlShow.getProduct().getRectCover();
        }else{
            imageUrl = girlShow.getProduct().getRectCover();
        }

        oks.setImageUrl(imageUrl);
        // 分享链接
        oks.setUrl(url);
        // comment是对这条分享的评论
        oks.setComment("我在她格等你,你在哪里~");
        // site是分享此内容的网站名称
        oks.setSite("她格");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://55tag.com");

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void doHeaderClick(GirlShow girlShow) {
        Intent intent = new Intent(ShowDetailActivity.this, GirlPhotoActivity.class);
        // The "girl" key matches what GirlPhotoActivity reads.
        intent.putExtra("girl",girlShow.getGirl());
        startActivity(intent);
    }

    @Override
    public void doProductClick(GirlShow girlShow) {
        Intent intent = new Intent(ShowDetailActivity.this, ProductPhotoActivity.class);
        // ProductPhotoActivity receives the product under "product".
        intent.putExtra("product",girlShow.getProduct());
        startActivity(intent);
    }

    public void doBtnBackClick(View view) {
        finish();
    }

    public void doDashang(View view) {

        User user = User.me();

        // Not logged in: records this screen on the application before opening login, so the
        // register flow comes back to this show; DashangActivity needs the show extra.
        if (user == null) {
            Intent intent = new Intent(ShowDetailActivity.this, LoginActivity.class);
            TagApplication.getInstance().popActivity = ShowDetailActivity.class;
            startActivity(intent);
        } else {
            Intent intent = new Intent(ShowDetailActivity.this, DashangActivity.class);
            // DashangActivity reads the show under this key and cannot start without it.
            intent.putExtra("show", girlShow);
            startActivity(intent);
        }
    }

    /**
     * Runs from onCreate and again on every ShowCoinChanged event, so the tipped flag follows the
     * server's list.
     */
    private void doRequestLoadCoin(){
        String path = String.format(Service.ShowCoins, girlShow.getId());
        String url = getString(R.string.host) + path;

        TagApplication tagApplication = TagApplication.getInstance();

        showLoading();
        tagApplication.get(url, new LoadingListener() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);

                hideLoading();

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd hh:mm:ss");
                Gson gson = gsonBuilder.create();
                showCoinForm =
                        gson.fromJson(string, new TypeToken<ShowCoinForm>() {}.getType());

                // The form was just replaced, so the flag reflects this reply.
                boolean hasDashang = hasDashang();
                adapter.setHasDashang(hasDashang);
            }
        });
    }

    /**
     * False until the form has loaded, or when nobody is logged in; otherwise true when any
     * entry's userId equals the current user's id. The null-user check matters because logged-out
     * users can open this screen.
     */
    private boolean hasDashang(){
        boolean has = false;

        if (showCoinForm != null) {
            List<ShowCoin> showCoins = showCoinForm.getCoins();
            User user = User.me();

            if (user == null) {
                return has;
            }

            for (ShowCoin showCoin : showCoins) {
                if (showCoin.getUserId() == user.getId()) {
                    has = true;
                    break;
                }
            }
        }

        return has;
    }

    public void onEvent(EventBusClass.ShowCoinChanged changed){
        // Takes the total that DashangActivity computed rather than adding again, then reloads so
        // the adapter learns the user has tipped.
        girlShow.setCoin(changed.coin);

        doRequestLoadCoin();
    }

    /**
     * 收到用户事件后检测是否打赏过
     */
    public void onEvent(User user){
        // Reuses the form already held without reloading; if no reply has arrived yet, the flag
        // stays false.
        boolean hasDashang = hasDashang();
        adapter.setHasDashang(hasDashang);
    }
}
