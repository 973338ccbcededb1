// Stand-in for the banner slider library's image loading service (the library is not served by
// any registry): only the members this app calls.
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);

    void loadImage(int resource, ImageView imageView);
}
