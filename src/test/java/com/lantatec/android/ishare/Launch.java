/*
 * Runs as a Robolectric test under AppTestRunner with native graphics, so drawing yields real
 * pixels. It starts the stub backend and points the app at it. It then launches MainActivity with
 * a launcher intent and runs pending main-thread work. Finally it prints the visible view tree and
 * writes a PNG of the whole window.
 */
package com.lantatec.android.ishare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantatec.android.ishare.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the stub backend, boots the app and
 * MainActivity as the launcher does, prints the views on the screen and saves target/screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        StubBackend backend = new StubBackend();
        // The address returned by the backend becomes the app's base URL, and it is set before the
        // activity is built so that start-up already sees the stub.
        System.setProperty("ishare.baseUrl", backend.start(0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the messages that start-up posted to the main looper, so the printed tree and the
        // picture show the settled screen rather than the first frame.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(screen, "  ");
        // The bitmap takes the decor view's laid-out size from setup(); a zero width or height
        // here would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so the target folder has to exist already.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        backend.stop();
    }

    /**
     * Walks the tree depth first with two more spaces per level; a view that is GONE or INVISIBLE
     * is skipped together with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Text is quoted only when non-empty, so an empty TextView prints as its bare class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // X5 web views also print the URL they currently show.
        if (view instanceof com.tencent.smtt.sdk.WebView) {
            line += " " + ((com.tencent.smtt.sdk.WebView) view).getUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
