/*
 * Turns server event-log entries into results the user sees: a system notification for follow
 * events, a filled-in dialog row, and navigation when an entry is tapped. showPullNotification and
 * customizeEventLogItemView act only on the FOLLOW type. onEventItemClick maps each known type to
 * a fragment that replaces the content frame and goes onto the back stack, then reports the type
 * to Google Analytics when a tracker was given. The image loader and tracker are set only by the
 * three-argument constructor, so the paths that load images need that constructor.
 */
package com.milebex.zenmall.helpers;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.LauncherActivity;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.fragments.stream.CollectionDetailFragment;
import com.milebex.zenmall.fragments.stream.CompanyDetailFragment;
import com.milebex.zenmall.fragments.stream.FollowerShopFragment;
import com.milebex.zenmall.fragments.stream.ProductsFragment;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;
import com.milebex.zenmall.models.EventLog;
import com.milebex.zenmall.models.EventLogType;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;

import java.sql.SQLException;
import java.util.Map;

public class NotificationHelper {
    /**
     * Event-type keys that onEventItemClick sends as the Analytics action; each case there sets
     * one of them.
     */
    public static final String COMPANY_OF_THE_WEEK = "company_of_the_week";
    public static final String FAVORITE_COLLECTION = "favorite_collection";
    public static final String JOINED_FRIEND = "joined_friend";
    public static final String MOST_SAVED_PRODUCTS = "most_saved_products";
    public static final String MOST_POPULAR_PRODUCTS = "most_popular_products";
    public static final String NEW_SHOPS = "new_shops";
    public static final String NEW_BLOG_POST = "new_blog_post";
    public static final String FOLLOW = "follow";
    public static final String USER_FOLLOW_YOUR_COLLECTION = "user_follow_your_collection";
    public static final String I_FOLLOW_USER_COLLECTION = "i_follow_user_collection";
    public static final String I_FOLLOW_SHOP_COLLECTION = "i_follow_shop_collection";
    public static final String I_FOLLOW_SHOP = "i_follow_shop";
    public static final String FOLLOWING_USER_SAVE_PRODUCT = "following_user_save_product";
    public static final String FOLLOWING_USER_FOLLOW_SHOP = "following_user_follow_shop";
    public static final String FOLLOWING_USER_FOLLOW_SHOP_COLLECTION = "following_user_follow_shop_collection";
    public static final String FOLLOWING_USER_FOLLOW_USER_COLLECTION = "following_user_follow_user_collection";
    public static final String FOLLOWING_USER_FOLLOW_USER = "following_user_follow_user";
    public static final String I_FOLLOW_USER = "i_follow_user";
    public static final String SALE_SAVED_PRODUCTS = "sale_saved_products";
    private Context mContext;
    private FragmentManager mFragManager;
    private ImageLoader mImageLoader;
    /**
     * Null when the two-argument constructor is used; both Analytics sends check for that.
     */
    Tracker mGoogleTracker;

    /**
     * Runs the two-argument constructor first, then adds the image loader singleton and the
     * tracker.
     */
    public NotificationHelper(Context context, FragmentManager fragManager, Tracker GoogleTracker) {
        this(context, fragManager);
        mImageLoader = ImageLoader.getInstance();
        mGoogleTracker = GoogleTracker;
    }

    public NotificationHelper(Context context, FragmentManager fragManager) {
        this.mContext = context;
        this.mFragManager = fragManager;
    }

    public Tracker getGoogleTracker() {
        return mGoogleTracker;
    }

