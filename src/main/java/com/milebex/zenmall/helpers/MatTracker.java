/*
 * Sends user and action events to the MobileAppTracker analytics singleton. The constructor makes
 * sure the singleton exists. Each public method then builds an event, either a bare name or a
 * MATEvent carrying up to three string attributes, and measures it right away. The registration
 * and login methods first push the user's email, nickname, id and gender onto the shared tracker
 * through measureCommonFields, so those profile values are set before their event is measured.
 * Apart from the tracker reference, the class keeps no state.
 */
package com.milebex.zenmall.helpers;

import android.content.Context;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATGender;
import com.mobileapptracker.MobileAppTracker;
import com.milebex.zenmall.models.Collection;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.models.User;

public class MatTracker {


    /**
     * This initializer runs before the constructor body, which lets the constructor see whether
     * the singleton already existed and call init only when it is null.
     */
    private MobileAppTracker mMobileAppTracker = MobileAppTracker.getInstance();


    /**
     * Initializes the SDK with the given context only when the singleton is still null, then reads
     * it again; every later tracking call goes through this field.
     */
    public MatTracker(Context context) {
        if(mMobileAppTracker == null) {
            //Мы еще не иниализировали наш тракер или произошла ошибка
            MobileAppTracker.init(context, "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
            mMobileAppTracker = MobileAppTracker.getInstance();
        }
    }

    /**
     * Copies the user's profile onto the tracker; the id is sent as decimal text, so id 42 becomes
     * "42".
     */
    private void measureCommonFields(User user) {
        mMobileAppTracker.setUserEmail(user.getEmail());
        mMobileAppTracker.setUserName(user.getNickname());
        mMobileAppTracker.setUserId(String.valueOf(user.getId()));
        // Sex code 2 maps to female and 1 to male; any other value sets no gender, leaving
        // whatever the tracker already holds.
        if (user.getSex() == 2) {
            mMobileAppTracker.setGender(MATGender.FEMALE);
        } else if (user.getSex() == 1) {
            mMobileAppTracker.setGender(MATGender.MALE);
        }
    }


    public void trackNativeRegistration(User user) {
        measureCommonFields(user);
        mMobileAppTracker.measureEvent("registration");
    }

    /**
     * With no social accounts it does nothing at all, not even the profile fields; otherwise it
     * measures one "registration" event after applying every account.
     */
    public void trackSocialRegistration(User user) {
        if (socialAccountExist(user)) {
            measureCommonFields(user);
            MATEvent registrationEvent = new MATEvent("registration");
            // The for loop has no braces, so its body is only the switch; the measureEvent call
            // below runs once, after all accounts have been applied.
            for(SocialAccount socialAccount : user.getAuthIds())
                switch (socialAccount.getSocialNet()) {
                    // Network code 1 goes onto the event's first attribute; codes 2, 3 and 4 set
                    // the Facebook, Twitter and Google ids on the tracker itself; any other code
                    // is skipped.
                    case 1:
                        registrationEvent.withAttribute1(socialAccount.getSocialId());
                        break;
                    case 2:
                        mMobileAppTracker.setFacebookUserId(socialAccount.getSocialId());
                        break;
                    case 3:
                        mMobileAppTracker.setTwitterUserId(socialAccount.getSocialId());
                        break;
                    case 4:
                        mMobileAppTracker.setGoogleUserId(socialAccount.getSocialId());
                        break;
                }
                mMobileAppTracker.measureEvent(registrationEvent);
        }
    }

    /**
     * True only for a non-null, non-empty list of social accounts.
     */
    private boolean socialAccountExist(User user) {
        return user.getAuthIds() != null && !user.getAuthIds().isEmpty();
    }

    @Deprecated
    public void trackAuthorization(User user) {
        measureCommonFields(user);
        MATEvent loginEvent = new MATEvent("login");
        // Unlike social registration, a null or empty account list still yields a "login" event,
        // just with no social data attached.
        if(user.getAuthIds() != null) {
            for(SocialAccount socialAccount : user.getAuthIds())
                switch (socialAccount.getSocialNet()) {
                    case 1:
                        loginEvent.withAttribute1(socialAccount.getSocialId());
                        break;
                    case 2:
                        mMobileAppTracker.setFacebookUserId(socialAccount.getSocialId());
                        break;
                    case 3:
                        mMobileAppTracker.setTwitterUserId(socialAccount.getSocialId());
                        break;
                    case 4:
                        mMobileAppTracker.setGoogleUserId(socialAccount.getSocialId());
                        break;
                }
        }
        mMobileAppTracker.measureEvent(loginEvent);
    }

    /**
     * The caller's event name decides whether this records a follow or an unfollow; the shop name
     * goes into attribute 1.
     */
    public void trackFollowUnfollowShop(String eventName, String companyName) {
        MATEvent followShop = new MATEvent(eventName);
        followShop.withAttribute1(companyName);
        mMobileAppTracker.measureEvent(followShop);
    }

    @Deprecated
    public void trackFollowUnfollowUser(String eventName, long user_id) {
        MATEvent followUser = new MATEvent(eventName);
        followUser.withAttribute1(String.valueOf(user_id));
        mMobileAppTracker.measureEvent(followUser);
    }

    public void trackFollowUnfollowCategory(String eventName, String categoryName) {
        MATEvent followCategory = new MATEvent(eventName);
        followCategory.withAttribute1(categoryName);
        mMobileAppTracker.measureEvent(followCategory);
    }

    @Deprecated
    public void trackFollowUnfollowCollection(String eventName, String collectionName, String collectionOwner, long collectionId) {
        MATEvent followCollection = new MATEvent(eventName);
        followCollection.withAttribute1(collectionName);
        followCollection.withAttribute2(collectionOwner);
        followCollection.withAttribute3(String.valueOf(collectionId));
        mMobileAppTracker.measureEvent(followCollection);
    }

    /**
     * The attributes are title, the price converted with String.valueOf, and the company name, in
     * that order.
     */
    public void trackProductSave(Product product) {
        MATEvent save = new MATEvent("save button click");
        save.withAttribute1(product.title);
        save.withAttribute2(String.valueOf(product.price));
        save.withAttribute3(product.companyName);
        mMobileAppTracker.measureEvent(save);
    }

    @Deprecated
    public void trackCollectionAdded(Collection collection) {
        MATEvent collectionAdded = new MATEvent("collection_added");
        collectionAdded.withAttribute1(collection.title);
        collectionAdded.withAttribute2(String.valueOf(collection.id));
        mMobileAppTracker.measureEvent(collectionAdded);
    }

    @Deprecated
    public void trackCompanyDetailScreen(String companyName) {
        MATEvent companyDetailsScreen = new MATEvent("company_detail_screen");
        companyDetailsScreen.withAttribute1(companyName);
        mMobileAppTracker.measureEvent(companyDetailsScreen);
    }

    /**
     * Same as the save event but without the company attribute.
     */
    public void trackProductBuy(Product product) {
        MATEvent buy = new MATEvent("buy button click");
        buy.withAttribute1(product.title);
        buy.withAttribute2(String.valueOf(product.price));
        mMobileAppTracker.measureEvent(buy);
    }


    @Deprecated
    public void trackProductWishCheaper(Product product) {
        MATEvent wishCheaper = new MATEvent("wish cheaper");
        wishCheaper.withAttribute1(product.title);
        wishCheaper.withAttribute2(String.valueOf(product.price));
        wishCheaper.withAttribute3(product.companyName);
        mMobileAppTracker.measureEvent(wishCheaper);
    }
}
