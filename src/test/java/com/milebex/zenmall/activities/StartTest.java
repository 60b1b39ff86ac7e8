package com.milebex.zenmall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.milebex.zenmall.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aNewUserSeesTheSignInScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println(AppRule.texts(launcher));
        assertTrue(AppRule.texts(launcher).size() > 0);
    }

    @Test
    public void aSignedInStartOpensTheStream() throws Exception {
        app.signIn("anna@example.com", "secret1");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = app.nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        app.waitFor(() -> AppRule.texts(home).size() > 5);
        System.out.println(AppRule.texts(home));
    }
}
