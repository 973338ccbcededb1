/*
 * Exercises the shopping screens through the UI against the test shop. It covers the main page
 * tiles and promo slider, the category catalog, product rows with their cart buttons and piece
 * dialog, product details, the three name search boxes, voice search and barcode scanning. Counts,
 * names and prices come from the shop's data. Buttons inside list rows and dialogs are pressed
 * with performClick directly, which does not wait, so the tests call idle themselves wherever a
 * query or dialog has to settle. The click, menu and clickRow helpers already wait.
 */
package tj.avera.mi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import tj.avera.mi.classes.Constants;
import tj.avera.mi.fragments.CartFragment;
import tj.avera.mi.fragments.CatalogFragment;
import tj.avera.mi.fragments.ProductDetailsFragment;
import tj.avera.mi.fragments.ProductFragment;
import tj.avera.mi.fragments.ProductNameSearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends AppTest {

    @Test
    public void mainPageTileOpensItsCategoryProducts() {
        start();
        click(R.id.main_layout_batteries);
        assertTrue(screen() instanceof ProductFragment);
        assertEquals("Аккумуляторы", activity.getTitle().toString());
        // The battery category holds two products, and the cart and refresh test uses the same two
        // rows.
        assertEquals(2, listSize(R.id.list_products));
    }

    @Test
    public void promoSliderShowsTheMainSlideAndOnePerPromo() {
        start();
        // The slider's first child holds the slides: one main slide plus one per promo, so three
        // slides here mean two promos.
        ViewGroup slides = (ViewGroup) ((ViewGroup) view(R.id.promo_main_slider)).getChildAt(0);
        assertEquals(3, slides.getChildCount());
        // each slide's picture arrives through the slider's image service, promos from the shop
        waitUntil(() -> ((ImageView) slides.getChildAt(0)).getDrawable() != null
                && ((ImageView) slides.getChildAt(1)).getDrawable() != null
                && ((ImageView) slides.getChildAt(2)).getDrawable() != null);
    }

    @Test
    public void catalogListsCategoriesAndOpensOne() {
        start();
        menu(R.id.nav_product_catalog);
        assertTrue(screen() instanceof CatalogFragment);
        // There are five categories; the rows opened below are the first and the fourth.
        assertEquals(5, listSize(R.id.list_categories));
        clickRow(R.id.list_categories, 0);
        assertEquals("Смартфоны", activity.getTitle().toString());
        assertEquals(2, listSize(R.id.list_products));
        // a second category through the same product screen
        activity.onBackPressed();
        // Back is called on the activity directly, so the wait that the helpers do is called here
        // by hand.
        idle();
        clickRow(R.id.list_categories, 3);
        assertEquals("Умные устройства", activity.getTitle().toString());
        assertEquals(1, listSize(R.id.list_products));
    }

    @Test
    public void productListBuyPlusMinusPiecesAndRefresh() throws Exception {
        start();
        click(R.id.main_layout_batteries);
        // The row is fetched once and kept. The assertions right after each press show that the
        // row, the badge and the order update at once, so no idle is needed between presses.
        View row = row(R.id.list_products, 0);
        assertEquals("Аккумулятор AA", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        row.findViewById(R.id.buy).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.product_qty_in_cart)).getText().toString());
        assertEquals("1", badge());
        row.findViewById(R.id.add_product_to_cart).performClick();
        row.findViewById(R.id.add_product_to_cart).performClick();
        assertEquals("3", badge());
        row.findViewById(R.id.subtract_product_from_cart).performClick();
        assertEquals("2", badge());
        // Two packs for a total of 20.0 puts this product at 10.0 a pack.
        assertEquals(20.0, activity.order.getTotal(), 0.001);

        // a lone separator counts as no pieces
        row.findViewById(R.id.product_part_qty_in_cart).performClick();
        // The piece dialog opens from a plain performClick, so idle lets it appear before it is
        // fetched.
        idle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        TextView part = dialog.findViewById(R.id.add_part);
        part.setText(".");
        // A field holding only "." is read as zero: plus gives 1.0, minus gives 0.0, and
        // confirming it leaves the quantity at 2 packs.
        dialog.findViewById(R.id.btn_increment).performClick();
        assertEquals("1.0", part.getText().toString());
        part.setText(".");
        dialog.findViewById(R.id.btn_decrement).performClick();
        assertEquals("0.0", part.getText().toString());
        part.setText(".");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2.0, activity.order.getQty(), 0.001);

        // two loose pieces of a pack of four
        row.findViewById(R.id.product_part_qty_in_cart).performClick();
        idle();
        dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.add_part)).setText("2");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2.5, activity.order.getQty(), 0.001);
        assertEquals(25.0, activity.order.getTotal(), 0.001);

        // down to zero takes the line out of the cart
        row.findViewById(R.id.subtract_product_from_cart).performClick();
        row.findViewById(R.id.subtract_product_from_cart).performClick();
        row.findViewById(R.id.subtract_product_from_cart).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.buy).getVisibility());
        assertEquals("", badge());

        // pull to refresh loads the category again
        SwipeRefreshLayout refresh = view(R.id.refresh_products_list);
        // The refresh listener sits in a private field of SwipeRefreshLayout, so reflection reads
        // it and onRefresh is called directly instead of performing a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle();
        // There are still two rows after the reload, so refreshing does not add the category's
        // products a second time.
        assertEquals(2, listSize(R.id.list_products));
    }

    @Test
    public void productDetailsLoadTextPicturesAndGoToCart() {
        start();
        click(R.id.main_layout_smart_phones);
        clickRow(R.id.list_products, 0);
        assertTrue(screen() instanceof ProductDetailsFragment);
        assertEquals("Смартфон Nova 6", text(R.id.details_product_name));
        // Price text is the price as a double followed by " с.".
        assertEquals("2350.0 с.", text(R.id.details_product_price));
        assertEquals("В наличии", text(R.id.details_product_storage_status));
        // The saving is the retail price minus the price: 2500.0 − 2350.0 = 150.0, where 2500.0 is
        // the retail price that the next test reads from this same first row.
        assertTrue(text(R.id.details_price_savings).startsWith("Экономия 150.0с."));
        assertNotNull(((ImageView) view(R.id.details_product_img)).getDrawable());
        assertNotNull(((ImageView) view(R.id.details_product_pic2)).getDrawable());

        // Each section opens from its title; the description is compared after trimming the
        // whitespace around it.
        click(R.id.details_description_title);
        assertEquals("Экран 6,5 дюйма, 128 ГБ памяти.", text(R.id.details_description).trim());
        click(R.id.details_composition_title);
        assertEquals("Смартфон, зарядное устройство, кабель USB-C", text(R.id.details_composition));
        // Two more clicks close and reopen the composition, and the text is the same afterwards.
        click(R.id.details_composition_title);
        click(R.id.details_composition_title);
        assertEquals("Смартфон, зарядное устройство, кабель USB-C", text(R.id.details_composition));

        click(R.id.details_add_to_cart);
        assertEquals("В корзине 1 шт.", text(R.id.details_product_qty_in_cart));
        // The quantity label also leads to the cart.
        click(R.id.details_product_qty_in_cart);
        assertTrue(screen() instanceof CartFragment);
    }

    @Test
    public void productRowsShowStockDiscountAndRetailPrice() {
        start();
        click(R.id.main_layout_smart_phones);
        View discounted = row(R.id.list_products, 0);
        assertEquals(View.VISIBLE, discounted.findViewById(R.id.product_retail_price).getVisibility());
        // A discounted row shows the retail price next to the price.
        assertEquals("2500.0", ((TextView) discounted.findViewById(R.id.product_retail_price)).getText().toString());
        // no internet price: the retail price is the price, shown once; no stock: no buying
        View outOfStock = row(R.id.list_products, 1);
        assertEquals("1400.0 с.", ((TextView) outOfStock.findViewById(R.id.product_price)).getText().toString());
        assertEquals(View.GONE, outOfStock.findViewById(R.id.product_retail_price).getVisibility());
        assertEquals("Нет в наличии", ((TextView) outOfStock.findViewById(R.id.buy)).getText().toString());
        // An out-of-stock row has its buy button relabelled and disabled, and it shows no pack
        // discount line.
        assertTrue(!outOfStock.findViewById(R.id.buy).isEnabled());
        assertEquals(View.GONE, outOfStock.findViewById(R.id.multiple_discount_layout).getVisibility());

        menu(R.id.nav_main_page);
        click(R.id.main_layout_batteries);
        View batteries = row(R.id.list_products, 0);
        // Batteries show their pack discount text and the piece button.
        assertEquals("от 10 упаковок по 9 c", ((TextView) batteries.findViewById(R.id.multiple_discount)).getText().toString());
        assertEquals(View.VISIBLE, batteries.findViewById(R.id.product_part_qty_in_cart).getVisibility());
    }

    @Test
    public void withoutTheShopQueriesSayThereIsNoConnection() {
        start();
        // The shop stops after the main page has loaded, so only the queries that follow fail.
        shop.stop();
        click(R.id.main_layout_audio);
        assertEquals(Constants.NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the second assertion depend on a new toast from the catalog
        // query.
        ShadowToast.reset();
        menu(R.id.nav_product_catalog);
        assertEquals(Constants.NO_CONNECTION, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only a key-down event is sent, and the search boxes act on it.
     */
    void pressEnter(int id) {
        view(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    @Test
    public void searchByNameFromTheThreeSearchBoxes() {
        start();
        // First box: the main page field and button. The lowercase query still finds both battery
        // products.
        type(R.id.product_name_search, "аккумулятор");
        click(R.id.btn_product_name_search);
        assertTrue(screen() instanceof ProductNameSearchFragment);
        assertEquals(2, listSize(R.id.list_search_products));

        // Second box: the field on the result screen itself, which searches again in place.
        type(R.id.search_text, "Смартфон");
        pressEnter(R.id.search_text);
        assertEquals(3, listSize(R.id.list_search_products));

        // rows scrolled into view show their own products
        type(R.id.search_text, "о");
        // scrollTo selects each row in turn up to position 5, so the row checked is one laid out
        // after scrolling and must show its own product.
        pressEnter(R.id.search_text);
        assertEquals("Чехол для смартфона", productName(scrollTo(R.id.list_search_products, 5)));

        type(R.id.search_text, "телевизор");
        pressEnter(R.id.search_text);
        // With no match, the not-found layout replaces the results.
        assertEquals(View.VISIBLE, view(R.id.product_search_not_found_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.product_search_found_layout).getVisibility());

        menu(R.id.nav_main_page);
        click(R.id.main_layout_audio);
        // Third box: the search field on a product screen, which opens the results with one match.
        type(R.id.p_search_text, "часы");
        pressEnter(R.id.p_search_text);
        assertEquals(View.VISIBLE, view(R.id.product_search_found_layout).getVisibility());
        assertEquals(1, listSize(R.id.list_search_products));
    }

    @Test
    public void voiceSearchStartsTheRecognizerAndSearchesWhatWasSaid() {
        start();
        click(R.id.main_layout_audio);
        click(R.id.p_img_voice_search);
        // No activity resolves the speech intent yet, so the app shows a toast instead of starting
        // one.
        assertEquals("Распознавание речи не установлено на устройстве", ShadowToast.getTextOfLatestToast());

        Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        // Registering a resolver for the speech action lets the app find a recognizer and start it
        // for a result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(recognize, recognizer);
        click(R.id.p_img_voice_search);
        Intent started = startedForResult(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("наушники")));
        // The answer is delivered as if the recognizer returned one phrase, and the app searches
        // for that phrase.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, said);
        idle();
        assertTrue(screen() instanceof ProductNameSearchFragment);
        assertEquals(1, listSize(R.id.list_search_products));
    }

    /**
     * Takes the scan intent that the app started for a result, answers it with the given contents
     * in SCAN_RESULT, and waits for the lookup to finish.
     */
    void scan(String contents) {
        Intent started = startedForResult("com.google.zxing.client.android.SCAN");
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        idle();
    }

    @Test
    public void barcodeScanOpensTheProductOrSaysNotFound() {
        start();
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new android.content.pm.ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // The scan action with the default category gets a resolver, so the app can start a
        // scanner.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

        click(R.id.barcode_scan);
        // A code that matches no product gives the not-found toast.
        scan("0000000000000");
        assertEquals("Товар не найден!\nПожалуйста, попробуйте заново", ShadowToast.getTextOfLatestToast());

        click(R.id.barcode_scan);
        // JSON contents with a name and an address are stored on the activity as the found name
        // and address.
        scan("{\"name\":\"Склад 1\",\"address\":\"ул. Рудаки 10\"}");
        assertEquals("Склад 1", activity.barcodeFoundName);
        assertEquals("ул. Рудаки 10", activity.barcodeFoundAddress);

        click(R.id.barcode_scan);
        // A product's code opens its details screen.
        scan("4600000000301");
        assertTrue(screen() instanceof ProductDetailsFragment);
        assertEquals("Наушники беспроводные", text(R.id.details_product_name));
    }
}
