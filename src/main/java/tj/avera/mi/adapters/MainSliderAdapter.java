/*
 * Feeds the banner slider: slide 0 is a bundled image, and each later slide loads one main promo
 * picture from the server by id. The constructor snapshots the promo ids from the activity's
 * promoMainList via setPromo, and getItemCount and onBindImageSlide read that snapshot.
 */
package tj.avera.mi.adapters;

import android.util.Log;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

import tj.avera.mi.R;
import tj.avera.mi.activities.MainActivity;
import tj.avera.mi.classes.Constants;
import tj.avera.mi.classes.Helpers;
import tj.avera.mi.models.PromoMain;

public class MainSliderAdapter extends SliderAdapter
{
    MainActivity mainActivity;
    int[] promoIDs;
    int counter = 0;

    public MainSliderAdapter(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
        setPromo();
    }

    /**
     * With three promos, counter becomes 4 and promoIDs holds their ids in list order; a null or
     * empty list leaves counter at 1 and promoIDs null.
     */
    void setPromo()
    {
        counter = 1;
        if(mainActivity.promoMainList != null && mainActivity.promoMainList.size() != 0)
        {
            counter += mainActivity.promoMainList.size();
            promoIDs = new int[counter-1];
            int i = 1;
            for (PromoMain each : mainActivity.promoMainList)
            {
                promoIDs[i-1] = each.getId();
                i++;
            }
        }
    }

    @Override
    public int getItemCount() {
        return counter;  // only the main slide when there are no promos
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
        if(viewHolder!=null)
        {
            if(position == 0) viewHolder.bindImageSlide(R.drawable.slide_main);
            else if(promoIDs != null && promoIDs.length > position-1)
            {
                // Position 2 maps to promoIDs[1]; the key is computed over the URL before the key
                // parameter is appended, so it covers the path and the type query.
                String currentUrl = Constants.SERVER_IP+"promo-main-api/picture/" + promoIDs[position-1] + "?type=img_thumb";
                currentUrl  += "&key="+Helpers.generateSecureApiKey(currentUrl);
                Log.e("SLIDER", currentUrl);
                viewHolder.bindImageSlide(currentUrl);
            }
        }
    }
}
