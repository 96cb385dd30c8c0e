/*
 * Launches the app's launcher activity under Robolectric with native graphics and waits until the
 * "key" preference is non-empty. It then draws the window's decor view into a bitmap, saves it as
 * a PNG under target, and prints every visible non-empty text in the view tree. start finds the
 * activity class from the package's launch intent, so it follows whatever the manifest marks as
 * the launcher, and printTexts walks the views depth-first.
 */
package com.elnezo.passenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the app as Android's launcher would, writes a picture of
 * its first screen to target/home.png and prints the texts it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // The picture is taken only after the "key" preference is filled, or the run fails after
        // waitFor's 20-second limit.
        TestSupport.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(context).getString("key", "").isEmpty());
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view's laid-out size; a width or height of zero would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + main.getSimpleName() + ", picture in target/home.png; it shows:");
        printTexts(screen);
    }

    private void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, even if its children are
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) return;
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
