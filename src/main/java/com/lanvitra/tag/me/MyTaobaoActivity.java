package com.lanvitra.tag.me;

import com.lanvitra.tag.topic.TaobaoActivity;

/**
 * The user's orders, on the shop's own mobile orders page.
 */
public class MyTaobaoActivity extends TaobaoActivity {

    static final String ORDERS_URL = "https://h5.m.taobao.com/mlapp/olist.html";

    @Override
    protected String pageTitle() {
        return "我的订单";
    }

    @Override
    protected String pageUrl() {
        return ORDERS_URL;
    }
}
