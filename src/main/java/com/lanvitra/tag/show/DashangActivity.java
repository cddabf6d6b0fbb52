/*
 * Screen where the current user tips coins on one GirlShow passed in under the "show" extra.
 * onCreate wires the views and starts doRequestLoadCoin, whose callback stores the parsed reply in
 * showCoinForm, feeds the coin list to the adapter and sets the two labels. doDashang checks that
 * shared form through hasDashang and posts the tip. On success it reloads the list, raises the
 * show's local coin total and posts a ShowCoinChanged event on the default EventBus so subscribers
 * can refresh.
 */
package com.lanvitra.tag.show;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanvitra.tag.R;
import com.lanvitra.tag.TagApplication;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.EventBusClass;
import com.lanvitra.tag.basic.Navigation;
import com.lanvitra.tag.model.GirlShow;
import com.lanvitra.tag.model.ShowCoin;
import com.lanvitra.tag.model.User;
import com.lanvitra.tag.service.Service;
import com.lanvitra.tag.show.adapter.ShowCoinListAdapter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashangActivity extends BasicActivity {

    ListView showCoinsListView;
    ShowCoinListAdapter adapter;

    GirlShow girlShow;
    TextView dashangCoinTextView;
    TextView myCoinTextView;

    Navigation navigation;

    ShowCoinForm showCoinForm;

    /**
     * Gson target for the ShowCoins reply; Gson fills fields by name, so coins and myCoin must
     * match the JSON keys.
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
        // A missing "show" extra leaves girlShow null, and the getGirl() call below then throws;
        // ShowDetailActivity supplies the extra.
        girlShow = (GirlShow) intent.getSerializableExtra("show");
        setContentView(R.layout.activity_dashang);

        navigation = (Navigation) findViewById(R.id.nav);
        navigation.setTitle("打赏"+girlShow.getGirl().getName());

        showCoinsListView = (ListView) findViewById(R.id.show_coin_lv);

        dashangCoinTextView = (TextView) findViewById(R.id.dashang_coin);
        myCoinTextView = (TextView) findViewById(R.id.my_coin);

        // Starts with no list; the load callback supplies the coins through setShowCoins.
        adapter = new ShowCoinListAdapter(this, null);
        showCoinsListView.setAdapter(adapter);

        doRequestLoadCoin();
    }

    /**
     * Sends girlShow's minimum coin amount as the tip. This needs showCoinForm from an earlier
     * load, because hasDashang reads it; until it has one, a tap loads it again instead.
     */
    public void doDashang(View view) {
        if (showCoinForm == null) {
            doRequestLoadCoin();
            return;
        }

        ShowCoin showCoin = hasDashang();
        if (showCoin != null) {
            showToast("已经打赏过了,谢谢哦~");
            return;
        }

        String path = Service.ShowCoinAdd;
        String url = getString(R.string.host) + path;

        User user = User.me();

        TagApplication tagApplication = TagApplication.getInstance();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", user.getId());
        params.put("showId", girlShow.getId());
        // The tip is the show's minimum coin amount, the same figure the label offers.
        params.put("coin", girlShow.getMinCoin());

        showLoading();
        tagApplication.post(url, params, new LoadingListener() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);

                hideLoading();

                // Reloading replaces showCoinForm, so once the server lists the new tip, a second
                // tap is stopped by hasDashang.
                doRequestLoadCoin();

                /**
                 * 打赏成功
                 */
                girlShow.setCoin(girlShow.getCoin() + girlShow.getMinCoin());
                showToast("谢谢您的打赏~");
                /**
                 * 打赏通知
                 */
                EventBusClass.ShowCoinChanged changed = new EventBusClass.ShowCoinChanged();
                // Carries the new local total, e.g. coin 10 plus minCoin 5 gives 15;
                // ShowDetailActivity copies it into its own GirlShow and reloads.
                changed.coin = girlShow.getCoin();
                EventBus.getDefault().post(changed);
            }
        });
    }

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
                // Each successful load replaces the form that doDashang and hasDashang read.
                showCoinForm = gson.fromJson(string, new TypeToken<ShowCoinForm>() {
                }.getType());

                adapter.setShowCoins(showCoinForm.getCoins());

                // The label shows the user's earlier tip amount if there is one, otherwise the
                // minimum tip on offer.
                ShowCoin showCoin = hasDashang();
                if (showCoin != null) {
                    dashangCoinTextView.setText("已打赏她+"+showCoin.getCoin()+"她币");
                } else {
                    dashangCoinTextView.setText("打赏她+" + girlShow.getMinCoin() + "她币");
                }
                myCoinTextView.setText("剩余" + showCoinForm.getMyCoin() + "她币");
            }
        });
    }

    /**
     * Returns the first coin entry whose userId equals the current user's id, or null. Callers
     * must run it only once showCoinForm is set, because it reads the form's list without a null
     * check.
     */
    ShowCoin hasDashang() {
        User user = User.me();
        List<ShowCoin> showCoins = showCoinForm.getCoins();

        for (ShowCoin showCoin : showCoins) {
            if (showCoin.getUserId() == user.getId()) {
                return showCoin;
            }
        }

        return null;
    }
}
