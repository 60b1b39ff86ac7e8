/*
 * Carries counts of collections, followers, products, followings and stories, plus a follow flag,
 * read from JSON with unknown properties ignored.
 */
package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionInfo {

    public int collectionsCount;
    public int followersCount;
    public int productsCount;
    public int savedProductsCount;
    public int discountProductCount;
    public int followingsUserCount;
    public int followingsShopCount;
    public int followingsCollectionCount;
    public int storiesCount;
    public boolean isFollowing;
}
