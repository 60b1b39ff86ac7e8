/*
 * Lists the integer codes carried in EventLog.type. The codes are declared out of order: LOADER is
 * -1, PUB_MESSAGES is 7, FOLLOW is 12, and the rest fill 14 to 33 without gaps. A new code must be
 * checked against all of these to avoid a duplicate.
 */
package com.milebex.zenmall.models;

public class EventLogType {

    /**
     * This is the only negative value, and it equals FollowerType.LOADER.
     */
    public static final int LOADER = -1;
    public static final int PUB_MESSAGES = 7;
    public static final int SALE_SAVED_PRODUCTS = 14;
    public static final int JOINED_FRIEND = 15;
    public static final int SENDED_PRODUCT = 16;
    public static final int PERSONAL_DISCOUNT = 17;
    public static final int FAVORITE_COLLECTION = 18;
    public static final int COMPANY_OF_THE_WEEK = 19;
    public static final int MOST_POPULAR_PRODUCTS = 20;
    public static final int MOST_SAVED_PRODUCTS = 21;
    public static final int NEW_SHOPS = 22;
    public static final int NEW_BLOG_POST = 23;
    public static final int USER_FOLLOW_YOUR_COLLECTION = 24;
    public static final int FOLLOWING_USER_FOLLOW_USER_COLLECTION = 31;
    public static final int FOLLOWING_USER_FOLLOW_SHOP_COLLECTION = 30;
    public static final int FOLLOWING_USER_FOLLOW_SHOP = 29;
    public static final int FOLLOWING_USER_SAVE_PRODUCT = 28;
    public static final int I_FOLLOW_SHOP = 27;
    public static final int I_FOLLOW_SHOP_COLLECTION = 26;
    public static final int FOLLOW = 12;
    public static final int I_FOLLOW_USER_COLLECTION = 25;
    public static final int I_FOLLOW_USER = 33;
    public static final int FOLLOWING_USER_FOLLOW_USER = 32;

}
