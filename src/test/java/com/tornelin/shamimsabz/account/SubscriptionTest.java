/*
 * Drives the subscription screens through Robolectric: the product list, the purchase hand-off to
 * a browser, the bank's return link and the list of past purchases, plus the record adapter on its
 * own. Each test starts an activity with the inherited start helper. It then polls with waitFor
 * until the asynchronous load has filled the RecyclerView, and checks texts, toasts and launched
 * intents after clicking views. Signing in goes through AccountTest.signIn before any screen
 * starts, so the screen finds the account when it loads. Requests carrying the password are
 * collected with postsCarrying and handed to assertOverTls once the screen has loaded.
 */
package com.tornelin.shamimsabz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.CallBackFromBank;
import com.tornelin.shamimsabz.Activity.Main;
import com.tornelin.shamimsabz.Activity.RoleProductsList;
import com.tornelin.shamimsabz.Activity.SubscriptionsRecords;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.adapter.SubscriptionRecordAdapter;
import com.tornelin.shamimsabz.model.SubscriptionRecord;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionTest extends AppTest {

    /**
     * Reads the text of one child view; the cast assumes the id names a TextView, so a wrong id
     * fails with a cast or null error rather than an assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns only once the adapter is set and three rows are laid out, so callers can ask the
     * layout manager for positions 0 to 2 without getting a null row.
     */
    private RoleProductsList products() {
        RoleProductsList products = start(RoleProductsList.class);
        RecyclerView list = products.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return products;
    }

    @Test
    public void productsAreListedAndBuyingAsksToSignInFirst() {
        RecyclerView list = products().findViewById(R.id.recycler_view);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("اشتراک یک ماهه", text(row, R.id.tv_title));
        assertEquals("دسترسی به همه مطالب ویژه برای یک ماه", text(row, R.id.tv_description));
        assertEquals("150000", text(row, R.id.tv_price));

        // With no signed-in account the buy button shows a toast instead of opening anything.
        row.findViewById(R.id.btn_buy_subscription).performClick();
        assertEquals("ابتدا باید وارد حساب کاربری شوید!", ShadowToast.getTextOfLatestToast());
        // Tapping the row body shows a second toast, so the count reaches 2, and the null from
        // nextStarted shows that neither tap launched an activity.
        row.findViewById(R.id.item_layout_container).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(null, nextStarted());
    }

    @Test
    public void signedInBuyingOpensTheProductPageWithTheEmail() {
        AccountTest.signIn("reader@example.com", "secret12");
        // The collection is set up before products() starts the screen, because the product
        // request goes out while the activity loads.
        List<String> posts = postsCarrying("secret12");
        RoleProductsList products = products();
        assertOverTls(posts);
        RecyclerView list = products.findViewById(R.id.recycler_view);
        // Row 2 is the third product; its id 12 appears in the purchase URL checked below.
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.btn_buy_subscription).performClick();

        // The purchase page is opened with startActivityForResult, so it is read from the
        // for-result queue together with its request code 121.
        ShadowActivity.IntentForResult browse = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(121, browse.requestCode);
        assertEquals(Intent.ACTION_VIEW, browse.intent.getAction());
        // The email is query-encoded, so '@' becomes %40.
        assertEquals("http://www.subscriptions-portal.example/buy/12?email=reader%40example.com", browse.intent.getDataString());
    }

    @Test
    public void theBankLinkShowsSuccessOrFailureAndLeadsHome() {
        // One link reports success with tracking code 845512 and the other reports failure with an
        // empty code; success is decided below by whether the link contains 'true'.
        String[] links = {"shamimsabz://payment?status=true&trackingCode=845512", "shamimsabz://payment?status=fail&trackingCode="};
        for (String link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            // Asks the package manager which activity is registered for this browsable link, so
            // the link reaches CallBackFromBank through its intent filter rather than by class
            // name.
            view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
            CallBackFromBank bank = start(view);
            boolean success = link.contains("true");
            assertEquals(success, bank.findViewById(R.id.ll_order_success).isShown());
            assertEquals(!success, bank.findViewById(R.id.ll_order_fail).isShown());
            if (success) {
                assertEquals("کد رهگیری : 845512", text(bank.getWindow().getDecorView(), R.id.tv_order_tracking_code));
            }
            // Back does not finish this screen; only the home button of whichever layout is
            // showing starts Main and finishes it.
            bank.onBackPressed();
            assertFalse(bank.isFinishing());
            bank.findViewById(success ? R.id.btn_order_goto_main : R.id.btn_goto_main).performClick();
            assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(bank.isFinishing());
        }
    }

    @Test
    public void recordsOfTheSignedInUserAreListed() {
        AccountTest.signIn("reader@example.com", "secret12");
        List<String> posts = postsCarrying("secret12");
        SubscriptionsRecords records = start(SubscriptionsRecords.class);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        // Waits on the adapter's item count rather than the child count, because all four records
        // need not be laid out on screen.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertOverTls(posts);
        // Row 2 may be off screen, so the list is scrolled and the test waits until the layout
        // manager has created that view.
        list.scrollToPosition(2);
        waitFor(() -> list.getLayoutManager().findViewByPosition(2) != null);
        View row = list.getLayoutManager().findViewByPosition(2);
        assertEquals("اشتراک سه ماهه", text(row, R.id.tv_role_product_title));
        assertEquals("Silver", text(row, R.id.tv_role_title));
        assertEquals("1405/03/10", text(row, R.id.tv_date));
        assertEquals("400000", text(row, R.id.tv_price));
        assertEquals("77120", text(row, R.id.tv_cheque_id));
    }

    @Test
    public void payTypeAndStatusFollowOnlineAndConfirmed() {
        ArrayList<SubscriptionRecord> items = new ArrayList<>();
        // Each pair is {online, confirmed}; the pair is passed to the record constructor as its
        // eighth and tenth arguments.
        boolean[][] cases = {{true, true}, {true, false}, {false, true}, {false, false}};
        for (boolean[] c : cases) {
            items.add(new SubscriptionRecord("1", "role", "product", "date", "", "", "", c[0], 1, c[1], "", "", ""));
        }
        String[][] expected = {{"آنلاین", "موفق"}, {"آنلاین", "نا موفق"}, {"واریز به حساب", "حواله تایید شده است"},
                {"واریز به حساب", "حواله هنوز تایید نشده است!"}};
        SubscriptionRecordAdapter adapter = new SubscriptionRecordAdapter(RuntimeEnvironment.getApplication(), items);
        // A bare FrameLayout serves as the parent. One holder is rebound for every case, so each
        // bind must overwrite the texts and colour left by the previous one.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        for (int i = 0; i < cases.length; i++) {
            adapter.onBindViewHolder(holder, i);
            assertEquals(expected[i][0], text(holder.itemView, R.id.tv_pay_type));
            assertEquals(expected[i][1], text(holder.itemView, R.id.tv_pay_status));
            // The status colour follows the confirmed flag alone: green_light for true and
            // red_light for false, whether the purchase was paid online or by transfer.
            int colour = ContextCompat.getColor(RuntimeEnvironment.getApplication(), cases[i][1] ? R.color.green_light : R.color.red_light);
            assertEquals(colour, ((TextView) holder.itemView.findViewById(R.id.tv_pay_status)).getCurrentTextColor());
        }
    }
}
