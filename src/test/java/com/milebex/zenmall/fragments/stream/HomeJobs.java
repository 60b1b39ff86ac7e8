package com.milebex.zenmall.fragments.stream;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;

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
        View view = find(root, text);
        assertNotNull(text + " is not shown", view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.waitFor(() -> true);
    }

    /** The list row that shows this text. */
    protected View row(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " is not shown", view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
