package tj.avera.mi;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import tj.avera.mi.fragments.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPageTest extends AppTest {

    @Test
    public void startShowsTheMainPageAndWritesItsScreenshot() throws IOException {
        start();
        assertTrue(screen() instanceof MainFragment);
        assertEquals("Магазин", activity.getTitle().toString());
        assertTrue(view(R.id.product_name_search).isShown());
        assertTrue(view(R.id.company_phone).isShown());

        ViewGroup slides = (ViewGroup) ((ViewGroup) view(R.id.promo_main_slider)).getChildAt(0);
        waitUntil(() -> ((ImageView) slides.getChildAt(0)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // Picasso fades pictures in

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
