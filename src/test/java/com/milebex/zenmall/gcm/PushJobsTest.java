/*
 * Robolectric tests of push notifications. Each push goes in as a GCM broadcast to the app's
 * package, and the GcmIntentService it starts is run until it stops itself. The notification it
 * posts under NOTIFICATION_ID is read from the shadow NotificationManager. A tap sends the
 * notification's content Intent, and the activity it starts is taken from app.nextStarted();
 * PlaceHolderActivity targets are then built into mScreen, whose content frame shown() reads.
 */
package com.milebex.zenmall.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.LauncherActivity;
import com.milebex.zenmall.activities.PlaceHolderActivity;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.fragments.stream.CollectionDetailFragment;
import com.milebex.zenmall.fragments.stream.CompanyDetailFragment;
import com.milebex.zenmall.fragments.stream.FollowerShopFragment;
import com.milebex.zenmall.fragments.stream.ProductsFragment;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;
import com.milebex.zenmall.helpers.SettingsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * The last PlaceHolderActivity built from a tapped notification; it is null until the first
     * tap in a test, so shown() needs a tap first.
     */
    private PlaceHolderActivity mScreen;

    private Fragment shown() {
        return mScreen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The host's part: the push reaches the app's receiver, and the service it starts runs as
     * Android runs it, until it stops itself.
     */
    private void deliver(String extra, String alert) {
        // Clearing earlier notifications and started services makes the lookups below, and the
        // empty check in the second test, see only what this push causes.
        manager().cancelAll();
        shadowOf(app.app).clearStartedServices();
        // The category is the app's package name; the JSON payload travels in the "extra" extra
        // and the optional text in "alert".
        app.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.app.getPackageName()).putExtra("extra", extra).putExtra("alert", alert));
        app.advance(0);
        Intent started = shadowOf(app.app).getNextStartedService();
        // The next started service must be GcmIntentService; if none was started the Intent is
        // null and this line fails.
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services itself, so the service is built from that
        // Intent and given a start command with flags 0 and start id 1.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create()
                .startCommand(0, 1).get();
        // Waiting for stopSelf lets deliver return only once the service has finished its command.
        app.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The notification a push posts (pushes with an avatar post it once the avatar loaded). */
    private Notification push(String extra, String alert) {
        deliver(extra, alert);
        app.waitFor(() -> shadowOf(manager()).getNotification(GcmIntentService.NOTIFICATION_ID) != null);
        return shadowOf(manager()).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    private Intent tap(Notification notification) throws Exception {
        // Sending the content PendingIntent starts its activity, which nextStarted() hands back.
        notification.contentIntent.send();
        return app.nextStarted();
    }

    @Test
    public void job49_eachPushPostsItsNotificationAndATapOpensItsTarget() throws Exception {
        app.signIn("anna@example.com", "secret1");
        String avatar;
        // Ivan's avatar URL is read under the store lock and put into the two follow payloads, so
        // those notifications load an avatar the store knows.
        synchronized (app.store()) {
            avatar = app.store().userByEmail("ivan@example.com").avatarUrl;
        }
        Object[][] pushes = {  // payload, notification text, screen opened, a text it shows
                {"{'type':'NewFollowNotif','id':1004,'nickname':'Ivan','avatarUrl':'" + avatar + "'}",
                        "Ivan started following you", ProfileFragment.class, "Ivan"},
                {"{'type':'NewFriendJoined','id':1004,'nickname':'Ivan','avatarUrl':'" + avatar + "','socialNet':2}",
                        "Your Facebook friend Ivan joined ZenMall", ProfileFragment.class, "Ivan"},
                {"{'type':'NewFavouriteCollection','collectionId':2,'userId':0,'collectionName':'Best sneakers'}",
                        "Best sneakers", CollectionDetailFragment.class, "Running sneakers"},
                {"{'type':'NewFavouriteShop','companyId':2,'companyName':'Shoe Box'}",
                        "Shoe Box - best shop of the week", CompanyDetailFragment.class, "Shoe Box"},
                {"{'type':'NewSaleSavedProduct','productId':1,'collectionId':1017}",
                        "Anna, products you saved are on sale!", StreamDetailFragment.class, "Floral summer dress"},
                {"{'type':'NewSaleSavedProduct'}",
                        "Anna, products you saved are on sale!", ProductsFragment.class, "Your saved products on sale"},
                {"{'type':'NewMostPopularProduct'}",
                        "Most popular products today", ProductsFragment.class, "Running sneakers"},
                {"{'type':'NewMostSavedPopularProduct'}",
                        "Most saved products today", ProductsFragment.class, "Running sneakers"},
                {"{'type':'NewShops'}", "New shops of the week", FollowerShopFragment.class, "Leather & Co"},
        };
        for (Object[] row : pushes) {
            // The payloads use single quotes, turned here into the double quotes JSON needs; the
            // alert is null, so the text checked next is one the app builds from the payload.
            Notification notification = push(((String) row[0]).replace('\'', '"'), null);
            assertEquals(row[1], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Sound is on by default here; the second test turns the setting off.
            assertNotNull(notification.sound);
            Intent target = tap(notification);
            assertEquals(PlaceHolderActivity.class.getName(), target.getComponent().getClassName());
            // Each target is built as a new PlaceHolderActivity and kept in mScreen so shown() and
            // the wait read its fragment.
            mScreen = Robolectric.buildActivity(PlaceHolderActivity.class, target).setup().get();
            // Both the fragment class and the row's text must appear, so the target has loaded;
            // the two NewSaleSavedProduct rows differ, with productId 1 opening that product and
            // without it the list of saved products on sale.
            app.waitFor(() -> ((Class<?>) row[2]).isInstance(shown()) && AppRule.texts(mScreen).contains(row[3]));
        }
        // a shop tapped on the new shops screen opens
        AppRule.clickText(shown().getView(), "Leather & Co");
        app.waitFor(() -> shown() instanceof CompanyDetailFragment);

        // a message opens the app as its launcher does; a blog post opens the browser
        Intent launcher = tap(push("{\"type\":\"NewPubMessageNotif\"}", null));
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // The message push's Intent has no extras, so the launcher opens as a plain start.
        assertNull(launcher.getExtras());
        Notification blog = push("{\"type\":\"NewBlogPost\",\"url\":\"https://blog.shop.example/spring\"}", "Spring looks");
        // For a blog post the alert becomes the notification text, and the payload's url the tap's
        // target.
        assertEquals("Spring looks", blog.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent browser = tap(blog);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The opened address is the pushed url with a utm_source=push_android query added.
        assertEquals("https://blog.shop.example/spring?utm_source=push_android", browser.getDataString());
    }

    @Test
    public void job49_soundFollowsTheSettingAndUnknownPushesShowNothing() {
        // Turning push_sound_enable off before the push leaves the notification without a sound.
        new SettingsHelper(app.app).updateSetting("push_sound_enable", false);
        assertNull(push("{\"type\":\"NewShops\"}", null).sound);

        for (String ignored : new String[]{"{\"type\":\"Unknown\"}", "not json"}) {
            // An unknown type and a payload that isn't JSON both run the service through deliver,
            // but neither may leave a notification behind.
            deliver(ignored, null);
            assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
        }
    }
}
