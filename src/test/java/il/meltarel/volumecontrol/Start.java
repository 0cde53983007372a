/*
 * Builds the main screen, draws its decor view into a bitmap saved as a PNG, and prints each
 * visible text and the title of the posted sound notification.
 */
package il.meltarel.volumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): Robolectric brings up VolumeApplication and VolumeActivity from the
 * manifest, Host runs the services the app started, and the main screen is written to
 * target/main-screen.png. Run alone with -Dtest=Start; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class Start {

    @Test
    public void start() throws Exception {
        Host.runStartedServices();
        VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        // Idling runs posted work, so the views are in their final state before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which follows from the w360dp-h1000dp qualifier,
        // and NATIVE graphics mode makes draw give real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, and try-with-resources closes the stream even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== Main screen (" + activity.getTitle() + "), written to target/main-screen.png:");
        printTexts(screen);
        Notification notification = Host.notification(NotificationManager.SOUND_NOTIFICATION_ID);
        // If no notification was posted, this throws a NullPointerException.
        System.out.println("== Posted notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children, so only shown text
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
