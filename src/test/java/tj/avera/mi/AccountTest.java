/*
 * Drives the account screens through the real UI against the test shop: login from the cabinet,
 * registration, profile edits and the My orders list. The AppTest helpers type into views without
 * waiting, then click or pick a menu entry and wait until the resulting queries settle, so each
 * assertion sees the finished screen and the latest dialog. The expected names, ids and totals
 * come from the shop's data, where the customer with phone 900111222 and password secret1 already
 * exists.
 */
package tj.avera.mi;

import android.view.View;

import org.junit.Test;

import tj.avera.mi.classes.Constants;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.fragments.LoginFragment;
import tj.avera.mi.fragments.MyOrderDetailsFragment;
import tj.avera.mi.fragments.MyOrdersFragment;
import tj.avera.mi.fragments.ProfileFragment;
import tj.avera.mi.fragments.RegisterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    /**
     * Typing does not wait, so only the final click lets the login query run and settle.
     */
    void login(String phone, String password) {
        type(R.id.login_phone, phone);
        type(R.id.login_password, password);
        click(R.id.login_submit);
    }

    @Test
    public void loginFromCabinetRefusesBadInputAndRemembersThePassword() throws Exception {
        start();
        menu(R.id.nav_cabinet);
        assertTrue(screen() instanceof LoginFragment);
        // Submitting with every field empty is refused with a dialog.
        click(R.id.login_submit);
        assertEquals(Constants.FILL_ALL_FIELDS, dialogMessage());
        login("900000000", "secret1");
        assertEquals(Constants.LOGIN_USER_NOT_FOUND, dialogMessage());
        login("900111222", "wrong");
        assertEquals(Constants.LOGIN_AUTH_FAILED, dialogMessage());
        // With the shop stopped, correct credentials get the same auth-failed message as a wrong
        // password. startShop then creates a new shop and points the proxy at it, and the @After
        // hook stops that new one.
        shop.stop();
        login("900111222", "secret1");
        assertEquals(Constants.LOGIN_AUTH_FAILED, dialogMessage());
        startShop();

        // Ticking save password before the successful login is what lets the later cabinet visit
        // go straight to the profile.
        view(R.id.login_check_save_password).performClick();
        login("900111222", "secret1");
        assertTrue(screen() instanceof ProfileFragment);
        assertEquals("Иванов", text(R.id.profile_last_name));
        assertEquals("ivanov@mail.example", text(R.id.profile_email));

        // the next visit logs in by itself
        menu(R.id.nav_main_page);
        menu(R.id.nav_cabinet);
        assertTrue(screen() instanceof ProfileFragment);
    }

    /**
     * Starts the app itself, so a test that calls this helper does not call start first.
     */
    void register(String email, String password, String repeat) {
        start();
        menu(R.id.nav_cabinet);
        click(R.id.login_register);
        assertTrue(screen() instanceof RegisterFragment);
        type(R.id.register_last_name, "Петров");
        type(R.id.register_first_name, "Пётр");
        type(R.id.register_phone, "900333444");
        type(R.id.register_email, email);
        type(R.id.register_password, password);
        type(R.id.register_password_repeat, repeat);
        click(R.id.register_submit);
    }

    @Test
    public void registerRefusesMismatchedPasswordsAndUsedEmail() {
        register("petrov@mail.example", "pass1", "pass2");
        assertEquals(Constants.REPEAT_PASSWORD_DO_NOT_MATCH, dialogMessage());
        // Only the email and the repeat field change; every other field keeps what register typed.
        type(R.id.register_email, "ivanov@mail.example");
        type(R.id.register_password_repeat, "pass1");
        click(R.id.register_submit);
        assertTrue(dialogMessage().startsWith("Не удалось зарегистрироваться!"));
        assertTrue(screen() instanceof RegisterFragment);
    }

    @Test
    public void newCustomerLandsOnTheProfileAndSavesItsChanges() {
        register("petrov@mail.example", "pass1", "pass1");
        assertTrue(screen() instanceof ProfileFragment);
        assertEquals("900333444", text(R.id.profile_phone));
        assertEquals("Петров", text(R.id.profile_last_name));
        // The shop now holds a customer under id "2", and it is the one just registered.
        assertEquals("2", shop.customer("2").get("id"));

        // sections toggle: one open at a time
        assertEquals(View.VISIBLE, view(R.id.profile_account_layout).getVisibility());
        click(R.id.profile_address_btn);
        assertEquals(View.VISIBLE, view(R.id.profile_address_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.profile_account_layout).getVisibility());
        click(R.id.profile_address_btn);
        assertEquals(View.GONE, view(R.id.profile_address_layout).getVisibility());

        // Mismatched new passwords are refused with the mismatch dialog.
        type(R.id.profile_password, "new1");
        type(R.id.profile_password_repeat, "new2");
        click(R.id.profile_save);
        assertEquals(Constants.REPEAT_PASSWORD_DO_NOT_MATCH, dialogMessage());

        type(R.id.profile_password_repeat, "new1");
        type(R.id.profile_street, "Сомони");
        click(R.id.profile_save);
        assertEquals(Constants.SUCCESSFULLY_SAVED, dialogMessage());
        // The street is now in the shop's record, so the save reached the server.
        assertEquals("Сомони", shop.customer("2").get("street"));
        // the new password is kept only where the customer chose to save it
        assertEquals("", Helpers.LoadSharedStringPreferences(activity, "USER_SETTING", "PASSWORD"));

        // another customer's email is refused by the shop
        type(R.id.profile_email, "ivanov@mail.example");
        // The shop rejects an email that belongs to another customer, and the stored email stays
        // as it was.
        click(R.id.profile_save);
        assertEquals(Constants.FAILED, dialogMessage());
        assertEquals("petrov@mail.example", shop.customer("2").get("email"));
    }

    @Test
    public void myOrdersListsThePlacedOrderAndOpensItsLines() {
        // Places an order first: two battery rows, each bought once, checked out by logging in and
        // choosing pickup; the confirm dialog completes the order.
        start();
        click(R.id.main_layout_batteries);
        row(R.id.list_products, 0).findViewById(R.id.buy).performClick();
        row(R.id.list_products, 1).findViewById(R.id.buy).performClick();
        menu(R.id.action_cart);
        click(R.id.cart_checkout);
        click(R.id.checkout_login);
        login("900111222", "secret1");
        click(R.id.express_register_pickup);
        click(R.id.pickup_finalize_order);
        confirmDialog();

        menu(R.id.nav_cabinet);
        // Save password was never ticked in this test, so the cabinet asks for the login again.
        login("900111222", "secret1");
        click(R.id.profile_my_orders);
        assertTrue(screen() instanceof MyOrdersFragment);
        assertEquals(1, listSize(R.id.list_orders));
        clickRow(R.id.list_orders, 0);
        assertTrue(screen() instanceof MyOrderDetailsFragment);
        // The order just placed is number 1 in this test's shop.
        assertEquals("1", text(R.id.order_details_order_num));
        assertEquals("309.0", text(R.id.order_details_order_total));
        // One line for each of the two products bought.
        assertEquals(2, listSize(R.id.list_order_details));
    }
}
