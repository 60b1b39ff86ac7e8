/*
 * Packs the options of a follower-list request into a Bundle. Each field goes under its matching
 * key constant, so whoever reads the Bundle must use the same constants.
 */
package com.milebex.zenmall.models;

import android.os.Bundle;

public class FollowerListParams {

    /**
     * These keys are shared by toArguments and the code that reads the Bundle; renaming one breaks
     * the lookup on the other side.
     */
    public static final String ID = "id";
    public static final String FOLLOWERS_TYPE = "followers_type";
    public static final String REQUESTER_TYPE = "requester_type";
    public static final String FOLLOW_DIRECTION = "follow_direction";
    public static final String FIND_POPULAR = "find_popular";
    public static final String FIND_MALE = "find_male";
    public static final String FIND_FEMALE = "find_female";
    public static final String FIND_RECOMMENDED = "find_recommended";
    public static final String FIND_NEW = "find_new";
    public static final String GENDER = "gender";

    public long requesterId;
    public int followersType;
    public int requesterType;
    public int followDirection;
    public boolean findPopular;
    /**
     * isMale and isFemale are written under the FIND_MALE and FIND_FEMALE keys, whose names differ
     * from the fields; gender is a separate int.
     */
    public boolean isMale;
    public boolean isFemale;
    public boolean isRecommended;
    public boolean isNew;
    public int gender;

    public Bundle toArguments() {
        Bundle bundle = new Bundle();

        bundle.putLong(ID, requesterId);
        bundle.putInt(FOLLOWERS_TYPE, followersType);
        bundle.putInt(REQUESTER_TYPE, requesterType);
        bundle.putInt(FOLLOW_DIRECTION, followDirection);

        bundle.putBoolean(FIND_POPULAR, findPopular);
        bundle.putBoolean(FIND_MALE, isMale);
        bundle.putBoolean(FIND_FEMALE, isFemale);
        bundle.putBoolean(FIND_RECOMMENDED, isRecommended);
        bundle.putBoolean(FIND_NEW, isNew);
        bundle.putInt(GENDER, gender);

        return bundle;
    }
}
