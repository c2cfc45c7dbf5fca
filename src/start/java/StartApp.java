/*
 * Walks the app's launch chain under Robolectric and records where it ends. Each intent that the
 * previous screen started is resolved to its activity class and built through setup. The main
 * looper then runs in short steps until another start is seen or the wait runs out. The last built
 * activity is the one drawn and printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * The host's part of starting the app: Robolectric stands in for the device. It starts the
 * stand-in API server, points the app at it, launches the launcher activity as the system would,
 * follows the activities it starts, then prints the texts on the last screen and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        // Set before any activity is built, so the app reads this server's URL when it starts.
        System.setProperty("zto.api.base", server.apiUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started " + next.getSimpleName());
            screen = Robolectric.buildActivity(next, intent).setup().get();
            intent = null;
            // At most 60 rounds of 50 ms looper time plus 50 ms of real sleep, about 3 s of each.
            // The sleep lets network threads answer, and the loop ends early once a start is seen.
            for (int i = 0; i < 60 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        View root = screen.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers (2 px per dp), the display is 720 by 1280
        // pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
        System.out.println("saved target/screen.png");
        server.stop();
    }

    private static void print(View view) {
        // isShown holds only when the view and all its ancestors are visible, so hidden texts are
        // skipped; children are visited in order, depth first.
        if (view instanceof TextView && view.isShown()) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
