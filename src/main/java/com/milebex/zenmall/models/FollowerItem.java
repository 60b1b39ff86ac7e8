/*
 * Holds one row of a follower or following list read from JSON, with type holding a FollowerType
 * value. recountSubtitle rebuilds the subtitle from followersCount.
 */
package com.milebex.zenmall.models;

import android.content.Context;

import com.milebex.zenmall.R;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowerItem {

    public long id;
    public int type;
    public String imgUrl;
    public String title;
    public String subTitle;
    public long followersCount;
    public boolean isFollowing;
    public String coverUrl;
    public boolean isOwn;
    public boolean isShopCollection;
    public List<String> lastProductsImgUrls;

    public FollowerItem() {

    }

    public FollowerItem(int type, long id, boolean isFollowing) {
        this.type = type;
        this.id = id;
        this.isFollowing = isFollowing;
    }

    public void recountSubtitle(Context context) {
        // Leaves subTitle untouched for collections, rubrics or a null context. Otherwise the
        // count is cast to int to pick the plural form, so 5 gives "5 " followed by the
        // numberOfFollowers plural for 5.
        if (type != FollowerType.COLLECTION && type != FollowerType.RUBRIC && context != null) {
            subTitle = followersCount + " " + context.getResources().getQuantityString(R.plurals.numberOfFollowers, (int)followersCount);
        }
    }
}
