/*
 * Starts from either the package's launch intent or a class in the Activity package named by the
 * screen property. Then, up to three times, it pumps the main looper for three seconds and starts
 * the activity the app asked for, if any. The last activity's visible texts are printed
 * depth-first, and its decor view is drawn into a PNG.
 */
package com.tornelin.shamimsabz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command, not part of the test run: starts the app as its launcher would (or the
 * screen named by -Dscreen=, e.g. Weather), follows the screens it opens, prints the visible
 * texts of the last one and writes its picture to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tornelin.shamimsabz")
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.tornelin.shamimsabz.Activity." + screen);
        Activity activity = start(intent);
        // At most three further screens are followed, so an app that keeps opening screens still
        // ends on the third.
        for (int step = 0; step < 3; step++) {
            long until = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Intent next = nextStarted();
            // Launches without a component, such as a share chooser or a web page, end the chain
            // because start resolves activities only by class name.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = start(next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw can post work such as layout or image loading. After one second of looper
        // time, the second draw paints the settled state over it.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
