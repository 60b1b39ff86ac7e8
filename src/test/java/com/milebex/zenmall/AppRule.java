package com.milebex.zenmall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.ZenSpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceAdapter;
import com.octo.android.robospice.request.listener.SpiceServiceListener.RequestProcessingContext;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;
import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

/**
 * The host's part for the job tests: the backend replacement on a free port with the app pointed
 * at it, ZenSpiceService bound as Android binds it (Robolectric binds no service by itself), a
 * signed-in user on request, and the main looper run until a request is done.
 */
public class AppRule extends ExternalResource {

    public BackendServer backend;
    public Application app;
    /** Requests the spice service holds, so that a wait ends only once their answers have been handled. */
    private final AtomicInteger mPending = new AtomicInteger();

    @Override
    protected void before() throws Throwable {
        backend = BackendServer.start(0);
        System.setProperty("zenmall.api.url", backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        ZenSpiceService service = Robolectric.setupService(ZenSpiceService.class);
        service.addSpiceServiceListener(new SpiceServiceAdapter() {
            @Override
            public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                mPending.incrementAndGet();
            }

            @Override
            public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                mPending.decrementAndGet();
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZenSpiceService.class),
                service.onBind(new Intent(app, ZenSpiceService.class)));
        // as on Android, unbinding (a SpiceManager stopping) calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @Override
    protected void after() {
        backend.stop();
        System.clearProperty("zenmall.api.url");
        // process-wide state that a real process would lose with the app
        Utils.setAccessToken(null);
        HelperFactory.getTCHelper(app).close();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // a ButterKnife click blocks the next ones until the looper runs; this test's looper is gone
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Store store() {
        return backend.store();
    }

    /** Signs a backend user in as LauncherActivity leaves it: the stored user and social accounts, credentials and token. */
    public User signIn(String email, String password) throws Exception {
        String md5 = Utils.getMD5String(password);
        User user = post("/api/v1/users/login", "{\"email\":\"" + email + "\",\"password\":\"" + md5 + "\"}", User.class);
        String token;
        synchronized (store()) {
            token = store().issueToken(store().userByEmail(email));
        }
        HelperFactory.getTCHelper(app).getUserDAO().createOrUpdate(user);
        HelperFactory.getTCHelper(app).getUserDAO().saveSocialAccounts(user.getAuthIds());
        SettingsHelper settings = new SettingsHelper(app);
        settings.updateSetting("userEmail", email);
        settings.updateSetting("userPass", md5);
        settings.updateSetting("accessToken", token);
        settings.updateSetting("token_expires_in", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        Utils.setAccessToken(token);
        return user;
    }

    /** Calls the backend as the signed-in user's app does (bearer token), e.g. to seed a cart; returns the HTTP status. */
    public int call(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + Utils.getAccessToken());
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        return connection.getResponseCode();
    }

    private <T> T post(String path, String json, Class<T> type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        return new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(connection.getInputStream(), type);
    }

    /**
     * Runs the main looper until the condition holds while no request is under way and the looper
     * has been idle for a while (requests answer on other threads; a condition met by what the
     * screen showed before the answer doesn't end the wait).
     */
    public void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        int quiet = 0;
        while (System.nanoTime() < end) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            quiet = mPending.get() == 0 && looper.isIdle() ? quiet + 1 : 0;
            if (quiet >= 5 && condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Lets delayed work on the main looper run (debounces, snackbars). */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The texts of the shown text views under a view, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps what the user taps to choose a shown text: the nearest clickable view holding it. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            fail("nothing clickable shows " + text);
        }
        view.performClick();
    }

    /** The list row (a RecyclerView's item) that shows the text, e.g. to tap its follow button. */
    public static View row(View root, String text) {
        View view = find(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** Binds a shown list row's holder to the item at another adapter position, as a list does with a row it recycles on a scroll. */
    public static View rebind(View row, int position) {
        RecyclerView list = (RecyclerView) row.getParent();
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
        return row;
    }

    /** Whether the image view shows a picture the backend replacement served (they are 1 px; the app's own are larger). */
    public static boolean loaded(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 1;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && text.contentEquals(((TextView) view).getText())) {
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

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
