// Stand-in for Bungee (not in any registry here): activity transitions, here with Android's own fade animations.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public final class Bungee {
    private Bungee() {
    }

    // context is the activity that just started another one.
    public static void fade(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
