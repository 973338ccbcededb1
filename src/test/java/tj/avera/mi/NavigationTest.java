package tj.avera.mi;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;

import tj.avera.mi.fragments.InfoFragment;
import tj.avera.mi.fragments.MainFragment;
import tj.avera.mi.fragments.ProductFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

    int color(int id) {
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    Intent started(String action) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void infoPagesShowOnePageEachWithTabsAndBackBetweenThem() {
        start();
        menu(R.id.nav_delivery);
        assertTrue(screen() instanceof InfoFragment);
        assertEquals("Доставка", activity.getTitle().toString());
        assertEquals(View.VISIBLE, view(R.id.delivery_page).getVisibility());
        assertEquals(View.GONE, view(R.id.pickup_page).getVisibility());

        click(R.id.btn_tajikistan_page);
        assertEquals(activity.getString(R.string.tajikistan_delivery_fee_terms), text(R.id.delivery_fee_terms));
        assertEquals(activity.getResources().getColor(R.color.colorOrange), color(R.id.btn_tajikistan_page));
        assertEquals(activity.getResources().getColor(R.color.colorDarkerGray), color(R.id.btn_dushanbe_page));
        click(R.id.btn_dushanbe_page);
        assertEquals(activity.getString(R.string.dushanbe_delivery_terms_and_conditions), text(R.id.delivery_terms_and_conditions));

        for (int[] page : new int[][]{{R.id.nav_pickup, R.id.pickup_page}, {R.id.nav_payment, R.id.payment_page},
                {R.id.nav_contacts, R.id.contacts_page}, {R.id.nav_about_company, R.id.about_company_page}}) {
            menu(page[0]);
            assertEquals(View.VISIBLE, view(page[1]).getVisibility());
            assertEquals(View.GONE, view(R.id.delivery_page).getVisibility());
        }
        assertEquals("О компании", activity.getTitle().toString());

        activity.onBackPressed();
        idle();
        assertEquals("Контакты", activity.getTitle().toString());
        assertEquals(View.VISIBLE, view(R.id.contacts_page).getVisibility());
        assertEquals(View.GONE, view(R.id.about_company_page).getVisibility());

        // back from another screen shows the info page it was opened from
        menu(R.id.nav_product_catalog);
        activity.onBackPressed();
        idle();
        assertEquals("Контакты", activity.getTitle().toString());
        assertEquals(View.VISIBLE, view(R.id.contacts_page).getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals("Оплата", activity.getTitle().toString());
    }

    @Test
    public void phoneOnTheMainPageCallsTheCompany() {
        start();
        click(R.id.company_phone_img);
        assertEquals("tel:+992000000000", started(Intent.ACTION_CALL).getDataString());
        click(R.id.company_phone);
        assertEquals("tel:+992000000000", started(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void backClosesTheDrawerPopsScreensAndAtTheRootGoesHome() {
        start();
        click(R.id.main_layout_audio);
        assertTrue(screen() instanceof ProductFragment);

        DrawerLayout drawer = view(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        waitUntil(() -> {
            drawer.computeScroll();  // what each drawn frame does while the drawer slides
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertTrue(screen() instanceof ProductFragment);

        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof MainFragment);
        activity.onBackPressed();
        idle();
        assertTrue(started(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
    }
}
