/*
 * Drives the account screens end to end. Each test checks toasts, the credentials stored in
 * UserAccount, the next launched screen, and that credential-carrying POSTs went only to https
 * addresses. signIn writes the same preference keys the app uses, so a test can begin signed in
 * without using Login. Tests that create accounts build the email from System.nanoTime(), so
 * repeated runs do not hit an existing registration.
 */
package com.tornelin.shamimsabz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.tornelin.shamimsabz.Activity.ChangePassword;
import com.tornelin.shamimsabz.Activity.Login;
import com.tornelin.shamimsabz.Activity.ManageAccount;
import com.tornelin.shamimsabz.Activity.Register;
import com.tornelin.shamimsabz.Activity.RoleProductsList;
import com.tornelin.shamimsabz.Activity.SubscriptionsRecords;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AccountTest extends AppTest {

    /**
     * Mode 0 is MODE_PRIVATE, the same preferences file the app uses.
     */
    static SharedPreferences account() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserAccount", 0);
    }

    static void signIn(String email, String password) {
        account().edit().putString("username", email).putString("password", password).commit();
    }

    private Login login(String email, String password) {
        // Passes the same FromActivity extra that ManageAccount's login button sets, as the
        // signed-out test checks.
        Login login = start(new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("FromActivity", "ManageAccount"));
        ((EditText) login.findViewById(R.id.et_login_username)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(password);
        // performClick runs the listener at once; a network answer arrives only during a later
        // waitFor.
        login.findViewById(R.id.btn_login_confirm).performClick();
        return login;
    }

    @Test
    public void loginChecksItsFieldsAndThePasswordThenOpensTheAccount() {
        // An empty password is rejected before any request, so the progress layout never appears.
        Login empty = login("reader@example.com", "");
        assertEquals("Please fill all the required information", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.findViewById(R.id.layout_login_progress).isShown());

        Login wrong = login("reader@example.com", "wrong");
        // A wrong password must show the server's error toast and leave Login open.
        waitFor(() -> "ایمیل یا کلمه عبور نادرست است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());

        // Recording starts before the correct login so that its POST is captured.
        List<String> posts = postsCarrying("secret12");
        Login right = login("reader@example.com", "secret12");
        waitFor(right::isFinishing);
        assertOverTls(posts);
        // After success, the entered password is stored and ManageAccount is the launched screen.
        assertEquals("secret12", account().getString("password", ""));
        assertEquals(ManageAccount.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerCreatesTheAccountOnceAndSignsIn() {
        // A per-run email makes attempt 0 a fresh registration and attempt 1 a duplicate of it.
        String email = "new" + System.nanoTime() + "@example.com";
        List<String> posts = postsCarrying("password1");
        // The same email twice: attempt 0 must succeed, sign in and open ManageAccount, and
        // attempt 1 must get the server's refusal toast while Register stays open.
        for (int attempt = 0; attempt < 2; attempt++) {
            Register register = start(Register.class);
            ((EditText) register.findViewById(R.id.et_register_username)).setText(email);
            ((EditText) register.findViewById(R.id.et_register_pass)).setText("password1");
            register.findViewById(R.id.btn_register_confirm).performClick();
            if (attempt == 0) {
                waitFor(register::isFinishing);
                assertEquals(email, account().getString("username", ""));
                assertEquals(ManageAccount.class.getName(), nextStarted().getComponent().getClassName());
            } else {
                waitFor(() -> "این ایمیل قبلا ثبت شده است".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(register.isFinishing());
            }
        }
        assertOverTls(posts);
    }

    @Test
    public void manageAccountSignedOutOffersRegisterAndLogin() {
        ManageAccount manage = start(ManageAccount.class);
        // With nothing stored, ManageAccount must show its signed-out panel.
        assertTrue(manage.findViewById(R.id.ll_account_signout).isShown());
        manage.findViewById(R.id.fl_manage_btn_register).performClick();
        assertEquals(Register.class.getName(), nextStarted().getComponent().getClassName());
        manage.findViewById(R.id.fl_manage_btn_login).performClick();
        Intent login = nextStarted();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("ManageAccount", login.getStringExtra("FromActivity"));
    }

    @Test
    public void manageAccountSignedInShowsTheSubscriptionAndItsButtons() {
        signIn("reader@example.com", "secret12");
        List<String> posts = postsCarrying("secret12");
        ManageAccount manage = start(ManageAccount.class);
        // waitFor covers the time until the account request has answered and the signed-in panel
        // shows.
        waitFor(() -> manage.findViewById(R.id.ll_account_signin).isShown());
        assertOverTls(posts);
        assertEquals("reader@example.com", text(manage, R.id.tv_email));
        assertEquals("اشتراک طلایی", text(manage, R.id.tv_role_title));
        assertEquals("1405/07/01", text(manage, R.id.tv_role_create_on));
        assertEquals("1406/07/01", text(manage, R.id.tv_role_expire_on));

        // Parallel arrays: the i-th button must launch the i-th screen, and nextStarted consumes
        // each launch, so every check sees only its own.
        int[] buttons = {R.id.btn_buy_subscription, R.id.btn_manage_order_records, R.id.btn_manage_change_pass};
        Class<?>[] screens = {RoleProductsList.class, SubscriptionsRecords.class, ChangePassword.class};
        for (int i = 0; i < buttons.length; i++) {
            manage.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Logout must write "0" back as the username, the signed-out mark BaseDrawer checks, and
        // finish the screen.
        manage.findViewById(R.id.btn_manage_logout).performClick();
        assertEquals("0", account().getString("username", ""));
        assertTrue(manage.isFinishing());

        // A second account must reach the signed-in panel without showing the subscription block.
        signIn("guest@example.com", "guest123");
        ManageAccount guest = start(ManageAccount.class);
        waitFor(() -> guest.findViewById(R.id.ll_account_signin).isShown());
        assertFalse(guest.findViewById(R.id.ll_subscription_info).isShown());
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() {
        // The account is registered fresh, so its current password is known to be first-pass.
        String email = "changer" + System.nanoTime() + "@example.com";
        Register register = start(Register.class);
        ((EditText) register.findViewById(R.id.et_register_username)).setText(email);
        ((EditText) register.findViewById(R.id.et_register_pass)).setText("first-pass");
        register.findViewById(R.id.btn_register_confirm).performClick();
        waitFor(register::isFinishing);

        // Each row holds the old password, the new password and the expected toast. The rows run
        // in order on one screen: an empty field, a five-character new password, a wrong old
        // password, then a valid change after which the screen finishes.
        String[][] tries = {{"", "second-pass", "لطفا تمامی موارد را کامل نمایید"}, {"first-pass", "short", "کلمه عبور باید حداقل 7 حرف یا رقم باشد!"},
                {"wrong-pass", "second-pass", "کلمه عبور فعلی نادرست است"}, {"first-pass", "second-pass", "با موفقیت تغییر داده شد."}};
        // Only POSTs carrying the new password are recorded, covering the successful change and
        // the later login with it.
        List<String> posts = postsCarrying("second-pass");
        ChangePassword change = start(ChangePassword.class);
        for (String[] attempt : tries) {
            ((EditText) change.findViewById(R.id.et_changePass_oldPass)).setText(attempt[0]);
            ((EditText) change.findViewById(R.id.et_changePass_newPass)).setText(attempt[1]);
            change.findViewById(R.id.btn_changePass).performClick();
            waitFor(() -> attempt[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(change.isFinishing());
        assertEquals("second-pass", account().getString("password", ""));
        assertOverTls(posts);

        // The old password must now be refused by the server and the new one accepted.
        login(email, "first-pass");
        waitFor(() -> "ایمیل یا کلمه عبور نادرست است".equals(ShadowToast.getTextOfLatestToast()));
        Login accepted = login(email, "second-pass");
        waitFor(accepted::isFinishing);
    }
}
