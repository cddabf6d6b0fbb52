package com.lanvitra.tag.model;

import java.io.Serializable;

/**
 * The person a topic is about.
 */
public class People implements Serializable {
    String name;
    String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
