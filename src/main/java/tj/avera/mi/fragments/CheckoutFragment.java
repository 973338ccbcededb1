/*
 * Sets the page title and menu icons through MainActivity and wires two buttons. One opens the
 * login screen and the other opens express registration. Both buttons are looked up through the
 * activity's views, and the activity is resolved lazily as in the other fragments.
 */
package tj.avera.mi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;

/**
 * The step after the cart: log in, or order at once with a phone number.
 */
public class CheckoutFragment extends Fragment {

    final String TAG = getClass().getSimpleName();
    final String PAGE = "Оформление заказа";

    MainActivity mainActivity;

    public void setArguments(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Falls back to the host activity when setArguments was not called, so onViewCreated always
     * has a MainActivity to use.
     */
    public void setMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMainActivity();
        mainActivity.showHideMenuBarIcons(TAG);
        mainActivity.setTitle(PAGE);

        Button btnLogin = (Button) mainActivity.findViewById(R.id.checkout_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false flag is passed to openLoginFragment unchanged.
                mainActivity.openLoginFragment(false);
            }
        });

        Button btnExpress = (Button) mainActivity.findViewById(R.id.checkout_express);
        btnExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openExpressRegisterFragment();
            }
        });
    }
}
