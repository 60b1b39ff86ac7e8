/*
 * Receives cloud-messaging pushes and turns each one into a system notification that opens a
 * chosen screen when tapped. onHandleIntent keeps only real data messages, reads the sound
 * preference and passes the extras to parseNotification. That method reads the JSON "extra"
 * payload's "type" and dispatches to one handler. Each handler parses the payload again, builds an
 * Intent with screen extras, wraps it in a PendingIntent and posts it under the single shared
 * notification id. The follow and friend-joined handlers load an avatar asynchronously first and
 * post from the image loader's callback, reading the sound flag and icon size fields that
 * parseNotification set before dispatch.
 */
package com.milebex.zenmall.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.LauncherActivity;
import com.milebex.zenmall.activities.PlaceHolderActivity;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * As an IntentService it runs onHandleIntent for one queued intent at a time on a worker thread.
 * Its fields therefore carry values from the current message into the handlers and callbacks.
 */
public class GcmIntentService extends IntentService {


    /**
     * Every handler posts under this one id, so each new push replaces the notification already
     * showing rather than stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Set from the user's setting for each data message before parsing; every handler checks it to
     * decide whether to attach the default notification sound.
     */
    private boolean mPlaySound;
    /**
     * Caches the nickname looked up by getUserName, so the database is queried at most once per
     * service instance unless the lookup fails.
     */
    private String mCurrentUserName;
    /**
     * Pixel sizes for the platform's large notification icon, filled in by parseNotification
     * before any handler runs; the avatar loads use them as the target image size.
     */
    private int mPhotoIconHeight = 0;
    private int mPhotoIconWidth = 0;

    /**
     * Extra key that every handler except the blog and public-message ones puts on its Intent,
     * holding the type constant below so the opened activity can tell which push launched it.
     */
    public static final String NOTIFICATION_TYPE = "notification_type";

    /**
     * Each of these values is compared with the payload's "type" field in parseNotification's
     * switch; a payload type matching none of them shows nothing.
     */
    public static final String NOTIFICATION_FOLLOW = "NewFollowNotif";//User_id
    public static final String NOTIFICATION_PUB_MESSAGE = "NewPubMessageNotif";
    public static final String NOTIFICATION_FAVORITE_COLLECTION = "NewFavouriteCollection";//Collection_id
    public static final String NOTIFICATION_BLOG_POST = "NewBlogPost";//Url
    public static final String NOTIFICATION_FAVORITE_SHOP = "NewFavouriteShop";//Shop_id
    public static final String NOTIFICATION_SALE_SAVED_PRODUCT = "NewSaleSavedProduct";//Product_id , collection_id
    public static final String NOTIFICATION_MOST_POPULAR_PRODUCT = "NewMostPopularProduct";
    public static final String NOTIFICATION_MOST_SAVED_PRODUCT = "NewMostSavedPopularProduct";
    public static final String NOTIFICATION_NEW_SHOPS = "NewShops";
    public static final String NOTIFICATION_FRIEND_JOINED = "NewFriendJoined";


