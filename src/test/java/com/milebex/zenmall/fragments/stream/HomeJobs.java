package com.milebex.zenmall.fragments.stream;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.robolectric.Robolectric;

import backend.Store;

/** What the stream job tests share: Anna's HomeActivity, the shown screen, taps on shown texts. */
public abstract class HomeJobs {
    @Rule
    public final AppRule app = new AppRule();

    protected HomeActivity home;

    /** Anna signed in and HomeActivity started as LauncherActivity starts it; the guide's landing has loaded. */
    protected HomeActivity openHome() throws Exception {
        // a phone's screen: touch mode, in which taps give list rows no focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        app.signIn("anna@example.com", "secret1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        app.waitFor(() -> shows("Dresses"));
        return home;
    }

    protected Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected <T extends Fragment> T waitShown(Class<T> type) {
        app.waitFor(() -> type.isInstance(shown()) && shown().getView() != null);
        return type.cast(shown());
    }

    protected void back() {
        home.getSupportFragmentManager().popBackStackImmediate();
        app.waitFor(() -> true);
    }

    protected boolean shows(String text) {
        return AppRule.texts(home).contains(text);
    }

    /** Taps the shown view with this text (or the clickable view holding it) in the activity. */
    protected void click(String text) {
        click(home.getWindow().getDecorView(), text);
    }

    protected void click(View root, String text) {
        AppRule.clickText(root, text);
        app.waitFor(() -> true);
    }

    /** A tap, and the frame after it (ButterKnife ignores a second tap within one frame). */
    protected void tap(View view) {
        view.performClick();
        app.waitFor(() -> true);
    }

    /** Scrolls a list down to its last row, as a user's fling does, so the next page is asked for. */
    protected void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        app.waitFor(() -> true);
    }

    /** More catalogue so the lists have several pages: count products of shop 1 in category 11 (Dresses). */
    protected void addProducts(int count, boolean onSale) {
        synchronized (app.store()) {
            for (int i = 0; i < count; i++) {
                Store.Product p = new Store.Product();
                p.id = 100 + i;
                p.companyId = 1;
                p.serviceId = 11;
                p.gender = 2;
                p.title = "Dress " + (i + 1);
                p.price = 1000 + i;
                p.salePercent = onSale ? "-10%" : null;
                p.salePrice = onSale ? 900 + i : 0;
                p.imageUrl = app.backend.baseUrl() + "/images/m_dress.jpg";
                app.store().products.put(p.id, p);
            }
        }
    }
}
