/*
 * Jackson-mapped story with its shop name, products and followers.
 */
package com.milebex.zenmall.models;

import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Story {

    public int id;

    public String title;
    public String imgUrl;
    public String body;
    public int followersCount;
    public boolean isFollowing;

    public String shopName;

    public Product[] products;
    public User[] followers;

    /**
     * Returns a null or empty imgUrl unchanged. Otherwise it replaces every "m_" with "l_", so
     * .../m_42.jpg becomes .../l_42.jpg.
     */
    public String getBigImageUrl() {
        return TextUtils.isEmpty(imgUrl) ? imgUrl : imgUrl.replace("m_", "l_");
    }
}
