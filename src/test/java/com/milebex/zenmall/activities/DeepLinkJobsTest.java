/*
 * Checks that web links under the shop's /h/ path open PlaceHolderActivity and end on the detail
 * screen they name. A signed-in user is set up first. Each row of the table then drives one round:
 * resolve the link through the package manager, build the activity from the resolved intent, and
 * wait for the right fragment with a text taken from the backend replacement's data.
 */
package com.milebex.zenmall.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.fragments.stream.CollectionDetailFragment;
import com.milebex.zenmall.fragments.stream.CompanyDetailFragment;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void job50_linksOpenTheProductShopCollectionAndUserTheyName() throws Exception {
        app.signIn("anna@example.com", "secret1");
        Object[][] links = {  // link path, screen, a text it shows
                {"goods/5", StreamDetailFragment.class, "Running sneakers"},
                {"shop/2", CompanyDetailFragment.class, "Sneakers, boots and shoes for the whole family"},
                {"collection/2", CollectionDetailFragment.class, "Chelsea boots"},
                {"user/1004", ProfileFragment.class, "Ivan"},
        };
        for (Object[] link : links) {
            // BROWSABLE is added as a browser would add it, so only intent filters that declare
            // that category can match.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/h/" + link[0]))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo opener = app.app.getPackageManager().resolveActivity(view, 0);
            assertEquals(PlaceHolderActivity.class.getName(), opener.activityInfo.name);
            // setClassName makes the implicit intent explicit for the resolved class and keeps the
            // data URI that the activity reads.
            PlaceHolderActivity screen = Robolectric.buildActivity(PlaceHolderActivity.class,
                    view.setClassName(app.app, opener.activityInfo.name)).setup().get();
            // Both checks must hold at the same moment, because the fragment class alone can be in
            // place before its content is on screen.
            app.waitFor(() -> {
                Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return ((Class<?>) link[1]).isInstance(shown) && AppRule.texts(screen).contains(link[2]);
            });
        }
    }
}
