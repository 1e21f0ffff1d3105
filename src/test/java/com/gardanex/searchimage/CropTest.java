/*
 * Robolectric tests of the crop screen, which is opened with an input and an output path as
 * extras: scaling a large image, rotating it, leaving by back, and a missing input. open idles the
 * main looper for a simulated second so the image is shown before any check, and assertShown reads
 * the bitmap inside the cropper library's image view.
 */
package com.gardanex.searchimage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    private final File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");

    @Test
    public void cropScreenScalesTheImageTurnsItAndGoesBackWithoutWriting() throws IOException {
        File input = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        // A 4200x60 picture is shown at 4096x58: the long side is held to 4096 and the short side
        // scaled with it, 60*4096/4200 = 58.5, kept as 58.
        MainScreenTest.writeJpeg(input, 4200, 60);
        Impirial_imagecrop crop = open(input.getPath());
        assertShown(crop, 4096, 58);

        // Each quarter turn swaps width and height, and turning back restores the first size.
        crop.findViewById(R.id.btn_rotate_right).performClick();
        assertShown(crop, 58, 4096);
        crop.findViewById(R.id.btn_rotate_left).performClick();
        assertShown(crop, 4096, 58);

        crop.onBackPressed();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertFalse(output.exists());
    }

    @Test
    public void missingInputLeavesTheCropEmptyAndTheScreenOpen() {
        Impirial_imagecrop crop = open("/no/such/picture.jpg");
        assertNull(shown(crop).getDrawable());
        assertFalse(crop.isFinishing());
    }

    private Impirial_imagecrop open(String input) {
        Intent intent = new Intent().putExtra("image-path-input", input).putExtra("image-path-output", output.getPath());
        Impirial_imagecrop crop = Robolectric.buildActivity(Impirial_imagecrop.class, intent).setup().get();
        // Gives work posted on the main looper a simulated second to run before the caller
        // inspects the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return crop;
    }

    private static ImageView shown(Activity crop) {
        return crop.findViewById(R.id.iv_crop).findViewById(com.edmodo.cropper.R.id.ImageView_image);
    }

    private static void assertShown(Activity crop, int width, int height) {
        Bitmap bitmap = ((BitmapDrawable) shown(crop).getDrawable()).getBitmap();
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