    /**
     * The name passed up is the label IntentService gives its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Extras hold both the JSON string under "extra" and, for blog posts, the display text
        // under "alert".
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // With empty extras, or with send-error and deleted-message types, nothing is shown, but
        // the code still falls through to completeWakefulIntent below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted messages on the server if the device is offline
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The sound preference is read fresh for each message and defaults to true when
                // the user has never set it, so sound is on until switched off.
                SettingsHelper sh = new SettingsHelper(this);
                mPlaySound = sh.getSetting("push_sound_enable", true);

                parseNotification(extras);
            }
        }
        // Runs on every path, including ignored message types and empty extras, so the receiver's
        // completion call is made once for each intent it handed over.
        GcmBroadcastReceiver.completeWakefulIntent(intent);


    }

    /**
     * Does nothing when the bundle or its "extra" string is null. Otherwise it sizes the large
     * icon, reads the payload type and calls the matching handler, passing the raw string and the
     * same mapper so the handler can read its own fields.
     */
    private void parseNotification(Bundle extras) {
        if (extras != null && extras.getString("extra") != null) {
            // These sizes must be set before the switch, because the avatar handlers read them
            // when they start their image loads.
            mPhotoIconHeight = getApplicationContext().getResources().getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_height);
            mPhotoIconWidth = getApplicationContext().getResources().getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_width);
            try {
                ObjectMapper mapper = new ObjectMapper();
                JsonNode node;
                node = mapper.readTree(extras.getString("extra"));

                // A payload with no "type" field makes get return null, and the call on it throws
                // a NullPointerException, which the catch below absorbs.
                String notificationType = node.get("type").asText();

                switch (notificationType) {

                    case NOTIFICATION_FOLLOW:
                        handleFollowNotification(extras.getString("extra"), mapper);
                        break;

                    case NOTIFICATION_PUB_MESSAGE:
                        handleNewPubMessageNotification();
                        break;

                    case NOTIFICATION_FAVORITE_COLLECTION:
                        handleFavouriteCollectionNotification(extras.getString("extra"), mapper);
                        break;

                    case NOTIFICATION_BLOG_POST:
                        // This is the only case that passes a second extra: the "alert" string
                        // becomes the notification text, while the JSON supplies just the link.
                        handleBlogPostNotification(extras.getString("alert"), extras.getString("extra"),
                                mapper);
                        break;

                    case NOTIFICATION_FAVORITE_SHOP:
                        // The favourite-shop type is handled by a method that reads "companyId"
                        // and "companyName" and opens the company screen.
                        handleCompanyOfTheWeekNotification(extras.getString("extra"), mapper);
                        break;

                    case NOTIFICATION_SALE_SAVED_PRODUCT:
                        handleSaleSavedProduct(extras.getString("extra"), mapper);
                        break;

                    case NOTIFICATION_MOST_POPULAR_PRODUCT:
                        handleMostPopularProducts();
                        break;

                    case NOTIFICATION_MOST_SAVED_PRODUCT:
                        handleMostSavedProducts();
                        break;

                    case NOTIFICATION_NEW_SHOPS:
                        handleNewShops();
                        break;

                    case NOTIFICATION_FRIEND_JOINED:
                        handleYourFriedConnectedZenMall(extras.getString("extra"), mapper);
                        break;

                    default:
                        break;
                }

            } catch (IOException | RuntimeException e) {
                // A malformed JSON payload, or one lacking a field its type reads, only reaches this
                // log, and no notification is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads id, nickname, avatarUrl and socialNet from the payload, each required. It then loads
     * the avatar and posts a notification saying the friend joined through the named social
     * network, opening that user's profile.
     */
    private void handleYourFriedConnectedZenMall(String extras, ObjectMapper mapper) throws IOException {
        final User user = new User();
        JsonNode node = mapper.readTree(extras);
        user.setId(node.get("id").asLong());
        user.setNickname(node.get("nickname").asText());
        user.setAvatarUrl(node.get("avatarUrl").asText());
        final int socialNet = node.get("socialNet").asInt();
        String socialNetName;
        // Only a socialNet value of 2 picks the _facebook string; every other value, including 0
        // for a missing number, falls to _vkontakte.
        switch (socialNet) {
            case 2:
                socialNetName = getString(R.string._facebook);
                break;
            default:
                socialNetName = getString(R.string._vkontakte);
                break;
        }

        // loadImage returns at once and the notification is built only in onLoadingComplete; the
        // failure and cancel callbacks are left as the library's empty defaults, so a failed
        // avatar load posts nothing.
        ImageLoader.getInstance().loadImage(user.getAvatarUrl(false),
                new ImageSize(mPhotoIconWidth, mPhotoIconHeight), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);


                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        Intent mIntent = new Intent(GcmIntentService.this, PlaceHolderActivity.class);
                        mIntent.setAction(Intent.ACTION_MAIN);
                        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // SINGLE_TOP reuses the target activity when it is already on top of its
                        // task and delivers this intent to it rather than creating another copy.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        mIntent.putExtra("user_id", user.getId());
                        mIntent.putExtra("user_name", user.getNickname());
                        // This extra uses getAvatarUrl(true), while the image load above uses
                        // getAvatarUrl(false).
                        mIntent.putExtra("user_image_url", user.getAvatarUrl(true));
                        mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.USER_PROFILE_SCREEN);
                        mIntent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_FRIEND_JOINED);
                        mIntent.putExtra("social_network_name", socialNetName);

