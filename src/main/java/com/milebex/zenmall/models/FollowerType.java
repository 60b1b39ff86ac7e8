/*
 * Integer codes for the kinds of follow target, plus LOADER at -1; the inner User class holds the
 * two follow directions.
 */
package com.milebex.zenmall.models;

public class FollowerType {

    public static final int LOADER = -1;
    public static final int USER = 1;
    public static final int SHOP = 2;
    public static final int COLLECTION = 3;
    public static final int RUBRIC = 4;
    public static final int ALL_COLLECTIONS = 6;
    public static final int STORY = 7;

    public class User {

        public static final int FOLLOWER = 1;
        public static final int FOLLOWING = 2;
    }
}
