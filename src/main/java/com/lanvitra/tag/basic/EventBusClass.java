/*
 * Holds the event types sent over greenrobot EventBus. A subscriber picks one by the parameter
 * type of its onEvent method, and each type carries at most one payload field.
 */
package com.lanvitra.tag.basic;

import com.lanvitra.tag.model.Product;

import java.util.List;

public class EventBusClass {
    //统计，消息通知数量改变
    public static class BadgeAllChanged{
        /**
         * MainActivity's handler ignores this field and rereads the stored "all.badge" value.
         */
        public int count;
    }

    public static class BadgeCommentChanged{
        public int count;
    }
    public static class BadgeFanChanged{
        public int count;
    }

    public static class NewBlogCount{
        public int count;
    }
    //选择的商品item
    public static class ProductSelectChanged{
        /**
         * The payload is the list of products currently chosen.
         */
        public List<Product> selectedProducts;
    }

    //添加item 通知更新
    public static class ProductAdd{
    }

    //发表blog,通知刷新
    public static class BlogAdd{
    }

    //显示钱的数量改变
    public static class ShowCoinChanged{
        /**
         * Held as a long, unlike the int counts above.
         */
        public long coin;
    }

    public static class ProductPhotoPage{
        public int page;
    }

    //话题
    public static class TopicPage{
        public int page;
    }

    public static class UserDelete{
    }
}
