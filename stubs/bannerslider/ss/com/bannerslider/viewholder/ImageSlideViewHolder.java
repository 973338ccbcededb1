// Stand-in for the banner slider library's slide holder (the library is not served by any
// registry): binds a resource or a URL to its slide's ImageView through the slider's service.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.Slider;

public class ImageSlideViewHolder {
    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    public void bindImageSlide(int imageResource) {
        Slider.getImageLoadingService().loadImage(imageResource, imageView);
    }

    public void bindImageSlide(String url) {
        Slider.getImageLoadingService().loadImage(url, imageView);
    }
}
