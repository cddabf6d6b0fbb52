package com.lanvitra.tag.model;

import java.io.Serializable;
import java.util.List;

/**
 * A girl's show, tipped in coins. status: 0 crowdfunding, 1 shooting, any other done. coin is the
 * total tipped so far, minCoin the amount of one tip.
 */
public class GirlShow implements Serializable {
    long id;
    String title;
    String content;
    List<String> photos;
    Girl girl;
    Product product;
    long status;
    long coin;
    long minCoin;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public Girl getGirl() {
        return girl;
    }

    public Product getProduct() {
        return product;
    }

    public long getStatus() {
        return status;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public long getMinCoin() {
        return minCoin;
    }
}
