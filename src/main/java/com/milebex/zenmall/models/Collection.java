/*
 * Holds a product collection read from JSON, with its owner, follow state, counts and preview
 * image URLs.
 */
package com.milebex.zenmall.models;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Collection {

    public long id;
    public String title;
    public long userId;
    public boolean isFollowing;
    public String ownerTitle;
    public int followersCount;
    public List<String> lastProductsImgUrls;
    public String ownerAvatarUrl;
    public boolean isFollowCompany;
    public boolean isChecked;
    public int productsCount;
    public String coverUrl;

    public Collection() {

    }

    public Collection(long id) {
        this.id = id;
    }

    /**
     * Builds a collection whose preview list is never null: it is empty when imgUrl is null and
     * otherwise holds just that URL. The other constructors leave lastProductsImgUrls null.
     */
    public Collection(long id, String title, String imgUrl) {
        this.id = id;
        this.title = title;
        this.lastProductsImgUrls = new ArrayList<>();
        // imgUrl may be null
        if (imgUrl != null) {
            this.lastProductsImgUrls.add(imgUrl);
        }
    }

}
