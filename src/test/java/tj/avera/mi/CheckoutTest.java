package tj.avera.mi;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import tj.avera.mi.classes.Helpers;
import tj.avera.mi.fragments.CartFragment;
import tj.avera.mi.fragments.CheckoutFragment;
import tj.avera.mi.fragments.DeliveryFragment;
import tj.avera.mi.fragments.ExpressRegisterFragment;
import tj.avera.mi.fragments.MainFragment;
import tj.avera.mi.fragments.PickupFragment;
import tj.avera.mi.fragments.PlaceOrderFragment;
import tj.avera.mi.models.Customer;
import tj.avera.mi.queries.DeliveryAndCustomerAddressQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CheckoutTest extends AppTest {

    /** Two packs of batteries (10 c, retail 12 c) and a power bank (299 c, retail 320 c). */
    void fillCart() {
        start();
        click(R.id.main_layout_batteries);
        View batteries = row(R.id.list_products, 0);
        batteries.findViewById(R.id.buy).performClick();
        batteries.findViewById(R.id.add_product_to_cart).performClick();
        row(R.id.list_products, 1).findViewById(R.id.buy).performClick();
        idle();
    }

    @Test
    public void cartRowsScrolledIntoViewShowTheirOwnLines() {
        start();
        type(R.id.product_name_search, "о");
        click(R.id.btn_product_name_search);
        for (int position : new int[]{0, 2, 3, 4, 5}) {
            scrollTo(R.id.list_search_products, position).findViewById(R.id.buy).performClick();
        }
        menu(R.id.action_cart);
        assertEquals("Чехол для смартфона", productName(scrollTo(R.id.list_cart, 4)));
    }

    /** Cart, checkout and express registration with a phone. */
    void checkoutWithPhone(String phone) {
        menu(R.id.action_cart);
        click(R.id.cart_checkout);
        assertTrue(screen() instanceof CheckoutFragment);
        click(R.id.checkout_express);
        assertTrue(screen() instanceof ExpressRegisterFragment);
        type(R.id.express_register_phone, phone);
    }

    @Test
    public void cartShowsLinesTotalsAndSavingsAndEmptiesAfterConfirming() {
        fillCart();
        assertEquals("3", badge());
        menu(R.id.action_cart);
        assertTrue(screen() instanceof CartFragment);
        assertEquals(2, listSize(R.id.list_cart));
        assertEquals("В корзине 3.0 товара.", text(R.id.cart_qty));
        assertEquals("319.0 c", text(R.id.cart_total));
        assertEquals("25.0 c", text(R.id.cart_total_savings));
        assertTrue(activity.menu.findItem(R.id.action_empty_cart).isVisible());

        menu(R.id.action_empty_cart);
        assertEquals("Очистить корзину?", dialogMessage());
        confirmDialog();
        assertEquals(0, activity.order.getProductItemListSize());
        assertEquals(0, listSize(R.id.list_cart));
        assertEquals("", badge());
        assertEquals("В корзине 0.0 товара.", text(R.id.cart_qty));
        assertEquals("0.0 c", text(R.id.cart_total));
    }

    @Test
    public void expressDeliveryRefusesBadPhonesThenPlacesTheOrderWithFeeAndAddress() {
        fillCart();
        checkoutWithPhone("");
        click(R.id.express_register_delivery);
        assertEquals("Пожалуйста, заполните номер телефона!", ShadowToast.getTextOfLatestToast());
        type(R.id.express_register_phone, "12345");
        click(R.id.express_register_delivery_layout);
        assertEquals("Номер телефона - минимум 6 символов!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof ExpressRegisterFragment);

        // a total of 319 is over the shop's free-delivery threshold: no fee
        type(R.id.express_register_phone, "900555666");
        click(R.id.express_register_delivery_img);
        assertTrue(screen() instanceof DeliveryFragment);
        assertEquals("319.0 c", text(R.id.delivery_total));
        assertEquals("0.0 c", text(R.id.delivery_fee));
        assertEquals("319.0 c", text(R.id.delivery_grand_total));

        click(R.id.btn_show_delivery_address);
        assertEquals(View.VISIBLE, view(R.id.delivery_address_layout).getVisibility());
        type(R.id.street, "Айни");
        type(R.id.building, "7");
        click(R.id.delivery_finalize_order);
        Map<String, Object> order = shop.orders().get(0);
        assertEquals(1, order.get("is_delivery"));
        assertEquals("Айни", order.get("street"));
        assertEquals("Душанбе", order.get("city"));
        assertEquals("319.0", order.get("total"));

        assertTrue(dialogMessage().startsWith("Ваш заказ успешно принят!"));
        confirmDialog();
        assertTrue(screen() instanceof MainFragment);
        assertNull(activity.order);
    }

    @Test
    public void smallOrderPaysTheDeliveryFee() {
        start();
        click(R.id.main_layout_batteries);
        row(R.id.list_products, 0).findViewById(R.id.buy).performClick();
        checkoutWithPhone("900555666");
        click(R.id.express_register_delivery);
        assertEquals("15.0 c", text(R.id.delivery_fee));
        assertEquals("25.0 c", text(R.id.delivery_grand_total));
        // an order the shop did not take is not reported as accepted
        shopReachable(false);
        click(R.id.delivery_finalize_order);
        assertEquals(activity.getString(R.string.order_failed), dialogMessage());
        assertTrue(screen() instanceof DeliveryFragment);
        shopReachable(true);
        click(R.id.delivery_finalize_order);
        assertEquals(15.0, shop.orders().get(0).get("delivery_fee"));
        assertEquals("25.0", shop.orders().get(0).get("total"));
    }

    @Test
    public void loginAtCheckoutThenPickup() {
        fillCart();
        menu(R.id.action_cart);
        click(R.id.cart_checkout);
        click(R.id.checkout_login);
        type(R.id.login_phone, "900111222");
        type(R.id.login_password, "secret1");
        click(R.id.login_submit);
        assertTrue(screen() instanceof ExpressRegisterFragment);
        assertEquals("900111222", text(R.id.express_register_phone));

        click(R.id.express_register_pickup);
        assertTrue(screen() instanceof PickupFragment);
        assertEquals("319.0 c", text(R.id.pickup_grand_total));
        shopReachable(false);
        click(R.id.pickup_finalize_order);
        assertEquals(activity.getString(R.string.order_failed), dialogMessage());
        assertTrue(screen() instanceof PickupFragment);
        shopReachable(true);
        click(R.id.pickup_finalize_order);
        Map<String, Object> order = shop.orders().get(0);
        assertEquals("1", order.get("customer"));
        assertEquals(0, order.get("is_delivery"));
        confirmDialog();
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void quickOrderScreenPlacesOrdersAndAddressQueryOpensDelivery() {
        fillCart();
        Helpers.SaveSharedPreferences(activity, "USER_SETTING", "PHONE", "900111222");
        activity.currentUser = new Customer(1);
        activity.openPlaceOrderFragment();
        idle();
        assertTrue(screen() instanceof PlaceOrderFragment);
        assertEquals("900111222", text(R.id.po_phone));
        assertEquals("319.0 c", text(R.id.po_pickup_total));
        shopReachable(false);
        click(R.id.next_pickup);
        assertEquals(activity.getString(R.string.order_failed), dialogMessage());
        assertTrue(screen() instanceof PlaceOrderFragment);
        shopReachable(true);
        click(R.id.next_pickup);
        assertEquals(0, shop.orders().get(0).get("is_delivery"));
        assertTrue(dialogMessage().startsWith("Ваш заказ успешно принят!"));

        activity.openPlaceOrderFragment();
        idle();
        click(R.id.next_delivery);
        assertEquals(1, shop.orders().get(1).get("is_delivery"));

        DeliveryAndCustomerAddressQuery query = new DeliveryAndCustomerAddressQuery(activity, "Иванов", "Иван", "900111222", true);
        query.setPlaceOrderFragment((PlaceOrderFragment) screen());
        query.execute();
        idle();
        assertTrue(screen() instanceof DeliveryFragment);
        assertEquals("Рудаки", text(R.id.street));
        assertEquals("10", text(R.id.building));
        assertEquals("Душанбе", Helpers.LoadSharedStringPreferences(activity, "USER_SETTING", "CITY"));
    }
}
