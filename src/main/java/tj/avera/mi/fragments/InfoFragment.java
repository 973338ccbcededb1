/*
 * Shows one of six static info pages, chosen by a title string that the caller passes to setPage
 * before the view is created. onViewCreated gathers the six page layouts and wires two region
 * buttons that swap the delivery terms text. It then shows only the page whose title matches
 * currentPage and starts loading a web page into the developer page's WebView. currentPage also
 * becomes the activity title.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.AppWebViewClients;

public class InfoFragment extends Fragment {
    MainActivity mainActivity;
    final String TAG = getClass().getSimpleName();
    /**
     * Title of the page to show; when null, neither the title nor page visibility is changed.
     */
    String currentPage;
    private WebView webView = null;
    /**
     * The six page layouts filled by initiatePages; showPage walks this list, so a page missing
     * from it is never hidden.
     */
    List<LinearLayout> pages;
    LinearLayout developerPage, aboutCompanyPage, contactsPage, deliveryPage, paymentPage, pickupPage;

    public void setArguments(MainActivity mainActivity) { this.mainActivity = mainActivity; }

    public void setMainActivity() {
        mainActivity = mainActivity == null ? (MainActivity) getActivity() : mainActivity;
    }

    public void setPage(String page) { currentPage = page; }

    public InfoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);

        initiatePages();

        LinearLayout layout = (LinearLayout) mainActivity.findViewById(R.id.delivery_layout);

        final TextView deliveryFeeTerms = (TextView) mainActivity.findViewById(R.id.delivery_fee_terms);
        final TextView deliveryTermsAndConditions = (TextView) mainActivity.findViewById(R.id.delivery_terms_and_conditions);
        final Button btnDushanbePage = (Button) mainActivity.findViewById(R.id.btn_dushanbe_page);
        final Button btnTajikistanPage = (Button) mainActivity.findViewById(R.id.btn_tajikistan_page);

        btnDushanbePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons act like a two-way tab: the pressed one turns orange, the other
                // darker gray, and both text views switch to that region's strings.
                btnDushanbePage.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorOrange));

                deliveryFeeTerms.setText(mainActivity.getString(R.string.dushanbe_delivery_fee_terms));
                deliveryTermsAndConditions.setText(mainActivity.getString(R.string.dushanbe_delivery_terms_and_conditions));

                btnTajikistanPage.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorDarkerGray));
            }
        });

        btnTajikistanPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnTajikistanPage.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorOrange));

                deliveryFeeTerms.setText(mainActivity.getString(R.string.tajikistan_delivery_fee_terms));
                deliveryTermsAndConditions.setText(mainActivity.getString(R.string.tajikistan_delivery_terms_and_conditions));

                btnDushanbePage.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorDarkerGray));
            }
        });

        // Runs after initiatePages so the page fields are set; the developer page is loaded no
        // matter which page is shown.
        openPage();
        initiateDevelopersPage();
    }

    public void initiateDevelopersPage() {
        webView = (WebView) mainActivity.findViewById(R.id.developer_webpage);
        LinearLayout loadingLayout = (LinearLayout) mainActivity.findViewById(R.id.developer_page_loading);
        // The client is handed the loading layout, and JavaScript is enabled before the fixed page
        // address is loaded.
        webView.setWebViewClient(new AppWebViewClients(loadingLayout));
        webView.getSettings().setJavaScriptEnabled(true);
        final String pageName = "http://www.developer.example/";
        webView.loadUrl(pageName);
    }

    public void initiatePages() {
        developerPage = (LinearLayout) mainActivity.findViewById(R.id.developer_page);
        aboutCompanyPage = (LinearLayout) mainActivity.findViewById(R.id.about_company_page);
        contactsPage = (LinearLayout) mainActivity.findViewById(R.id.contacts_page);
        deliveryPage = (LinearLayout) mainActivity.findViewById(R.id.delivery_page);
        paymentPage = (LinearLayout) mainActivity.findViewById(R.id.payment_page);
        pickupPage = (LinearLayout) mainActivity.findViewById(R.id.pickup_page);
        pages = new ArrayList<>();
        pages.add(developerPage);
        pages.add(aboutCompanyPage);
        pages.add(contactsPage);
        pages.add(deliveryPage);
        pages.add(paymentPage);
        pages.add(pickupPage);
    }

    public void openPage() {
        if (currentPage != null) {
            mainActivity.setTitle(currentPage);
            // Lets openPage work even if initiatePages has not run yet.
            if (pages == null) initiatePages();

            // Matching is exact string equality against six titles; a title matching none of them
            // leaves every page with its layout visibility.
            switch (currentPage) {
                case "Разработчик":
                    showPage(developerPage);
                    break;
                case "О компании":
                    showPage(aboutCompanyPage);
                    break;
                case "Контакты":
                    showPage(contactsPage);
                    break;
                case "Доставка":
                    showPage(deliveryPage);
                    break;
                case "Самовывоз":
                    showPage(pickupPage);
                    break;
                case "Оплата":
                    showPage(paymentPage);
                    break;
            }
        }
    }

    /**
     * Compares by reference, so passing null or a layout not in the list hides all six pages.
     */
    public void showPage(LinearLayout pageToShow) {
        for (LinearLayout each : pages) {
            if (each == pageToShow) { pageToShow.setVisibility(View.VISIBLE); }
            else { each.setVisibility(View.GONE); }
        }
    }
}