                        // With request code 0 and FLAG_CANCEL_CURRENT, any earlier matching
                        // PendingIntent is cancelled and replaced, so tapping opens the newest
                        // push's extras and not those of the previous one.
                        PendingIntent contentIntent = PendingIntent.getActivity(GcmIntentService.this, 0,
                                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        // The formatted string gets the nickname as its first argument and the
                        // network name as its second.
                        String msg = getString(R.string.your_friend_connected_to_zenmall, user.getNickname(), socialNetName);

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(GcmIntentService.this)
                                        .setSmallIcon(R.drawable.ic_ticker)
                                        .setContentTitle(getString(R.string._zen_mall))
                                        .setContentText(msg)
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                                        .setAutoCancel(true);

                        if (mPlaySound) {
                            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }

                        mBuilder.setContentIntent(contentIntent);
                        // The loaded avatar bitmap becomes the large icon, at the size requested
                        // through mPhotoIconWidth and mPhotoIconHeight.
                        mBuilder.setLargeIcon(loadedImage);

                        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    }
                }
        );
    }

    /**
     * Needs no payload fields. It opens LauncherActivity with no extras and uses a different small
     * icon from the other handlers.
     */
    private void handleNewPubMessageNotification() {
        Intent mIntent = new Intent(this, LauncherActivity.class);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String msg = getString(R.string._new_message_notif);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_sidedrawer_contacts)
                        .setContentTitle(getString(R.string._zen_mall))
                        .setContentText(msg)
                        .setAutoCancel(true);

        if (mPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());


    }

    /**
     * Reads no payload fields; it always opens the new-shops screen with a fixed message.
     */
    private void handleNewShops() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(this, PlaceHolderActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.NEW_SHOPS_SCREEN);
        mIntent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_NEW_SHOPS);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String msg = getString(R.string._new_shops_of_week);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_ticker)
                        .setContentTitle(getString(R.string._zen_mall))
                        .setContentText(msg)
                        .setAutoCancel(true);
        if (mPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Opens the sales list screen with a title and a products API path, so the tapped notification
     * shows the most-saved products list.
     */
    private void handleMostSavedProducts() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String msg = getString(R.string._most_saved_products_by_today);

        Intent mIntent = new Intent(this, PlaceHolderActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.SALES_SCREEN);
        mIntent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_MOST_SAVED_PRODUCT);
        mIntent.putExtra("selection_fragment_title", msg);

        // The current time in milliseconds is appended as the date parameter, so a clock reading
        // of 1500 gives "api/v1/products/mostsaved?date=1500".
        Date date = new Date();
        mIntent.putExtra("api_products_url", "api/v1/products/mostsaved?date=" + date.getTime());

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_ticker)
                        .setContentTitle(getString(R.string._zen_mall))
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setAutoCancel(true);

        if (mPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Same as handleMostSavedProducts except for the message string, the type tag and the
     * "mostpopular" API path.
     */
    private void handleMostPopularProducts() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String msg = getString(R.string._most_popular_products_by_today);

        Intent mIntent = new Intent(this, PlaceHolderActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.SALES_SCREEN);
        mIntent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_MOST_POPULAR_PRODUCT);
        mIntent.putExtra("selection_fragment_title", msg);

        Date date = new Date();

        // The date value is the current time in milliseconds, taken when the push is handled and
        // not when it is tapped.
        mIntent.putExtra("api_products_url", "api/v1/products/mostpopular?date=" + date.getTime());

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_ticker)
                        .setContentTitle(getString(R.string._zen_mall))
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setAutoCancel(true);
        if (mPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Opens either one product or the list of discounted saved products, depending on whether the
     * payload names a product.
     */
    private void handleSaleSavedProduct(String extras, ObjectMapper mapper) throws IOException {
        JsonNode node = mapper.readTree(extras);

        // Zero marks "no product". A payload without "productId" leaves both ids at 0 and sends
        // the tap to the list screen.
        long productId = 0;
        long collectionId = 0;

        JsonNode productIdNode = node.get("productId");
        if (productIdNode != null) {
            productId = productIdNode.asLong();
            // "collectionId" is read only when "productId" exists, and then it is required: a
            // missing one throws and no notification is posted.
            collectionId = node.get("collectionId").asLong();
        }


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(this, PlaceHolderActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // For example {"productId":15,"collectionId":3} opens the product screen with ids 15 and
        // 3, while {} or a productId of 0 opens the discounted-saved list.
        if (productId != 0) {
            mIntent.putExtra("product_id", productId);
            mIntent.putExtra("collection_id", collectionId);
            mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.PRODUCT_SCREEN);
        } else {
            mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.SALES_SCREEN);
            mIntent.putExtra("selection_fragment_title", getString(R.string._sale_products));
            mIntent.putExtra("api_products_url", "api/v1/products/discountsaved");
        }
        mIntent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_SALE_SAVED_PRODUCT);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String summaryContentText;

        // The message is formatted with the current user's nickname, which may trigger a database
        // lookup on this worker thread the first time.
        summaryContentText = getString(R.string._your_products_sale_notification, getUserName());

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_ticker)
                        .setContentTitle(getString(R.string._zen_mall))
                        .setContentText(summaryContentText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(summaryContentText))
                        .setAutoCancel(true);

        if (mPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * Reads the required fields collectionId, userId and collectionName, opens the collection
     * screen for that user and collection, and shows the collection name as the text.
     */
    private void handleFavouriteCollectionNotification(String extras, ObjectMapper mapper)
            throws IOException {
        JsonNode node = mapper.readTree(extras);
        long collectionId = node.get("collectionId").asLong();
        long userId = node.get("userId").asLong();
        String collectionName = node.get("collectionName").asText();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(this, PlaceHolderActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mIntent.putExtra("user_id", userId);
        mIntent.putExtra("collection_id", collectionId);
        mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.COLLECTION_SCREEN);
        mIntent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_FAVORITE_COLLECTION);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_ticker)
                        .setContentTitle(getString(R.string._zen_mall))
                        .setContentText(collectionName)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(collectionName))
                        .setAutoCancel(true);

        if (mPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * Opens the payload's "url" in whatever activity handles ACTION_VIEW for that URI, with the
     * alert text as body and a fixed "read in blog" title.
     */
    private void handleBlogPostNotification(String messageTitle, String extras, ObjectMapper mapper)
            throws IOException {
        JsonNode node = mapper.readTree(extras);
        String blogLink = node.get("url").asText();

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // appendQueryParameter adds utm_source=push_android after any query the link already has,
        // so a link ending in "?p=1" ends in "?p=1&utm_source=push_android".
        Uri.Builder builder = Uri.parse(blogLink).buildUpon();
        builder.appendQueryParameter("utm_source", "push_android");

        Intent mIntent = new Intent(Intent.ACTION_VIEW, builder.build());

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_ticker)
                        .setContentTitle(getString(R.string._read_in_blog))
                        .setContentText(messageTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageTitle))
                        .setAutoCancel(true);

        if (mPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * Reads the required id and nickname and an optional avatarUrl, then loads the avatar and
     * posts a notification, titled with the nickname, that opens the follower's profile.
     */
    private void handleFollowNotification(String extras, ObjectMapper mapper)
            throws IOException {
        final User user = new User();
        final JsonNode node = mapper.readTree(extras);
        user.setId(node.get("id").asLong());
        user.setNickname(node.get("nickname").asText());
        // A missing avatarUrl is allowed here, unlike in handleYourFriedConnectedZenMall; the
        // user's avatar is then left as the User object's default.
        JsonNode avatarNode = node.get("avatarUrl");
        if (avatarNode != null) {
            user.setAvatarUrl(avatarNode.asText());
        }


        ImageLoader.getInstance().loadImage(user.getAvatarUrl(false),
                new ImageSize(mPhotoIconWidth, mPhotoIconHeight), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        Intent mIntent = new Intent(GcmIntentService.this, PlaceHolderActivity.class);
                        mIntent.setAction(Intent.ACTION_MAIN);
                        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        mIntent.putExtra("user_id", user.getId());
                        mIntent.putExtra("user_name", user.getNickname());
                        mIntent.putExtra("user_image_url", user.getAvatarUrl(false));
                        mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.USER_PROFILE_SCREEN);
                        mIntent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_FOLLOW);

                        PendingIntent contentIntent = PendingIntent.getActivity(GcmIntentService.this, 0,
                                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        String msg = getString(R.string.follow_you_now, user.getNickname());
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(GcmIntentService.this)
                                        .setSmallIcon(R.drawable.ic_ticker)
                                        .setContentTitle(user.getNickname())
                                        .setContentText(msg)
                                        .setAutoCancel(true);

                        if (mPlaySound) {
                            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }

                        mBuilder.setContentIntent(contentIntent);
                        mBuilder.setLargeIcon(loadedImage);

                        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    }
                }
        );

    }

    /**
     * Reads companyId as an int and companyName, opens the company screen with both and shows the
     * name followed by the best-shop-of-the-week text.
     */
    private void handleCompanyOfTheWeekNotification(String extras, ObjectMapper mapper)
            throws IOException {
        JsonNode node = mapper.readTree(extras);
        int companyId = node.get("companyId").asInt();
        String companyName = node.get("companyName").asText();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(this, PlaceHolderActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mIntent.putExtra("company_id", companyId);
        mIntent.putExtra("company_name", companyName);
        mIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.COMPANY_SCREEN);
        mIntent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_FAVORITE_SHOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // A company named "Shop A" yields "Shop A - " followed by the _best_shop_of_the_week
        // string.
        String notificationText = companyName + " - " + getString(R.string._best_shop_of_the_week);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_ticker)
                        .setContentTitle(getString(R.string._zen_mall))
                        .setContentText(notificationText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                        .setAutoCancel(true);

        if (mPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * Returns the cached nickname when set. Otherwise it looks up the user whose login equals the
     * stored "userEmail" setting and caches that nickname.
     */
    public String getUserName() {
        if (mCurrentUserName == null) {
            SettingsHelper settingsHelper = new SettingsHelper(this);
            // When the setting is absent the login is the empty string, and that is passed to the
            // lookup as it is.
            String userLogin = settingsHelper.getSetting("userEmail", "");
            try {
                User user = HelperFactory.getTCHelper(getApplicationContext()).getUserDAO().getUserByLogin
                        (userLogin);
                mCurrentUserName = user.getNickname();
            } catch (SQLException e) {
                // On a database error the placeholder "UserName" is cached, so later calls return
                // it without retrying the lookup.
                mCurrentUserName = "UserName";
                e.printStackTrace();
            }

        }
        return mCurrentUserName;
    }

}
