/*
 * Runs as a single test in the AppHarness setup, so the app talks to the shared stub server. The
 * activity is built through setup(), the main looper is allowed to settle, and the decor view is
 * drawn into a bitmap at its laid-out size. That bitmap is then written out as a PNG.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the app on Robolectric against the server replacement. It
 * launches MainActivity as the launcher does and saves the screen as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is already true, so the loop is skipped and waitFor only idles the main
        // looper once. Posted work then finishes before drawing.
        waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup(). A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App started; screen saved to " + file.getAbsolutePath());
    }
}