    /**
     * Posts a notification only for FOLLOW events; every other type falls through the switch and
     * does nothing.
     */
    public void showPullNotification(final EventLog event) {
        String imageUrl = event.avatarUrl;
        // Swaps the avatar to its medium variant; replace changes every occurrence of "s_", so
        // ".../s_abc.jpg" becomes ".../m_abc.jpg".
        if(event.avatarUrl != null)
            imageUrl = event.avatarUrl.replace("s_", "m_");
        Resources res = mContext.getResources();

        switch (event.type) {
            case EventLogType.FOLLOW:
                // The first nickname is the follower shown as title, so nicknames must hold at
                // least one entry.
                String title = event.nicknames.get(0);
                String message = mContext.getString(R.string.follow_you_now, title);

                final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent resultIntent = new Intent(mContext, LauncherActivity.class);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Tapping the notification starts the launcher activity as a main launcher entry,
                // with request code 0 and no flags.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent , 0);

                // Platform large-icon dimensions, so the image loader decodes the avatar at the
                // size the notification shows.
                final int viewHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                final int viewWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_ticker)
                        .setTicker(res.getText(R.string._zen_mall))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent);
                // With an avatar, posting waits for the asynchronous load so the bitmap can be set
                // as the large icon first; without one it posts at once. Both paths use id 1, so a
                // newer follow notification replaces an older one instead of stacking.
                if(imageUrl != null) {
                    mImageLoader.loadImage(imageUrl, new ImageSize(viewWidth, viewHeight), new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            mBuilder.setLargeIcon(loadedImage);
                            mNotificationManager.notify(1, mBuilder.build());

                        }
                    });
                }
                else {
                    mNotificationManager.notify(1, mBuilder.build());
                }
                /** Play Sound */
                try {
                    // The sound plays right away, independent of the image load; any exception,
                    // such as a null Ringtone when no default sound resolves, is printed and
                    // swallowed so it cannot reach the caller.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(mContext, notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Chooses a destination fragment, an Analytics action and, for some types, a label from the
     * event type; only FOLLOW and COMPANY_OF_THE_WEEK set a label. Unknown types leave the
     * fragment null, so nothing happens. JOINED_FRIEND with no ids and NEW_BLOG_POST return early,
     * and of those only the blog case still reports to Analytics.
     */
    public void onEventItemClick(EventLog event) {
        Fragment fr = null;
        String type = null;
        String itemName = null;

        switch (event.type) {
            case EventLogType.FOLLOW:
                fr = ProfileFragment.newInstance(event.followerId, event.nicknames.get(0), event.avatarUrl);
                type = FOLLOW;
                // The label is the signed-in user's id, read from the local database through
                // getCurrentUser.
                itemName = String.valueOf(getCurrentUser().getId());
                break;
            case EventLogType.SALE_SAVED_PRODUCTS:
                // A productId of 0 means no single product, so the list of discounted saved
                // products opens instead.
                if(event.productId != 0) {
                    Product product = new Product();
                    product.id = event.productId;
                    product.title = event.productName;
                    fr = StreamDetailFragment.newInstance(product);
                } else {
                    fr = ProductsFragment.newInstance("api/v1/products/discountsaved", mContext.getString(R.string._sale_products));
                }
                type = SALE_SAVED_PRODUCTS;
                break;
            case EventLogType.JOINED_FRIEND:
                // Opens the first joined user's profile under a generic title; with no ids the tap
                // is ignored, with no navigation and no Analytics event.
                if(event.usersIds != null && event.usersIds.size() != 0) {
                    fr = ProfileFragment.newInstance(event.usersIds.get(0), mContext.getString(R.string.title_activity_stream_user_profile),  null);
                    type = JOINED_FRIEND;
                }
                else
                    return;
                break;
            case EventLogType.FAVORITE_COLLECTION:
                // This bundle variable is declared here and reassigned by the later collection
                // cases, since all cases share the switch's scope; each case still builds a fresh
                // Bundle.
                Bundle bundle = new Bundle();
                bundle.putLong("collection_id", event.collectionId);
                // For this type the owner label is the app's own name string.
                bundle.putString("collection_owner", mContext.getString(R.string._zen_mall));
                fr = CollectionDetailFragment.newInstance(bundle);
                type = FAVORITE_COLLECTION;
                break;
            case EventLogType.COMPANY_OF_THE_WEEK:
                fr = CompanyDetailFragment.newInstance(event.companyId, event.companyName);
                type = COMPANY_OF_THE_WEEK;
                itemName = event.companyName;
                break;
            case EventLogType.MOST_POPULAR_PRODUCTS:
                // The event's modify time goes into the query as epoch milliseconds from
                // Date.getTime().
                fr = ProductsFragment.newInstance("api/v1/products/mostpopular?date=" + event.modifyDate.getTime(), mContext.getString(R.string._most_popular_products_by_today));
                type = MOST_POPULAR_PRODUCTS;
                break;
            case EventLogType.MOST_SAVED_PRODUCTS:
                fr = ProductsFragment.newInstance("api/v1/products/mostsaved?date=" + event.modifyDate.getTime(), mContext.getString(R.string._most_saved_products_by_today));
                type = MOST_SAVED_PRODUCTS;
                break;
            case EventLogType.NEW_SHOPS:
                fr = FollowerShopFragment.newInstance(FollowerShopFragment.getNewCompaniesUrl());
                type = NEW_SHOPS;
                break;
            case EventLogType.NEW_BLOG_POST:
                // Opens the blog post in an external viewer with utm_source=activity_android
                // appended after any existing query. Because it returns before the shared fragment
                // code, it sends its own Analytics event, without a label.
                Uri.Builder builder = Uri.parse(event.blogUrl)
                        .buildUpon()
                        .appendQueryParameter("utm_source", "activity_android");
                Intent goToBlog = new Intent(Intent.ACTION_VIEW, builder.build());
                mContext.startActivity(goToBlog);
                type = NEW_BLOG_POST;
                if(mGoogleTracker != null) {
                    Map<String, String> event1 = new HitBuilders.EventBuilder()
                            .setCategory(mContext.getString(R.string.ga_category_activity))
                            .setAction(type)
                            .build();

                    mGoogleTracker.send(event1);
                }
                return;
            case EventLogType.USER_FOLLOW_YOUR_COLLECTION:
                bundle = new Bundle();
                bundle.putLong("collection_id", event.collectionId);
                // The owner label is the signed-in user's nickname, looked up in the local
                // database.
                bundle.putString("collection_owner", getCurrentUser().getNickname());
                fr = CollectionDetailFragment.newInstance(bundle);
                type = USER_FOLLOW_YOUR_COLLECTION;
                break;
            case EventLogType.I_FOLLOW_USER_COLLECTION:
                bundle = new Bundle();
                bundle.putLong("collection_id", event.collectionId);
                bundle.putString("collection_owner", event.nicknames.get(0));
                fr = CollectionDetailFragment.newInstance(bundle);
                type = I_FOLLOW_USER_COLLECTION;
                break;
            case EventLogType.I_FOLLOW_SHOP_COLLECTION:
                bundle = new Bundle();
                bundle.putLong("collection_id", event.collectionId);
                bundle.putString("collection_owner", event.companyName);
                fr = CollectionDetailFragment.newInstance(bundle);
                type = I_FOLLOW_SHOP_COLLECTION;
                break;
            case EventLogType.I_FOLLOW_SHOP:
                fr = CompanyDetailFragment.newInstance(event.companyId, event.companyName);
                type = I_FOLLOW_SHOP;
                break;
            case EventLogType.FOLLOWING_USER_SAVE_PRODUCT:
                // Uses the first image URL, so imgUrls must not be empty.
                Product product = new Product(event.productId, event.imgUrls.get(0));
                product.title = event.productName;
                fr = StreamDetailFragment.newInstance(product);
                type = FOLLOWING_USER_SAVE_PRODUCT;
                break;
            case EventLogType.FOLLOWING_USER_FOLLOW_SHOP:
                fr = CompanyDetailFragment.newInstance(event.companyId, event.companyName);
                type = FOLLOWING_USER_FOLLOW_SHOP;
                break;
            case EventLogType.FOLLOWING_USER_FOLLOW_SHOP_COLLECTION:
                bundle = new Bundle();
                bundle.putLong("collection_id", event.collectionId);
                bundle.putString("collection_owner", event.nicknames.get(0));
                fr = CollectionDetailFragment.newInstance(bundle);
                type = FOLLOWING_USER_FOLLOW_SHOP_COLLECTION;
                break;
            case EventLogType.FOLLOWING_USER_FOLLOW_USER_COLLECTION:
                bundle = new Bundle();
                bundle.putLong("collection_id", event.collectionId);
                // The second nickname is used as the owner, so nicknames needs at least two
                // entries.
                bundle.putString("collection_owner", event.nicknames.get(1));
                fr = CollectionDetailFragment.newInstance(bundle);
                type = FOLLOWING_USER_FOLLOW_USER_COLLECTION;
                break;
            case EventLogType.FOLLOWING_USER_FOLLOW_USER:
                // Both lists are read at index 1, so the profile opened is the second user in the
                // event, not the first.
                fr = ProfileFragment.newInstance(event.usersIds.get(1), event.nicknames.get(1));
                type = FOLLOWING_USER_FOLLOW_USER;
                break;
            case EventLogType.I_FOLLOW_USER:
                fr = ProfileFragment.newInstance(event.usersIds.get(0), event.nicknames.get(0));
                type = I_FOLLOW_USER;
                break;

        }
        // Replacing the content frame and adding the change to the back stack lets Back return to
        // the previous screen; the Analytics label stays null for types that set no itemName.
        if (fr != null) {
            mFragManager.beginTransaction().replace(R.id.content_frame, fr).addToBackStack(null).commit();
            if(mGoogleTracker != null) {
                Map<String, String> event1 = new HitBuilders.EventBuilder()
                        .setCategory(mContext.getString(R.string.ga_category_activity))
                        .setAction(type)
                        .setLabel(itemName)
                        .build();

                mGoogleTracker.send(event1);
            }
        }

    }

    /**
     * Looks up the user whose login equals the stored "userEmail" setting, which defaults to
     * empty. On SQLException it falls back to a blank new User, so callers get an object with
     * default fields instead of an exception; otherwise it returns whatever the DAO returns.
     */
    private User getCurrentUser() {
        User currentUser = new User();
        SettingsHelper settings = new SettingsHelper(mContext);

        try {
            String userLogin = settings.getSetting("userEmail", "");

            currentUser = HelperFactory.getTCHelper(mContext).getUserDAO().getUserByLogin(userLogin);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return currentUser;
    }


    /**
     * Fills the dialog's title and image for FOLLOW events only. The avatar is switched to the
     * small variant by rewriting event.avatarUrl in place, so the event keeps the small URL
     * afterwards; the pattern includes the slash, so only "/m_" segments change.
     */
    public void customizeEventLogItemView(EventLog event, Dialog dialog) {
        TextView messageTitle = (TextView) dialog.findViewById(R.id.message_title);
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        if (!TextUtils.isEmpty(event.avatarUrl))
            event.avatarUrl = event.avatarUrl.replace("/m_", "/s_");
        switch (event.type) {
            case EventLogType.FOLLOW:
                displayFollowItem(messageTitle, image, event);
                break;
        }
    }


    /**
     * Shows the first nickname in the follow message and loads the avatar into the image view
     * through mImageLoader, which the three-argument constructor must have set.
     */
    public void displayFollowItem(TextView messageTitle, ImageView image, EventLog event) {
        messageTitle.setText(mContext.getString(R.string.follow_you_now, event.nicknames.get(0)));
        mImageLoader.displayImage(event.avatarUrl, image);
    }

}
