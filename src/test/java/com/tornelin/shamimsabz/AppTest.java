/*
 * Base class for the Robolectric tests. Subclasses drive screens with start, tap and
 * pullToRefresh. They pump the main looper with waitFor until Volley's answers have been
 * delivered, then inspect the results through nextStarted, text and the lists that postsCarrying
 * fills. Robolectric only records the activities the app launches, so a test must pass
 * nextStarted() to start to run one. After each test, every activity started through start is
 * paused, stopped and destroyed.
 */
package com.tornelin.shamimsabz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in servers of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {
    /**
     * Each controller made by start, kept so closeActivities can tear it down in creation order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            // Only the component's class name is used; an intent with no component throws
            // NullPointerException here rather than the AssertionError below.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible, so the returned activity
            // is on screen and its onCreate has already run.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity that the app asked to start last, or null. */
    protected static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // launch, and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The addresses of the POSTs that the app sends from now on with this secret in their body. */
    protected static List<String> postsCarrying(String secret) {
        // A CopyOnWriteArrayList, because the listener can also run on Volley's dispatcher threads
        // while the test thread reads the list.
        List<String> urls = new CopyOnWriteArrayList<>();
        // The listener stays on the shared queue for the rest of the run. Only a POST's
        // REQUEST_QUEUED event is recorded, so each request counts once. The body is form-encoded,
        // so a secret containing a character that encoding changes, such as a space, would not
        // match.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            try {
                byte[] body = request.getBody();
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getMethod() == Request.Method.POST
                        && body != null && new String(body, StandardCharsets.UTF_8).contains(secret)) {
                    urls.add(request.getUrl());
                }
            } catch (AuthFailureError e) {
                throw new AssertionError(e);
            }
        });
        return urls;
    }

    /** Fails unless such POSTs went out, each to an https address. */
    protected static void assertOverTls(List<String> urls) {
        // An empty list fails as well, so the check cannot pass merely because no request was
        // seen.
        assertFalse(urls.isEmpty());
        for (String url : urls) {
            assertTrue(url, url.startsWith("https://"));
        }
    }

    /** Lets the network answers in until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round runs the main looper's pending tasks, including Volley's delivered responses,
        // then tests the condition. It sleeps 10 ms between rounds so network threads can
        // progress, and fails after 15 seconds.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** A finger's tap on the list's row at this adapter position. */
    protected static void tap(RecyclerView list, int position) {
        // findViewByPosition returns null for rows that are not laid out, so only visible rows can
        // be tapped.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form the single tap that BaseDrawer's
        // GestureDetector reports. The idle that follows runs whatever the tap posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull on the list: the refresh that a swipe down starts. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // Calls the refresh listener directly through the private mListener field of the
            // support SwipeRefreshLayout, skipping the swipe gesture and its animation.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
