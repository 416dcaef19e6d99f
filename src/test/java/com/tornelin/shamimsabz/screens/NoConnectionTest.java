/*
 * Takes the network away by clearing the active NetworkInfo through Robolectric's
 * ConnectivityManager shadow, then checks that Main finishes at once and starts NoConnection. On
 * that screen, retry only shows a toast while offline, and the search icon still opens Search. The
 * original NetworkInfo is kept so the same object can be put back. After that, retry starts Main
 * and finishes NoConnection.
 */
package com.tornelin.shamimsabz.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tornelin.shamimsabz.Activity.Main;
import com.tornelin.shamimsabz.Activity.NoConnection;
import com.tornelin.shamimsabz.Activity.Search;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoConnectionTest extends AppTest {

    @Test
    public void offlineMainOpensNoConnectionWhoseRetryWaitsForTheNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Main main = start(Main.class);
        assertTrue(main.isFinishing());
        assertEquals(NoConnection.class.getName(), nextStarted().getComponent().getClassName());

        NoConnection noConnection = start(NoConnection.class);
        noConnection.findViewById(R.id.btn_retry_nodata).performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertFalse(noConnection.isFinishing());

        noConnection.findViewById(R.id.img_search).performClick();
        assertEquals(Search.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        noConnection.findViewById(R.id.btn_retry_nodata).performClick();
        assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(noConnection.isFinishing());
    }
}
